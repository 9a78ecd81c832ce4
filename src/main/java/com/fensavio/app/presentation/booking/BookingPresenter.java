/*
 * Drives the booking screen. It tracks the device's first location fix, turns map camera positions
 * into a pickup through reverse geocoding, and forwards trip choices to SupplierManager, which
 * holds the pickup, dropoff, pickup time and booking type that the other methods read back.
 * Supplier polling runs between onStart and onStop, and location updates run from construction
 * until a fix arrives with a view attached. confirmBooking sends the stored choices to
 * BookingService, and the callbacks from booking, supplier loading and geocoding become
 * BookingView calls, most of them guarded by isViewAttached. Timeout, network, unknown and other
 * failures all map to showNoNetwork, while forbidden and unauthorized responses get their own
 * screens.
 */
package com.fensavio.app.presentation.booking;

import android.text.TextUtils;

import com.fensavio.app.model.analytics.MarketingTracker;
import com.fensavio.app.model.api.BookingService;
import com.fensavio.app.model.api.ReverseGeocodeService;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.bootstrap.SupplierManager;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.config.ClientConfiguration;
import com.fensavio.app.model.config.RegistrationType;
import com.fensavio.app.model.data.domain.AdditionalCarDetails;
import com.fensavio.app.model.data.domain.AdditionalCarType;
import com.fensavio.app.model.data.domain.CarDetails;
import com.fensavio.app.model.data.domain.CarType;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.LocalSupplierDetails;
import com.fensavio.app.model.data.domain.PromotionCode;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.booking.LocationType;
import com.fensavio.app.model.data.domain.dto.response.ReverseGeocodeResponse;
import com.fensavio.app.model.data.domain.dto.response.TimeZoneResponse;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.view.vehicleclass.VehicleClass;
import com.fensavio.app.util.DateUtils;
import com.fensavio.app.util.LocationProvider;
import com.fensavio.app.util.LocationServiceUtils;
import com.fensavio.app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class BookingPresenter extends BasePresenter<BookingView>
    implements LocationProvider.LocationUpdateListener, BookingService.BookingListener,
               ReverseGeocodeService.ReverseGeocodeCallback, SupplierManager.SupplierListener {

    /**
     * Created once in the constructor; confirmBooking sends every booking through it with this
     * presenter as the listener.
     */
    private final BookingService bookingService;
    private final SupplierManager supplierManager;
    private LocationProvider locationProvider;
    private ReverseGeocodeService reverseGeocodeService;
    private ConfigManager configManager;
    private UserManager userManager;
    /**
     * Set by selectVehicleClass; while it is null, onAdditionalCarTypesLoaded discards the loaded
     * types without telling the view.
     */
    private VehicleClass vehicleClass;
    /**
     * Set to false once a fix is taken and never reset in this class, so later onStart calls no
     * longer restart location updates.
     */
    private boolean awaitingLocation = true;

    /**
     * Only sessionStore comes from the caller; the managers come from getInstance, and the two
     * services are created new.
     */
    public BookingPresenter(SessionStore authStore) {
        sessionStore = authStore;
        configManager = ConfigManager.getInstance();
        userManager = UserManager.getInstance();
        supplierManager = SupplierManager.getInstance();
        reverseGeocodeService = new ReverseGeocodeService();
        bookingService = new BookingService();
        // Location updates start at construction, before any view is attached. onLocationReceived
        // stops them when a fix arrives with a view attached. Until then onStop pauses them and
        // onStart resumes them.
        locationProvider = LocationProvider.getInstance();
        locationProvider.start(this);
    }

    /**
     * Location being off is checked first, so at most one of showNoResults and showNoBookmarks is
     * shown, and polling starts even with no view attached.
     */
    @Override public void onStart() {
        if (!LocationServiceUtils.isLocationEnabled() && isViewAttached()) {
            getView().showNoResults();
        } else if (!NetworkUtils.isNetworkAvailable() && isViewAttached()) {
            getView().showNoBookmarks();
        }

        supplierManager.startPolling(this);
        if (awaitingLocation) {
            locationProvider.start(this);
        }
    }

    @Override public void onStop() {
        // Pairs with startPolling in onStart, so polling runs only between start and stop.
        supplierManager.stopPolling();
        if (awaitingLocation) {
            locationProvider.stop();
        }
    }

    /**
     * Only clearDropoff is called; the other stored choices are not touched here.
     */
    public void cancelBooking() {
        supplierManager.clearDropoff();
    }

    public void onCameraTargetChanged(double latitude, double longitude) {
        // The geocoded result arrives in onSuccess, which replaces the pickup location.
        reverseGeocodeService.reverseGeocode2(latitude,longitude, this);
    }

    public void setPickupLocation(Location locationViewModel) {
        // Stored before updateLocationView because isAirportTrip reads the pickup from
        // supplierManager rather than from the argument.
        supplierManager.setPickupLocation(locationViewModel);
        updateLocationView(locationViewModel);
    }

    private void updateLocationView(Location locationViewModel) {
        if (isViewAttached()){
            if (isAirportTrip()){
                getView().showAirline(locationViewModel.getAirlineName(), locationViewModel.getFlightNumber());
            } else {
                getView().hideAirline();
            }
        }
    }

    /**
     * Requires a pickup stored in supplierManager, and only LocationType.AIRPORT_US counts as an
     * airport trip here.
     */
    private boolean isAirportTrip() {
        return supplierManager.getPickupLocation().getLocationType() == LocationType.AIRPORT_US;
    }

    public void onDateTimePickerShown() {
        // Only airport trips with a view attached reach the view, and the device's default zone is
        // used when the pickup has no zone.
        if (isViewAttached() && isAirportTrip()){
            TimeZoneResponse timeZone = supplierManager.getPickupLocation().getTimeZone();
            TimeZone deviceTimeZone;
            if (timeZone != null) {
                // Java's TimeZone.getTimeZone returns GMT for an ID it does not recognise.
                deviceTimeZone = TimeZone.getTimeZone(timeZone.getName());
            } else {
                deviceTimeZone = TimeZone.getDefault();
            }
            getView().showPickupTime(supplierManager.getPickupLocation().getDisplayName(), deviceTimeZone);
        }
    }

    public void setDropoffLocation(Location locationViewModel) {
        supplierManager.setDropoffLocation(locationViewModel);
    }

    @Override public void onLocationReceived(android.location.Location location) {
        // A fix that arrives with no view attached is dropped and updates keep running, so a later
        // fix can still be delivered.
        if (isViewAttached()) {
            getView().onLocationUpdated(location);
            locationProvider.stop();
            awaitingLocation = false;
        }
    }

    @Override public void onBookingCreated(TripDetails tripDetails) {
        // set the pickup timezone
        TripDetails tripDetailsWithTimeZone = applyTimeZone(tripDetails);
        // The pickup zone is copied into the trip before resetBooking is called on
        // supplierManager.
        supplierManager.resetBooking();
        if (isViewAttached()) {
            getView().showTripDetails(tripDetailsWithTimeZone);
        }
    }

    /**
     * Sets the zone on the trip's from-location in place and returns the same object; with no
     * pickup or no pickup zone, the trip comes back unchanged.
     */
    private TripDetails applyTimeZone(TripDetails tripDetails) {
        if (supplierManager.getPickupLocation() != null &&
            supplierManager.getPickupLocation().getTimeZone() != null) {
            tripDetails.getFromLocation().setTimeZone(supplierManager.getPickupLocation().getTimeZone());
        }

        return tripDetails;
    }

    @Override public void onCarTypesError(String errorCode, String errorMessage) {
        if (isViewAttached()) {
            getView().showBookingError(errorCode, errorMessage);
        }
    }

    public boolean isLoggedIn() {
        return sessionStore.isAuthorised();
    }

    public PromotionCode getPromotion() {
        return userManager != null ? userManager.getPromotion() : null;
    }

    public boolean isGuest() {
        return sessionStore.isInviteOnly();
    }

    public SupplierManager getSupplierManager() {
        return supplierManager;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public void showPickupDateTime() {
        // Nothing reaches the view when no pickup time is stored. The time uses the 24-hour or
        // 12-hour format as DateUtils.is24HourClock says, and the date always uses
        // displayDateFormat.
        boolean is24HourClock = DateUtils.is24HourClock();

        Date pickupDate = getSupplierManager().getPickupTime();

        if (pickupDate != null) {
            String pickupDateString = DateUtils.displayDateFormat.format(pickupDate);
            String pickupTimeString = is24HourClock ? DateUtils.timeFormat24.format(pickupDate) :
                                      DateUtils.timeFormat12.format(pickupDate);

            if (isViewAttached()) {
                getView().showDateTime(pickupTimeString, pickupDateString);
            }
        }
    }

    public void startSignUp() {
        if (isViewAttached()) {
            ClientConfiguration configuration = configManager.getConfig();

            // With no config, nothing happens and registration is not opened.
            if (configuration != null) {
                RegistrationType type = configuration.getRegistrationType();
                boolean locationSupported = false;
                Location pickupLocation = getSupplierManager().getPickupLocation();
                if (pickupLocation != null) {
                    String country = pickupLocation.getCountry();
                    List<String> tippableCountries = configuration.getTippableCountries();

                    // Tipping counts as supported only for a non-null country listed in the
                    // config. With no pickup, openRegistration still runs with false.
                    if (country != null && tippableCountries != null && tippableCountries.contains(
                        country)) {
                        locationSupported = true;
                    }
                }

                getView().openRegistration(configManager.getConfigId(), type, locationSupported);
            }
        }
    }

    /**
     * Must be called before the additional car types load for any of them to reach the view.
     */
    public void selectVehicleClass(VehicleClass vehicleClass) {
        this.vehicleClass = vehicleClass;
    }

    /**
     * The supplier name is tracked before the request is sent, and both arguments must be
     * non-null. A null pickup time leaves pickupDate null; otherwise the time is formatted with
     * DateUtils.formatIsoDate.
     */
    public void confirmBooking(CarDetails carDetails, CardDetails cardDetails) {
        MarketingTracker.trackCarRequested(carDetails.getSupplierName());
        String pickupDate = null;
        if (getSupplierManager().getPickupTime() != null) {
            pickupDate = DateUtils.formatIsoDate(getSupplierManager().getPickupTime());
        }

        // Booking type, pickup and dropoff are read from supplierManager at call time, and results
        // come back through this presenter's listener callbacks.
        bookingService.createBooking(carDetails.getTaxiId(), supplierManager.getBookingType(),
                                        pickupDate, supplierManager.getPickupLocation(),
                                        supplierManager.getDropoffLocation(), cardDetails.getId(),
                                        this);
    }

    public void showScheduledSummary() {
        if (isViewAttached()) {
            getView().showAddressSelection(supplierManager.getPickupLocation(),
                                           supplierManager.getDropoffLocation(),
                                           supplierManager.getBookingType(),
                                           supplierManager.getPickupTime());
        }
    }

    public void showAirlineDetails() {
        if (isViewAttached()) {
            getView().requestFlightNumber(supplierManager.getPickupLocation());
        }
    }

    @Override public void onCarTypesLoaded(List<CarType> carTypes) {
        // A null or empty list is ignored, leaving the view as it was.
        if (carTypes != null && !carTypes.isEmpty() && isViewAttached()) {
            getView().showCarTypes(carTypes, supplierManager.getPickupTime());
        }
    }

    @Override public void onAdditionalCarTypesLoaded(List<AdditionalCarType> types) {
        if (vehicleClass != null) {
            ArrayList<AdditionalCarDetails> additionalCars = new ArrayList<>();

            if (types != null && !types.isEmpty()) {
                for (AdditionalCarType type : types) {
                    // Each type's car list must be non-null, since it is iterated without a check.
                    List<AdditionalCarDetails> carDetails = type.getCarDetails();
                    for (AdditionalCarDetails car : carDetails) {
                        // The class name "any", in any letter case, keeps every car; any other
                        // name keeps only cars whose type matches exactly, case included. For
                        // example, class "Saloon" keeps a car of type "Saloon" but not one of type
                        // "saloon".
                        if (vehicleClass.getName().equalsIgnoreCase("any")) {
                            additionalCars.add(car);
                        } else if (TextUtils.equals(car.getType(), vehicleClass.getName())) {
                            additionalCars.add(car);
                        }
                    }
                }
            }

            // With a class selected, the view gets the filtered list even when it is empty, along
            // with the booking type.
            if (isViewAttached()) {
                getView().showAdditionalCars(additionalCars, supplierManager.getBookingType());
            }
        }
    }

    @Override public void onNoVehiclesFound() {
        if (isViewAttached()) {
            getView().showNoWork(supplierManager.getPickupLocation());
        }
    }

    @Override public void onOutOfServiceArea() {
        if (isViewAttached()) {
            getView().showLocalSuppliersOnly(supplierManager.getPickupLocation());
        }
    }

    @Override public void onLocalSuppliersLoaded(List<LocalSupplierDetails> taxiSuppliers) {
        if (isViewAttached()) {
            // An empty supplier list shows the searching state, the same as onLocalSuppliersError,
            // and the list must be non-null.
            if (!taxiSuppliers.isEmpty()) {
                getView().showSuppliers(taxiSuppliers);
            } else {
                getView().showSearching();
            }
        }
    }

    @Override public void onLocalSuppliersError(String errorCode, String errorMessage) {
        if (isViewAttached()) {
            getView().showSearching();
        }
    }

    /**
     * This callback leaves the view unchanged.
     */
    @Override public void onError(String errorCode, String errorMessage) {
    }

    /**
     * Same rule as startSignUp, except an empty country string also counts as unsupported.
     */
    private boolean isLocationSupported() {
        ClientConfiguration clientConfig = configManager.getConfig();
        boolean locationSupported = false;

        if (clientConfig != null) {
            Location pickup = getSupplierManager().getPickupLocation();

            if (pickup != null) {
                List<String> tippableCountries = clientConfig.getTippableCountries();
                String country = pickup.getCountry();

                if (tippableCountries != null && !TextUtils.isEmpty(country) &&
                    tippableCountries.contains(country)) {
                    locationSupported = true;
                }
            }
        }

        return locationSupported;
    }

    /**
     * Requires a stored pickup, since isAirportTrip dereferences it; true means the date passed
     * the DateUtils hour-from-now check.
     */
    public boolean isPrebookingAllowed(Date value) {
        boolean validDate;

        // Airport pickups are checked against the pickup's zone, or the device's default zone when
        // it has none. Other pickups are checked against the device zone.
        if (isAirportTrip()) {
            TimeZoneResponse pickupZone = supplierManager.getPickupLocation().getTimeZone();
            TimeZone timeZone = pickupZone != null ? DateUtils.timeZoneFor(pickupZone.getName()) :
                                TimeZone.getDefault();
            validDate = DateUtils.isAtLeastHourFromNowInZone(value, timeZone);
        } else {
            validDate = DateUtils.isAtLeastHourFromNow(value);
        }

        return validDate;
    }

    /**
     * Stores the converted time in supplierManager, where showPickupDateTime and confirmBooking
     * read it back.
     */
    public void setPickupTime(Date date) {
        Date pickupTime = convertToLocalTime(date);
        supplierManager.setPickupTime(pickupTime);
    }

    /**
     * Only airport pickups with a known zone are converted, and other dates pass through
     * unchanged. Example: the device is in UTC, the pickup zone is America/New_York at UTC-5, and
     * the picked instant is 15:00 UTC. The DateTime in the pickup zone reads 10:00,
     * toLocalDateTime keeps that 10:00 wall-clock time, and toDate builds 10:00 in the device's
     * default zone, so 10:00 UTC is stored.
     */
    private Date convertToLocalTime(Date date) {
        Date eventDate = date;

        TimeZoneResponse timeZone = supplierManager.getPickupLocation().getTimeZone();
        if (timeZone != null && supplierManager.getPickupLocation().isAirport()) {
            TimeZone tz = DateUtils.timeZoneFor(timeZone.getName());

            // re-express the pickup zone's wall-clock time in the device's time zone
            DateTime dateTime = new DateTime(date, DateTimeZone.forTimeZone(tz));
            eventDate = dateTime.toLocalDateTime().toDate();
        }

        return eventDate;
    }

    public boolean refreshIfNeeded() {
        // Shows the stored date and time only for a future booking, and reports whether it is one.
        if (supplierManager.isFutureBooking()) {
            showPickupDateTime();
        }
        return supplierManager.isFutureBooking();
    }

    public void selectCar(CarDetails carDetails) {
        if (isViewAttached()) {
            // The default card and country code are read from userManager at the moment the
            // summary is shown.
            getView().showBookingSummary(getSupplierManager().getPickupLocation(),
                                         getSupplierManager().getDropoffLocation(),
                                         getSupplierManager().getBookingType(), carDetails,
                                         getUserManager().getDefaultCard(),
                                         getUserManager().getCountryCode());
        }
    }

    public void openCards() {
        if (isViewAttached()) {
            // Both openCards and changeCard pass the isLocationSupported result, where an empty
            // country also counts as unsupported.
            getView().openWallet(isLocationSupported());
        }
    }

    public void changeCard() {
        if (isViewAttached()) {
            getView().openPaymentOptions(isLocationSupported());
        }
    }

    public void showDateTimePicker() {
        if (isViewAttached()) {
            getView().showDateTimePicker();
        }
    }

    public void contactSupport() {
        if (isViewAttached()) {
            getView().openHelp();
        }
    }

    public boolean isAccountBlocked() {
        // The blocked flag is kept in sessionStore; markAccountBlocked sets it true, and nothing
        // in this class sets it back.
        return sessionStore.isFraudulent();
    }

    public void markAccountBlocked() {
        sessionStore.setFraudulent(true);
    }

    /**
     * Timeout, network, unknown and other errors all show the same no-network state.
     */
    @Override public void onTimeout() {
        if (isViewAttached()) {
            getView().showNoNetwork();
        }
    }

    @Override public void onNetworkError() {
        if (isViewAttached()) {
            getView().showNoNetwork();
        }
    }

    @Override public void onUnknownError() {
        if (isViewAttached()) {
            getView().showNoNetwork();
        }
    }

    @Override public void onOtherError() {
        if (isViewAttached()) {
            getView().showNoNetwork();
        }
    }

    @Override public void onUnauthorized() {
        if (isViewAttached()) {
            getView().showLocationFetchError();
        }
    }

    /**
     * Forbidden shows the blocked-account screen without calling markAccountBlocked.
     */
    @Override public void onForbidden() {
        if (isViewAttached()) {
            getView().showAccountBlocked();
        }
    }

    /**
     * Shows loading once the request is reported as accepted.
     */
    @Override public void onRequestAccepted() {
        if (isViewAttached()) {
            getView().showLoading();
        }
    }

    /**
     * The geocoded location becomes the pickup even with no view attached, so the stored pickup
     * stays current.
     */
    @Override public void onSuccess(ReverseGeocodeResponse geocodeResponse) {
        Location locationViewModel = geocodeResponse.getLocation();
        supplierManager.setPickupLocation(locationViewModel);
        updateLocationView(locationViewModel);
        if (isViewAttached()) {
            getView().showOriginLocation(locationViewModel);
        }
    }
}
