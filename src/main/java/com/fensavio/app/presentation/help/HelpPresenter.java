/*
 * Decides what the help screen shows and builds the footer for support emails, reading user data
 * from the UserManager singleton. onStart renders the first trip of the stored journey history, or
 * the no-results state when the history is null. requestSupportEmail chooses between a full footer
 * with account details and a short one with only the device key and device info, then hands it
 * back through sendSupportEmail. Each view call is guarded by isViewAttached.
 */
package com.fensavio.app.presentation.help;

import android.os.Build;

import com.fensavio.app.R;
import com.fensavio.app.application.FensavioApplication;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.util.CharSequenceUtils;

import java.util.List;

public class HelpPresenter extends BasePresenter<HelpView> {

    /**
     * Singleton captured once when the presenter is constructed.
     */
    private UserManager repository = UserManager.getInstance();

    @Override
    public void onStart() {
        // A null history shows no results. A non-null but empty list goes to showLatestTrip, which
        // changes nothing on the view.
        if (null != repository.getJourneyHistory()) {
            showLatestTrip(repository.getJourneyHistory());
        } else {
            if (isViewAttached())
                getView().showNoResults();
        }
    }


    @Override
    public void onStop() {

    }

    /**
     * Shows only index 0, so the order of the list decides which trip counts as the latest.
     */
    private void showLatestTrip(List<TripDetails> trips) {
        if (trips != null && trips.size() > 0) {
            if (isViewAttached())
                getView().showTripDetails(trips.get(0));
        }
    }

    public void requestSupportEmail() {
        if (isViewAttached()) {
            String footer;

            // The full footer needs all three conditions: the user is authorised, the email is not
            // empty and the phone number is not empty.
            if (repository
                    .isAuthorised() && !CharSequenceUtils.isEmpty(repository.getEmail()) && !CharSequenceUtils
                    .isEmpty(repository.getPhoneNumber())) {
                // The placeholders of email_footer_full get the device key, the device info and
                // then three user-detail entries in the order 2, 4, 3.
                footer = FensavioApplication.getInstance().getApplicationContext().getString(R.string.email_footer_full,
                                                                                           FensavioApplication.getInstance()
                                                                                                            .getDeviceKey(),
                                                                                           buildDeviceInfo(), repository.getUserDetails().get(2),
                                                                                           repository.getUserDetails().get(4), repository.getUserDetails().get(3));

            } else {
                footer = FensavioApplication.getInstance().getApplicationContext().getString(R.string.email_footer,
                                                                                           FensavioApplication.getInstance()
                                                                                                            .getDeviceKey(),
                                                                                           buildDeviceInfo());
            }

            getView().sendSupportEmail(footer);
        }
    }

    /**
     * Builds a one-line device summary ending in a newline, for example manufacturer "abc", model
     * "z5" and SDK_INT 26 give "Device: ABC Z5 (Android OS: 26)".
     */
    private String buildDeviceInfo() {
        int version = Build.VERSION.SDK_INT;
        String model = Build.MODEL;

        StringBuilder deviceInfo = new StringBuilder();
        deviceInfo.append("Device: ");
        deviceInfo.append(Build.MANUFACTURER.toUpperCase());
        deviceInfo.append(" ");
        deviceInfo.append(model.toUpperCase());
        deviceInfo.append(" ");
        deviceInfo.append("(Android OS: ");
        deviceInfo.append(version);
        deviceInfo.append(")");

        return deviceInfo.append("\n").toString();
    }
}
