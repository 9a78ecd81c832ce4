/*
 * Declares the callbacks through which TripPresenter drives its screen: trip and status display,
 * loading indicators, error dialogs and starting the dialer, cancellation policy or rebooking
 * flows. TripActivity implements View2, and the presenter checks isViewAttached before each call
 * it makes.
 */
package com.fensavio.app.presentation.trip;

import com.fensavio.app.model.data.domain.TripDetails;

import java.util.List;

public interface TripContract {

    interface View2 {

        void showTitledError(int titleId, String errorMessage);

        void showTripDetails(TripDetails trip);

        void showRotationLabels(TripDetails trip, List<String> requestedLabels);

        void showBookingError(String errorMessage);

        void openCancellationPolicy(String tripId, String cancellationPolicy);

        void showDropOffLoading(boolean loading);

        void showErrorDialogRes(int title, int error);

        void showRoute(TripDetails trip);

        void showRotationWithSupplier(TripDetails trip, List<String> acceptedLabels);

        void showBookingFailedDialog(String supplierName);

        void showCancellationError(String errorCode, String errorMessage);

        /**
         * Controls the spinner of the cancellation dialog, separate from the full-screen loading
         * shown by showNoBookmarks and hidden by showSearching.
         */
        void setLoading3(boolean isLoading);

        void rebookTrip(TripDetails trip);

        void openDialer(String phoneNumber);

        void promptCallDriver(String phoneNumber);

        void dialDriver(String phoneNumber);

        void showNoBookmarks();

        void showSearching();

        void refreshActions();

        void showNoHome();

        void showNoWork();

        void showGenericError();

        void showLocationFetchError();

        void onChangeCardClicked();

        void onNoAction();
    }
}
