/*
 * Presenter with empty start and stop hooks; BookingsActivity attaches itself as its view.
 */
package com.fensavio.app.presentation.bookings;

import com.fensavio.app.presentation.common.BasePresenter;

public class BookingsPresenter extends BasePresenter<Object> {
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
