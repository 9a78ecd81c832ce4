/*
 * Presenter for the tip selector view that adds no behaviour to BasePresenter; its start and stop
 * hooks are empty.
 */
package com.fensavio.app.presentation.wallet.view.tips;

import com.fensavio.app.presentation.common.BasePresenter;

public class TipAmountPresenter extends BasePresenter<Object> {

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
