/*
 * Presenter for one trip's detail screen. onStart pushes each section of the held TripDetails to
 * the view, and cancelBooking starts a cancellation through the CancelUseCase with this presenter
 * as its callback. The cancelPending flag links two result paths: cancelBooking sets it, onError
 * clears it, and onTripsLoaded checks it while reading the latest request history of a refreshed
 * trip list to report a failure. A cancelled status from either path shows the booking-failed
 * dialog.
 */
package com.fensavio.app.presentation.details;

import com.fensavio.app.model.api.CardsRepository;
import com.fensavio.app.model.data.domain.BookingStatusMapper;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.RequestHistory;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.util.CharSequenceUtils;
import com.fensavio.app.util.DateUtils;
import com.fensavio.app.util.StringUtils;
import com.fensavio.app.format.CurrencyFormat;
import com.fensavio.app.format.date.DateFormatters;

import java.util.List;

public class TripDetailsPresenter extends BasePresenter<TripDetailsContract.View2>
        implements CardsRepository.CancelUseCase.CancelCallback {

    private final TripDetails trip;
    private final CardsRepository.CancelUseCase cancelUseCase;
    /**
     * True from cancelBooking until onError or a failed latest request clears it; onCancelled and
     * the other error callbacks leave it as it is.
     */
    private boolean cancelPending;

    public TripDetailsPresenter(TripDetails trip, CardsRepository.CancelUseCase useCase) {
        this.trip = trip;
        this.cancelUseCase = useCase;
    }

    @Override
    public void onStart() {
        // The steps are independent, and each one reads only the trip held since construction.
        showTrip();
        showBookingId();
        showTime();
        showPickUp();
        showDropOff();
        showFlight();
        showVehicle();
        showFare();
        showCard();
        showStatus();
    }

    private void showTrip() {
        if (isViewAttached()) {
            getView().showTripDetails(trip);
        }
    }

    private void showBookingId() {
        if (!CharSequenceUtils.isEmpty(trip.getSupplierTripId()) && isViewAttached()) {
            getView().showBookingId(trip.getSupplierTripId());
        }
    }

    private void showTime() {
        if (isViewAttached()) {
            // FUTURE trips show the scheduled date through the ISO formatter; every other type
            // shows the creation time through the short formatter.
            switch (trip.getTripType()) {
                case FUTURE:
                    getView().showDateTime(DateFormatters.isoDateFormatter().format(trip.getDateScheduled()));
                    break;
                default:
                    getView().showDateTime(DateFormatters.shortDateFormatter().format(trip.getCreatedDateTime()));
            }
        }
    }

    private void showPickUp() {
        Location pickUp = trip.getFromLocation();
        if (pickUp != null && !CharSequenceUtils.isEmpty(pickUp.getLongName())) {
            getView().showPickUp(pickUp.getLongName());
        } else {
            getView().showNoBookmarks();
        }
    }

    private void showDropOff() {
        Location dropOff = trip.getToLocation();
        if (dropOff != null && !CharSequenceUtils.isEmpty(dropOff.getLongName())) {
            getView().showDropOff(dropOff.getLongName());
        } else {
            getView().showSearching();
        }
    }

    private void showFlight() {
        Location pickup = trip.getFromLocation();
        // Without a pick-up location the view is not touched, so the flight row keeps the
        // visibility it has in the layout.
        if (pickup != null && isViewAttached()) {
            String flightNumber = pickup.getFlightNumber();
            // The flight number shows only for an airport pick-up with a non-empty number; any
            // other case hides the row through refreshActions.
            if (pickup.isAirport() && !CharSequenceUtils.isEmpty(flightNumber)) {
                getView().showFlightNumber(flightNumber);
            } else {
                getView().refreshActions();
            }
        }
    }

    private void showVehicle() {
        if (isViewAttached()) {
            String vehicleType = trip.getVehicleType();
            if (CharSequenceUtils.isEmpty(vehicleType)) {
                getView().onChangeCardClicked();
            } else {
                getView().showVehicleClass(vehicleType);
            }
        }
    }

    private void showFare() {
        if (isViewAttached()) {
            Double fare = trip.getFare();
            // A null fare shows the pending text with supplier name and fare type, instead of an
            // amount formatted with currency and fare type.
            if (fare != null) {
                String fareString =
                        CurrencyFormat.formatWithCurrency(trip.getCurrency(), fare, trip.getFareType());
                getView().showFare(fareString);
            } else {
                getView().showPendingFare(trip.getSupplierName(), trip.getFareType());
            }
        }
    }

    private void showCard() {
        if (isViewAttached()) {
            CardDetails card = trip.getPaymentCard();
            if (card != null) {
                // The displayed number is the StringUtils.padLeft result followed by the card's
                // last four digits.
                String cardLast4 = StringUtils.padLeft(" ", 5, "*") + card.getLastFourDigits();
                getView().showCardDetails(card.getBrand(), cardLast4);
            } else {
                getView().hideCardDetails();
            }
        }
    }

    private void showStatus() {
        if (isViewAttached()) {
            BookingStatusMapper.BookingStatus status = BookingStatusMapper.fromApiValue(trip.getStatus());
            // Only COMPLETED and CANCELLED change the icon and colour; any other status leaves
            // them as the layout defines.
            switch (status) {
                case COMPLETED:
                    getView().showNoWork();
                    break;
                case CANCELLED:
                    getView().showNoHome();
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        // NOOP
    }

    public void cancelBooking() {
        if (isViewAttached()) {
            // The spinner is shown only when a view is attached, but the flag is set and the
            // request is sent in either case.
            getView().setLoading2(true);
        }
        cancelPending = true;
        cancelUseCase.cancelTrip(trip.getTripId(), this);
    }

    @Override
    public void onCancelled(TripDetails trip) {
        // A success callback still checks the returned trip's status: only CANCELLED reaches the
        // view, and cancelPending stays set.
        showCancelledIfNeeded(trip);
    }

    @Override
    public void onError(String title, String description) {
        cancelPending = false;
        if (isViewAttached()) {
            getView().onCancellationFailed(title, description);
        }
    }

    /**
     * Network, timeout and other failures all stop the dialog spinner and show the same snackbar,
     * leaving cancelPending unchanged.
     */
    @Override
    public void onNetworkError() {
        if (isViewAttached()) {
            getView().setLoading2(false);
            getView().showGenericError();
        }
    }

    @Override
    public void onOtherError() {
        if (isViewAttached()) {
            getView().setLoading2(false);
            getView().showGenericError();
        }
    }

    /**
     * Turns off the spinner and calls onEmpty, which the activity leaves empty, so nothing else is
     * shown.
     */
    @Override
    public void onForbidden() {
        if (isViewAttached()) {
            getView().setLoading2(false);
            getView().onEmpty();
        }
    }

    @Override
    public void onTimeout() {
        if (isViewAttached()) {
            getView().setLoading2(false);
            getView().showGenericError();
        }
    }

    /**
     * Turns off the spinner and reports through showLocationFetchError rather than the generic
     * snackbar.
     */
    @Override
    public void onUnauthorized() {
        if (isViewAttached()) {
            getView().setLoading2(false);
            getView().showLocationFetchError();
        }
    }

    public void onTripsLoaded(List<TripDetails> trips) {
        // The last trip with this trip's id wins
        TripDetails thisTrip = null;
        // For example, with trips [A id 7, B id 9, C id 7] and this trip's id 7, the loop ends
        // holding C.
        for (TripDetails trip : trips) {
            if (CharSequenceUtils.contentEquals(trip.getTripId(), this.trip.getTripId())) {
                thisTrip = trip;
            }
        }

        if (thisTrip != null) {
            // Checks request history before status, so a failed cancellation shows its error
            // dialog before a cancelled status can show the booking-failed dialog.
            handleRequestHistory(thisTrip);
            showCancelledIfNeeded(thisTrip);
        }
    }

    public void openCancellationPolicy() {
        if (isViewAttached()) {
            getView().showCancellationPolicy(trip.getTripId(), trip.getSupplierId());
        }
    }

    private void handleRequestHistory(TripDetails details) {
        // Only matters while a cancel is pending; a latest request that is not a failure leaves
        // the flag and the spinner as they are.
        if (cancelPending) {
            RequestHistory latestRequest = findLatestRequest(details);
            if (latestRequest != null && latestRequest.isFailure()) {
                cancelPending = false;
                if (isViewAttached()) {
                    getView().setLoading2(false);
                    getView().showError(latestRequest.getMessage());
                }
            }
        }
    }

    /**
     * An empty history list gives null. A later entry replaces the result only when
     * DateUtils.isBefore, given the result's time and then the entry's time, returns true.
     */
    private RequestHistory findLatestRequest(TripDetails details) {
        RequestHistory result = null;
        for (RequestHistory history : details.getRequestHistories()) {
            if (result == null || DateUtils.isBefore(result.getDateTime(), history.getDateTime())) {
                result = history;
            }
        }
        return result;
    }

    private void showCancelledIfNeeded(TripDetails thisTrip) {
        BookingStatusMapper.BookingStatus status = BookingStatusMapper.fromApiValue(thisTrip.getStatus());
        // The supplier name becomes the reason in the booking-failed title, and the OK button of
        // that dialog closes the screen.
        if (status == BookingStatusMapper.BookingStatus.CANCELLED && isViewAttached()) {
            getView().showBookingFailed(thisTrip.getSupplierName());
        }
    }
}
