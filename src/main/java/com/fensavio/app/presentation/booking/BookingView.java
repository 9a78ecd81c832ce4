/*
 * Screen callbacks that BookingPresenter uses to render booking state: location and airline
 * details, the date and time picker, car types and suppliers, summaries, moves to registration,
 * wallet, payment options and help, and loading or error states. Pickup and dropoff use the app's
 * booking Location class, written out in full because android.location.Location is the imported
 * one.
 */
package com.fensavio.app.presentation.booking;

import android.location.Location;

import com.fensavio.app.model.config.RegistrationType;
import com.fensavio.app.model.data.domain.AdditionalCarDetails;
import com.fensavio.app.model.data.domain.CarDetails;
import com.fensavio.app.model.data.domain.CarType;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.LocalSupplierDetails;
import com.fensavio.app.model.data.domain.TripDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

interface BookingView {

    /**
     * Takes an Android device fix.
     */
    void onLocationUpdated(Location location);

    void showTripDetails(TripDetails tripDetails);

    /**
     * Called when no vehicles are found, with the stored pickup.
     */
    void showNoWork(com.fensavio.app.model.data.domain.booking.Location location);

    void showBookingSummary(com.fensavio.app.model.data.domain.booking.Location pickupLocation,
                            com.fensavio.app.model.data.domain.booking.Location dropOffLocation,
                            String bookingType, CarDetails carDetails, CardDetails cardDetails,
                            String countryCode);

    void showAddressSelection(com.fensavio.app.model.data.domain.booking.Location pickupLocation,
                              com.fensavio.app.model.data.domain.booking.Location dropOffLocation,
                              String bookingType, Date date);

    /**
     * BookingPresenter passes the config ID as userID.
     */
    void openRegistration(String userID, RegistrationType registrationType,
                          boolean locationSupported);

    void showDateTime(String time, String date);

    /**
     * The zone is the airport pickup's own zone, or the device default when the pickup has none.
     */
    void showPickupTime(String displayName, TimeZone timeZone);

    void showAdditionalCars(ArrayList<AdditionalCarDetails> additionalCars, String bookingType);

    void showSuppliers(List<LocalSupplierDetails> taxiSuppliers);

    void showCarTypes(List<CarType> carTypes, Date pickupTime);

    /**
     * enabled here and validLocation in openPaymentOptions both come from the presenter's
     * tipping-country check.
     */
    void openWallet(boolean enabled);

    void showLocalSuppliersOnly(com.fensavio.app.model.data.domain.booking.Location pickupLocation);

    void showBookingError(String errorCode, String errorMessage);

    void openPaymentOptions(boolean validLocation);

    void showOriginLocation(com.fensavio.app.model.data.domain.booking.Location locationViewModel);

    void showAirline(String name, String number);

    void requestFlightNumber(com.fensavio.app.model.data.domain.booking.Location location);

    /**
     * showNoResults is called on start when location services are off, and showNoBookmarks when
     * the network is unavailable.
     */
    void showNoResults();

    void showNoBookmarks();

    void showLoading();

    void showSearching();

    void showLocationFetchError();

    void hideAirline();

    void showNoNetwork();

    void showAccountBlocked();

    void showDateTimePicker();

    void openHelp();
}
