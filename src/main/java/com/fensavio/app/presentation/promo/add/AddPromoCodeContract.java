package com.fensavio.app.presentation.promo.add;

/**
 * Contract between our presenter and view for the promo code activity
 */
public interface AddPromoCodeContract {

    /**
     * Callbacks the presenter uses to report each outcome of a promo submission.
     */
    interface AddPromoCodeView {

        void onPromoAdded(String code);

        void onPromoError(String errorCode);

        void showNoResults();

        void showNoBookmarks();

        void showLocationFetchError();
    }

}
