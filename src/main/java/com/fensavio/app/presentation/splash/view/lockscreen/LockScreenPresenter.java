/*
 * Presenter whose only job is to choose a store link and hand it to the attached view; onStart and
 * onStop do nothing.
 */
package com.fensavio.app.presentation.splash.view.lockscreen;

import android.net.Uri;

import com.fensavio.app.presentation.common.BasePresenter;

public class LockScreenPresenter
        extends BasePresenter<LockScreenCallbacks.UriListener> {
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Uses the market scheme when the store app is present and the web link otherwise. If no view
     * is attached, nothing is opened.
     */
    public void openStore(boolean isMarketInstalled) {
        Uri uri = isMarketInstalled ? Uri.parse("market://details?id=com.fensavio.app")
                                    : Uri.parse("https://play.google.com/store/apps/details?id=com.fensavio.app");
        if (isViewAttached()) {
            getView().openUri(uri);
        }
    }

}
