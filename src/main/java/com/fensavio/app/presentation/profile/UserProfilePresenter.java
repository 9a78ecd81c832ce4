/*
 * Presenter for the profile screen; its start and stop hooks do nothing.
 */
package com.fensavio.app.presentation.profile;

import com.fensavio.app.presentation.common.BasePresenter;

public class UserProfilePresenter extends BasePresenter<Object> {
    @Override
    public void onStart() {
        // No op
    }

    @Override
    public void onStop() {
        //NoOp
    }
}
