package com.fensavio.app.presentation.legal;

/**
 * Contract between our presenter and view for the Legal information activity
 */
interface LegalInfoContract {

    /**
     * The presenter builds the full policy URL and the view only loads it.
     */
    interface LegalInfoView {
        void showUrl(String url);
    }

}
