package com.fensavio.app.presentation.licence;

/**
 * Contract between our presenter and view for displaying licence information
 */
interface LicenceView {

    /**
     * The arrays are parallel: index i describes one library.
     */
    void showLicences(String[] library, String[] url, String[] licence);

}
