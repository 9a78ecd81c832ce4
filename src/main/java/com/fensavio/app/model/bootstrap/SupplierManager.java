/*
 * Holds the booking being set up (pickup, dropoff, pickup time and the booking type derived from
 * it) and polls for vehicles at the pickup while started. Each poll runs a vehicle search and an
 * additional-vehicle request. Search outcomes go to the current SupplierListener and reschedule
 * the poller, using the server's delta on results and 2 seconds on errors. Empty or out-of-area
 * results also request local suppliers and reset the booking to immediate. startPolling installs
 * the listener and fires at once; stopPolling swaps in a NullSupplierListener, so replies that
 * arrive later reach it instead.
 */
package com.fensavio.app.model.bootstrap;

import android.text.TextUtils;
import android.util.Log;

import com.fensavio.app.model.api.AdditionalVehicleService;
import com.fensavio.app.model.api.LocalSuppliersFetcher;
import com.fensavio.app.model.api.VehicleSearchService;
import com.fensavio.app.model.data.domain.AdditionalCarType;
import com.fensavio.app.model.data.domain.CarType;
import com.fensavio.app.model.data.domain.LocalSupplierDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.booking.NullSupplierListener;
import com.fensavio.app.util.DelayedTrigger;

import java.util.Date;
import java.util.List;

