/*
 * Presenter for the web screen with empty start and stop hooks and no added behaviour.
 */
package com.fensavio.app.presentation.web;

import com.fensavio.app.presentation.common.BasePresenter;

public class WebPresenter extends BasePresenter<Object> {

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
