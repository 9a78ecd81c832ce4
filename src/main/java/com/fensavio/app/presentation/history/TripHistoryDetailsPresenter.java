/*
 * Presenter whose onStart and onStop do nothing; TripHistoryDetailsActivity attaches to it and
 * does all rendering itself.
 */
package com.fensavio.app.presentation.history;

import com.fensavio.app.presentation.common.BasePresenter;

public class TripHistoryDetailsPresenter extends BasePresenter<Object> {

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