public class SupplierManager implements DelayedTrigger.Listener,
        VehicleSearchService.VehicleSearchCallback,
        AdditionalVehicleService.AdditionalVehicleCallback,
        LocalSuppliersFetcher.LocalSuppliersCallback {

    /* Constants */
    private static final String TAG = SupplierManager.class.getSimpleName();

    /* Singleton Instance */
    private static SupplierManager instance = null;

    /* Variables */
    private Location pickupLocation;
    private Location dropoffLocation;
    /**
     * Derived from pickupTime: "immediate" when it is null and "future" otherwise. Only
     * setPickupTime, resetBooking and the empty or out-of-area callbacks change it.
     */
    private String bookingType = "immediate";
    private Date pickupTime;

    /**
     * Each callback reaches whichever listener is current when the reply arrives.
     */
    public interface SupplierListener {
        void onRequestAccepted();
        void onNoVehiclesFound();
        void onOutOfServiceArea();
        void onCarTypesLoaded(List<CarType> carTypes);
        void onAdditionalCarTypesLoaded(List<AdditionalCarType> carTypes);
        void onLocalSuppliersLoaded(List<LocalSupplierDetails> localSuppliers);
        void onLocalSuppliersError(String errorCode, String message);
        void onTimeout();
        void onNetworkError();
        void onUnknownError();
        void onUnauthorized();
        void onForbidden();
    }

    /* Dependencies */
    private SupplierListener listener;

    private VehicleSearchService carTypeFetcher = new VehicleSearchService();
    private AdditionalVehicleService localSupplierFetcher = new AdditionalVehicleService();
    /**
     * Used by onEmptyResult and onRetryAfter; its replies come back to
     * onSuccess(List<LocalSupplierDetails>) and onError.
     */
    private LocalSuppliersFetcher vehicleFetcher = new LocalSuppliersFetcher();
    private DelayedTrigger poller;

    /**
     * Starts suspended and with no listener, so the listener-facing callbacks rely on startPolling
     * or stopPolling having set one first.
     */
    private SupplierManager() {
        this.poller = new DelayedTrigger();
        this.poller.setListener(this);

        this.poller.setSuspended(true);
    }

    public static SupplierManager getInstance() {
        if (instance == null) {
            Log.i(TAG, "Initialising Supplier Manager");
            instance = new SupplierManager();
        }

        return instance;
    }

    /* Polling Controls */

    public void startPolling(SupplierListener listener) {
        Log.d(TAG, "Polling Started");

        this.listener = listener;

        // Resumes and then fires at once, so the first search does not wait for a scheduled delay.
        poller.setSuspended(false);
        poller.triggerNow();
    }

    public void stopPolling() {
        Log.d(TAG, "Polling Stopped");

        this.listener = new NullSupplierListener();

        poller.setSuspended(true);
    }

    /* Booking Requirements */

    public Location getPickupLocation() {
        return this.pickupLocation;
    }

    public void setPickupLocation(Location pickupLocation) {
        this.pickupLocation = pickupLocation;

        // A new pickup starts a search right away instead of waiting for the next scheduled poll.
        poller.triggerNow();
    }

    public Location getDropoffLocation() {
        return this.dropoffLocation;
    }

    public void setDropoffLocation(Location dropoffLocation) {
        // Unlike pickup and time, a new dropoff starts no search; it is used from the next poll
        // on.
        this.dropoffLocation = dropoffLocation;
    }

    public void clearDropoff() {
        dropoffLocation = null;

        // Going through setPickupTime resets the booking type to immediate and triggers a new
        // search.
        setPickupTime(null);
    }

    public Date getPickupTime() {
        return this.pickupTime;
    }

    public String getBookingType() {
        return this.bookingType;
    }

    public void setPickupTime(Date pickupTime) {
        this.pickupTime = pickupTime;

        // Example: a non-null date gives "future", so isFutureBooking returns true; null gives
        // "immediate".
        bookingType = (pickupTime == null ? "immediate" : "future");

        poller.triggerNow();
    }

    /**
     * Leaves pickupLocation as it is and starts no search, unlike clearDropoff.
     */
    public void resetBooking() {
        dropoffLocation = null;

        bookingType = "immediate";

        pickupTime = null;
    }

    public boolean isFutureBooking() {
        return TextUtils.equals(bookingType, "future");
    }

    private void fetchVehicles() {
        // With no pickup, nothing is requested and no callback reschedules the poller, so polling
        // idles until setPickupLocation or setPickupTime triggers it again.
        if (pickupLocation != null) {
            carTypeFetcher.searchVehicles(pickupLocation, dropoffLocation, pickupTime, this);
            localSupplierFetcher.getAdditionalVehicles(pickupLocation, this);
        }
    }

    @Override
    public void onSuccess(List<CarType> carTypes, Long delta) {
        listener.onCarTypesLoaded(carTypes);

        poller.schedule(delta);
    }

    @Override
    public void onPending(Long delta) {
        Log.d(TAG, "onRequestAccepted DELTA: " + delta);

        listener.onRequestAccepted();

        poller.schedule(delta);
    }

    @Override
    public void onEmptyResult(Long delta) {
        Log.d(TAG, "onNoVehiclesFoundError DELTA: " + delta);

        // Also asks for local suppliers at the pickup. Their result arrives separately in
        // onSuccess or onError.
        vehicleFetcher.fetchLocalSuppliers(pickupLocation.getLatitude(), pickupLocation.getLongitude(), this);

        listener.onNoVehiclesFound();

        // The same reset as resetBooking, done without triggering, so the next search runs only
        // after the scheduled delta.
        dropoffLocation = null;
        pickupTime = null;
        bookingType = "immediate";

        poller.schedule(delta);
    }

    @Override
    public void onRetryAfter(Long delta) {
        Log.d(TAG, "onOutOfServiceAreaError DELTA: " + delta);

        vehicleFetcher.fetchLocalSuppliers(pickupLocation.getLatitude(), pickupLocation.getLongitude(), this);

        listener.onOutOfServiceArea();

        // Same reset as onNoVehiclesFound, then the next poll is scheduled after the retry delay.
        dropoffLocation = null;
        pickupTime = null;
        bookingType = "immediate";

        poller.schedule(delta);
    }

    @Override
    public void onFetchVehiclesFailed(String errorCode, String message) {
        Log.d(TAG, "onFetchVehiclesFailure: " + errorCode + " " + message);

        // A failed search retries after 2 seconds, as the error callbacks below do.
        poller.schedule(2 * 1000);
    }

    @Override
    public void onSuccess(List<LocalSupplierDetails> localSuppliers) {
        Log.d(TAG, "onFetchLocalSuppliersSuccess");
        Log.d(TAG, localSuppliers.toString());

        listener.onLocalSuppliersLoaded(localSuppliers);
    }

    @Override
    public void onError(String errorCode, String message) {
        Log.d(TAG, "onFetchLocalSuppliersFailure: " + errorCode + " " + message);

        listener.onLocalSuppliersError(errorCode, message);
    }

    @Override
    public void onAdditionalCarTypesFetched(List<AdditionalCarType> carTypes) {
        // A null list is dropped instead of being passed to the listener.
        if (carTypes != null) {
            listener.onAdditionalCarTypesLoaded(carTypes);
        }
    }

    @Override
    public void onCarTypesError(String errorCode, String message) {

    }

    @Override
    public void onTimeout() {
        listener.onTimeout();

        poller.schedule(2 * 1000);
    }

    @Override
    public void onNetworkError() {
        listener.onNetworkError();

        poller.schedule(2 * 1000);
    }

    @Override
    public void onUnknownError() {
        listener.onUnknownError();

        poller.schedule(2 * 1000);
    }

    @Override
    public void onUnauthorized() {
        // Unauthorised replies also retry every 2 seconds while polling continues.
        listener.onUnauthorized();

        poller.schedule(2 * 1000);
    }

    @Override
    public void onForbidden() {
        listener.onForbidden();

        poller.schedule(2 * 1000);
    }


    /* Delayed Trigger */

    @Override
    public void onTriggered() {
        // Each poll starts here; rescheduling happens only in the reply callbacks above.
        fetchVehicles();
    }
}
