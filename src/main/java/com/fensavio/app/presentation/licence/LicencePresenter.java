/*
 * Reads the library names, URLs and licence texts from the application's string-array resources on
 * each start and passes them to the view.
 */
package com.fensavio.app.presentation.licence;

import android.content.res.Resources;

import com.fensavio.app.R;
import com.fensavio.app.application.FensavioApplication;
import com.fensavio.app.presentation.common.BasePresenter;

/**
 * Uses the xml resources to display the information about the library sources used
 */
public class LicencePresenter extends BasePresenter<LicenceView> {

    @Override
    public void onStart() {
        Resources res = FensavioApplication.getInstance().getResources();
        String[] library = res.getStringArray(R.array.library);
        String[] url = res.getStringArray(R.array.url);
        String[] licence = res.getStringArray(R.array.licences);
        // Nothing is shown if no view is attached. The three arrays are matched by index, so they
        // must be kept in the same order.
        if (getView() != null && library != null && url != null && licence != null) {
            getView().showLicences(library, url, licence);
        }
    }

    @Override
    public void onStop() {
        //NoOp
    }

}
