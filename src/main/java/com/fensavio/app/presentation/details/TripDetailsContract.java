/*
 * Contract between TripDetailsPresenter and the screen that shows a trip: the presenter drives the
 * screen only through View2, with one method per section or outcome.
 */
package com.fensavio.app.presentation.details;

import com.fensavio.app.model.data.domain.TripDetails;

public interface TripDetailsContract {

    /**
     * The presenter calls showNoBookmarks and showSearching for a missing pick-up or drop-off,
     * refreshActions to hide the flight row, and showNoWork and showNoHome for completed and
     * cancelled statuses.
     */
    interface View2 {

        void showTripDetails(TripDetails trip);

        void showBookingId(String bookingId);

        void showCancellationPolicy(String tripId, String supplierId);

        void setLoading2(boolean loading);

        void showDateTime(String dateTime);

        void showPendingFare(String supplierName, String fareType);

        void showCardDetails(String cardType, String last4);

        void showPickUp(String address);

        void onCancellationFailed(String title, String message);

        void showDropOff(String address);

        void showFlightNumber(String flightNumber);

        void showVehicleClass(String vehicleClass);

        void showFare(String fare);

        void showError(String message);

        void showBookingFailed(String reason);

        void showNoBookmarks();

        void showSearching();

        void refreshActions();

        void showNoHome();

        void showNoWork();

        void showLocationFetchError();

        void onChangeCardClicked();

        void hideCardDetails();

        void showGenericError();

        void onEmpty();
    }

}
