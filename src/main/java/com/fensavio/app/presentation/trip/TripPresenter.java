/*
 * Holds the state of one trip and turns trip updates into view calls. Trip data comes from the
 * constructor when full details were given, from onTripsFetched, which searches a list for tripId,
 * and from the cancel and drop-off use-case callbacks, all of which feed updateTrip. updateTrip
 * always refreshes the shown details but runs status handling only when the mapped status differs
 * from lastStatus. Cancelling and drop-off updates set pending flags that are cleared by a
 * use-case error, by stopLoading on the shared error callbacks, or by checkPendingRequests once a
 * fetched trip's request history shows the outcome.
 */
package com.fensavio.app.presentation.trip;

import com.fensavio.app.R;
import com.fensavio.app.model.analytics.MarketingTracker;
import com.fensavio.app.model.api.CardsRepository.CancelUseCase;
import com.fensavio.app.model.api.CardsRepository.CancelUseCase.CancelCallback;
import com.fensavio.app.model.api.CardsRepository.DropOffUseCase;
import com.fensavio.app.model.api.CardsRepository.DropOffUseCase.DropOffCallback;
import com.fensavio.app.model.data.domain.BookingStatusMapper;
import com.fensavio.app.model.data.domain.RequestHistory;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.booking.LocationType;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.util.CharSequenceUtils;
import com.fensavio.app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class TripPresenter extends BasePresenter<TripContract.View2>
        implements CancelCallback, DropOffCallback {

    /**
     * Label templates from the client configuration; either may be null, and "[SUPPLIER]" in them
     * is replaced by the supplier name.
     */
    private final List<String> requestedLabels;
    private final List<String> acceptedLabels;
    private final CancelUseCase cancelUseCase;
    private final DropOffUseCase dropOffUseCase;

    private String tripId;
    private TripDetails trip;
    /**
     * Null until the first updateTrip, so the first trip seen always gets status handling.
     */
    private BookingStatusMapper.BookingStatus lastStatus;
    /**
     * True from requestCancel until a failure is seen or an error callback runs.
     */
    private boolean isCancelling;
    private boolean isUpdatingDropOff;

    /**
     * The trip must not be null, since its id is read at once; the activity calls this constructor
     * only when it has trip details.
     */
    public TripPresenter(final List<String> requestedLabels,
                         final List<String> acceptedLabels,
                         final TripDetails trip,
                         final DropOffUseCase dropOffUseCase,
                         final CancelUseCase cancelUseCase) {

        this(requestedLabels, acceptedLabels, dropOffUseCase, cancelUseCase);
        this.trip = trip;
        this.tripId = trip.getTripId();
    }

    public TripPresenter(final List<String> requestedLabels,
                         final List<String> acceptedLabels,
                         final String tripId,
                         final DropOffUseCase dropOffUseCase,
                         final CancelUseCase cancelUseCase) {
        this(requestedLabels, acceptedLabels, dropOffUseCase, cancelUseCase);
        this.tripId = tripId;
    }

    private TripPresenter(final List<String> requestedLabels,
                          final List<String> acceptedLabels,
                          final DropOffUseCase dropOffUseCase,
                          final CancelUseCase cancelUseCase) {
        this.requestedLabels = requestedLabels;
        this.acceptedLabels = acceptedLabels;
        this.dropOffUseCase = dropOffUseCase;
        this.cancelUseCase = cancelUseCase;
    }

    @Override
    public void onStart() {
        // Without trip details the loading overlay stays up until onTripsFetched supplies the
        // trip.
        if (trip == null) {
            //show loading (polling / fetching)
            if (isViewAttached()) {
                getView().showNoBookmarks();
            }
        } else {
            updateTrip(trip);
        }
    }

    @Override
    public void onStop() {
    }

    /**
     * The trip passed in is not stored in the trip field; only the constructor and onTripsFetched
     * set that field. Example: statuses REQUESTED, REQUESTED, ACCEPTED in turn redraw the details
     * three times but send labels only for the first and third.
     */
    private void updateTrip(final TripDetails trip) {
        if (isViewAttached()) {
            getView().showSearching();
            getView().showTripDetails(trip);
        }

        BookingStatusMapper.BookingStatus currentStatus = BookingStatusMapper.fromApiValue(trip.getStatus());
        if (lastStatus == null || !currentStatus.equals(lastStatus)) {
            handleStatusChange(currentStatus, trip);
        }
        lastStatus = currentStatus;
    }

    /**
     * Maps each status change to one view reaction; CANCELLED and DECLINED share the
     * booking-failed dialog, and statuses not listed do nothing.
     */
    private void handleStatusChange(final BookingStatusMapper.BookingStatus status, final TripDetails trip) {
        List<String> tags;
        switch (status) {
            case REQUESTED:
                tags = resolveLabels(requestedLabels);
                if (isViewAttached()) {
                    getView().showRotationLabels(trip, tags);
                }
                break;
            case ACCEPTED:
                tags = resolveLabels(acceptedLabels);
                if (isViewAttached()) {
                    getView().showRotationWithSupplier(trip, tags);

                    //If pickup is an airport then prompt the user to call the driver
                    if (trip.getFromLocation().getLocationType() == LocationType.AIRPORT_US) {
                        getView().promptCallDriver(trip.getDriverPhoneNumber());
                    }
                }
                break;
            case ENROUTE:
            case ARRIVED:
                if (isViewAttached()) {
                    getView().showNoHome();
                }
                break;
            case POB:
                if (isViewAttached()) {
                    getView().showNoWork();
                }
                break;
            case CANCELLED:
            case DECLINED:
                showCancelledMessage(trip);
                break;
            case FAILED:
                showFailureReason(trip);
                break;
            default:
                break;
        }
    }

    private void showFailureReason(final TripDetails trip) {
        List<RequestHistory> requestHistories = trip.getRequestHistories();
        // Uses the last entry in list order, not the newest by date as findLatestRequest does.
        // With no entry the dialog shows no message.
        String message = requestHistories.isEmpty() ? null
                : requestHistories.get(requestHistories.size() - 1).getMessage();
        if (isViewAttached()) {
            getView().showBookingError(message);
        }
    }

    private void showCancelledMessage(final TripDetails trip) {
        if (isViewAttached()) {
            getView().showBookingFailedDialog(trip.getSupplierName());
        }
    }

    /**
     * Always returns a new list, empty when the templates are null. The supplier name comes from
     * the trip field, not the trip passed to handleStatusChange; for example "Waiting for
     * [SUPPLIER]" with supplier name "Blue" becomes "Waiting for Blue".
     */
    private List<String> resolveLabels(final List<String> tags) {
        List<String> rotationLabels;
        if (tags == null) {
            rotationLabels = new ArrayList<>();
        } else {
            rotationLabels = new ArrayList<>();
            for (String label : tags) {
                if (label.contains("[SUPPLIER]")) {
                    label = label.replace("[SUPPLIER]", trip.getSupplierName());
                }
                rotationLabels.add(label);
            }
        }
        return rotationLabels;
    }

    /**
     * Sends the trip field with the new address; the result comes back through onTripUpdated or
     * onDropOffFailed.
     */
    public void updateDropOff(final Location address) {
        isUpdatingDropOff = true;
        if (isViewAttached()) {
            getView().showDropOffLoading(true);
        }
        dropOffUseCase.updateTrip(trip, address, this);
    }

    @Override
    public void onTripUpdated(final TripDetails trip) {
        // Does not clear isUpdatingDropOff; the spinner keeps running until checkPendingRequests
        // sees the outcome in a fetched trip or an error callback runs.
        updateTrip(trip);
    }

    @Override
    public void onDropOffFailed(final String errorCode, final String errorMessage) {
        isUpdatingDropOff = false;
        if (isViewAttached()) {
            getView().showDropOffLoading(false);
        }
    }

    /**
     * A pending cancellation is checked first and ends here only on a failed latest request; a
     * pending drop-off ends on success or on failure. A latest request that is neither, or no
     * history at all, leaves the flag set for the next fetch.
     */
    private void checkPendingRequests(final TripDetails trip) {
        if (isCancelling) {

            RequestHistory latestRequest = findLatestRequest(trip);

            if (latestRequest != null && latestRequest.isFailure()) {
                isCancelling = false;
                if (isViewAttached()) {
                    getView().setLoading3(false);
                    // A failed request with an empty message falls back to the generic error text
                    // from resources.
                    if (CharSequenceUtils.isEmpty(latestRequest.getMessage())) {
                        getView().showErrorDialogRes(R.string.something_went_wrong, R.string.generic_error_message);
                    } else {
                        getView().showTitledError(R.string.something_went_wrong, latestRequest.getMessage());
                    }
                }
            }
        } else if (isUpdatingDropOff) {

            RequestHistory latestRequest = findLatestRequest(trip);

            if (latestRequest != null && latestRequest.isSuccess()) {

                isUpdatingDropOff = false;
                if (isViewAttached()) {
                    getView().showDropOffLoading(false);
                }
            } else if (latestRequest != null && latestRequest.isFailure()) {
                isUpdatingDropOff = false;
                if (isViewAttached()) {
                    getView().showDropOffLoading(false);
                    getView().showErrorDialogRes(R.string.update_failed_title, R.string.update_failed_body);
                }
            }
        }
    }

    /**
     * Returns null for an empty history; otherwise keeps replacing the candidate whenever
     * DateUtils.isBefore(candidate time, entry time) holds, so the result does not depend on list
     * order.
     */
    private RequestHistory findLatestRequest(final TripDetails trip) {
        RequestHistory latestRequest = null;
        List<RequestHistory> requestHistories = trip.getRequestHistories();

        for (RequestHistory request :
                requestHistories) {
            if (latestRequest == null || DateUtils.isBefore(latestRequest.getDateTime(), request.getDateTime())) {
                latestRequest = request;
            }
        }
        return latestRequest;
    }

    public void onTripsFetched(final List<TripDetails> tripDetails) {
        // When several entries share the id, the last one wins; with no match the trip field keeps
        // its earlier value.
        for (TripDetails tripDetail : tripDetails) {
            if (CharSequenceUtils.contentEquals(tripDetail.getTripId(), tripId)) {
                trip = tripDetail;
            }
        }
        // The screen is closed only when no trip has ever been known, from the constructor or an
        // earlier fetch.
        if (trip == null) {
            if (isViewAttached()) {
                getView().refreshActions();
            }
        } else {
            // Pending requests are resolved before the status update, so their error dialogs come
            // first.
            checkPendingRequests(trip);
            updateTrip(trip);
        }
    }

    public void requestCancel() {

        // Tracks the confirmation, shows the dialog spinner and sets the pending flag before the
        // use case runs; the outcome arrives through onCancelled, onError or a failure seen later
        // by checkPendingRequests.
        MarketingTracker.trackCancelConfirmation(tripId);

        if (isViewAttached()) {
            getView().setLoading3(true);
        }
        isCancelling = true;
        cancelUseCase.cancelTrip(tripId, this);
    }

    @Override
    public void onCancelled(final TripDetails trip) {
        updateTrip(trip);
    }

    @Override
    public void onError(final String errorCode, final String errorMessage) {
        // Only the flag is cleared here; the view's showCancellationError stops the spinner
        // itself.
        isCancelling = false;
        if (isViewAttached()) {
            getView().showCancellationError(errorCode, errorMessage);
        }
    }

    /**
     * This method and the three after it read the trip field, so they expect a trip to be known
     * already.
     */
    public void openDialer() {
        if (isViewAttached()) {
            getView().openDialer(trip.getDriverPhoneNumber());
        }
    }

    public void dialDriver() {
        if (isViewAttached()) {
            getView().dialDriver(trip.getDriverPhoneNumber());

        }
    }

    public void openCancellationPolicy() {
        if (isViewAttached()) {
            getView().openCancellationPolicy(trip.getTripId(), trip.getSupplierId());
        }
    }

    public void refreshRoute() {
        if (isViewAttached()) {
            getView().showRoute(trip);
        }
    }

    @Override
    public void onNetworkError() {
        stopLoading();
        if (isViewAttached()) {
            getView().showGenericError();
        }
    }

    @Override
    public void onOtherError() {
        stopLoading();
        if (isViewAttached()) {
            getView().showGenericError();
        }
    }

    @Override
    public void onUnauthorized() {
        stopLoading();
        if (isViewAttached()) {
            getView().showLocationFetchError();
        }
    }

    @Override
    public void onTimeout() {
        stopLoading();
        if (isViewAttached()) {
            getView().showGenericError();
        }
    }

    @Override
    public void onForbidden() {
        // The view's onChangeCardClicked is the only reaction besides stopping the spinners.
        stopLoading();
        if (isViewAttached()) {
            getView().onChangeCardClicked();
        }
    }

    /**
     * A failed request leaves nothing pending, so the cancel-dialog and drop-off spinners stop.
     */
    private void stopLoading() {
        isCancelling = false;
        isUpdatingDropOff = false;
        if (isViewAttached()) {
            getView().setLoading3(false);
            getView().showDropOffLoading(false);
        }
    }

    /**
     * Passes the trip field to the view, which reports the cancel confirmation with that trip's
     * status.
     */
    public void requestRebook() {
        if(isViewAttached()){
            getView().rebookTrip(trip);
        }
    }
}
