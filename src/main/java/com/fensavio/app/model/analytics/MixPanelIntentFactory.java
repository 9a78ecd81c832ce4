/*
 * Builds explicit Intents addressed to MixPanelIntentService, one factory method per analytics
 * event. Each public method fixes the event name and property keys, then hands them to one of two
 * builders. createNoDataEventIntent carries only a name; createEventIntent also carries
 * properties, given as alternating key and value strings. Booleans go through yesNo so they read
 * the same as the service's own formatting. The class holds no state, and the caller must start
 * the service with the returned Intent.
 */
package com.fensavio.app.model.analytics;

import android.content.Context;
import android.content.Intent;

import com.fensavio.app.model.data.domain.PromotionCode;
import com.fensavio.app.service.MixPanelIntentService;
import com.fensavio.app.util.DateUtils;

import java.util.Date;

/**
 * Builds the Intents that MixPanelIntentService tracks. An event with data carries its name under
 * "mix::panel::event" and each property as a further extra; an event without data carries only
 * its name under "mix::panel::event::no::data".
 */
public final class MixPanelIntentFactory {

    private static final String EXTRA_EVENT = "mix::panel::event";
    private static final String EXTRA_EVENT_NO_DATA = "mix::panel::event::no::data";

    private MixPanelIntentFactory() {
    }

    /**
     * The name is the only extra, e.g. "Main Menu" for createMainMenuIntent; no properties travel
     * with it.
     */
    public static Intent createNoDataEventIntent(Context context, String event) {
        Intent intent = new Intent(context, MixPanelIntentService.class);
        intent.putExtra(EXTRA_EVENT_NO_DATA, event);
        return intent;
    }

    /**
     * Each property is put even when its value is null, so the service always sees more than one
     * extra and tracks the event with its data.
     */
    private static Intent createEventIntent(Context context, String event, String... properties) {
        Intent intent = new Intent(context, MixPanelIntentService.class);
        intent.putExtra(EXTRA_EVENT, event);
        // Steps two at a time over key, value pairs: for ("value", "x", "validity", "ok") it puts
        // value=x, then validity=ok. With an odd count the last key has no partner, and
        // properties[i + 1] throws ArrayIndexOutOfBoundsException. A repeated key keeps only its
        // last value, because putExtra replaces.
        for (int i = 0; i < properties.length; i += 2) {
            intent.putExtra(properties[i], properties[i + 1]);
        }
        return intent;
    }

    /**
     * Delegating to the service keeps the yes/no strings identical on both sides of the Intent.
     */
    private static String yesNo(boolean value) {
        return MixPanelIntentService.booleanToYesNo(value);
    }

    /* Onboarding */

    public static Intent createWelcomeStartedIntent(Context context) {
        return createNoDataEventIntent(context, "Welcome Started");
    }

    public static Intent createWelcomeCompletedIntent(Context context) {
        return createNoDataEventIntent(context, "Welcome Completed");
    }

    public static Intent createWelcomeCancelledIntent(Context context, String from) {
        // The caller's from string is the only property.
        return createEventIntent(context, "Welcome Cancelled", "from", from);
    }

    /* Sign up */

    public static Intent createCreateAccountStartIntent(Context context) {
        return createNoDataEventIntent(context, "Create Account Start");
    }

    public static Intent createFieldEnteredIntent(Context context, String field, String value,
                                                  String validity) {
        // The field name itself becomes the event name, so each form field is tracked as its own
        // event with its value and validity.
        return createEventIntent(context, field, "value", value, "validity", validity);
    }

    public static Intent createTickBoxIntent(Context context, String tickBox, String checked) {
        return createEventIntent(context, "Tick Box", "tick box", tickBox, "checked", checked);
    }

    public static Intent createAccountStartNextIntent(Context context, String firstName,
                                                      String lastName, String email,
                                                      String mobile, boolean hasPassword) {
        // Only whether a password was entered is sent, as yes or no; the password text never
        // enters the Intent.
        return createEventIntent(context, "Create Account Next", "first name", firstName,
                "last name", lastName, "email", email, "mobile", mobile,
                "password", yesNo(hasPassword));
    }

    public static Intent createSmsResendIntent(Context context) {
        return createNoDataEventIntent(context, "SMS Code Resend");
    }

    public static Intent createSmsInputIntent(Context context) {
        return createNoDataEventIntent(context, "SMS Code Entered");
    }

    public static Intent createAccountCompletedIntent(Context context, String firstName,
                                                      String lastName, String email,
                                                      String mobile, boolean hasPassword,
                                                      boolean hasCard) {
        // Same properties as the next-step event plus card added, with both flags passed through
        // yesNo.
        return createEventIntent(context, "Create Account Completed", "first name", firstName,
                "last name", lastName, "email", email, "mobile", mobile,
                "password", yesNo(hasPassword), "card added", yesNo(hasCard));
    }

    /* Cards */

    public static Intent createEventValidIntent(Context context, String field, String validity) {
        // Like createFieldEnteredIntent, but without the entered value.
        return createEventIntent(context, field, "validity", validity);
    }

    public static Intent createCreditCardCameraIntent(Context context, String usage) {
        return createEventIntent(context, "Credit Card Camera", "camera", usage);
    }

    public static Intent createTipSetIntent(Context context, String tipPercentage) {
        // The percentage travels as the caller's string, unformatted.
        return createEventIntent(context, "Tip Set", "tip percentage", tipPercentage);
    }

    /* Menu */

    public static Intent createMainMenuIntent(Context context) {
        return createNoDataEventIntent(context, "Main Menu");
    }

    public static Intent createMainPaymentIntent(Context context) {
        return createNoDataEventIntent(context, "Main Menu Payment");
    }

    public static Intent createMainPromosIntent(Context context) {
        return createNoDataEventIntent(context, "Main Menu Promos");
    }

    /* Promotions */

    public static Intent createPromoAddedIntent(Context context, String code) {
        return createEventIntent(context, "Promo Code Added", "code", code);
    }

    public static Intent createFreeRidesShareIntent(Context context, String code, String channel) {
        return createEventIntent(context, "Free Rides Share", "code", code, "channel", channel);
    }

    /* Booking */

    public static Intent createSearchIntent(Context context, boolean loggedIn, String reason) {
        // Example: createSearchIntent(ctx, true, "refresh") yields event Search with logged in set
        // to yesNo(true) and reason set to refresh.
        return createEventIntent(context, "Search", "logged in", yesNo(loggedIn), "reason", reason);
    }

    public static Intent createCarTypeIntent(Context context, String carType) {
        return createEventIntent(context, "Car Type Selected", "car type", carType);
    }

    public static Intent createToggleEtaPriceIntent(Context context, String sortType,
                                                    String sortDirection) {
        return createEventIntent(context, "Toggle ETA Price", "sort type", sortType,
                "sort direction", sortDirection);
    }

    public static Intent createBaseFareQueriedIntent(Context context) {
        return createNoDataEventIntent(context, "Base Fare Queried");
    }

    public static Intent createPrebookIntent(Context context) {
        return createNoDataEventIntent(context, "Prebook");
    }

    public static Intent createPrebookDateIntent(Context context, Date date) {
        // The date is sent in the form DateUtils.formatIsoDate returns, as a string like every
        // other property.
        return createEventIntent(context, "Set Prebook Date/Time", "date",
                DateUtils.formatIsoDate(date));
    }

    public static Intent createSupplierIntent(Context context, String supplier, String fare,
                                              String currency, String carType, String eta) {
        // All values arrive already as strings; the factory does no formatting of fare or eta.
        return createEventIntent(context, "Supplier Selected", "supplier", supplier, "fare", fare,
                "currency", currency, "car type", carType, "eta", eta);
    }

    public static Intent createCarRequestedIntent(Context context, String supplier, String fare,
                                                  String currency, String carType, String eta,
                                                  PromotionCode promo) {
        // Without a promotion the promo code extra is still put, with a null value, so the event
        // keeps the same set of keys.
        return createEventIntent(context, "Car Requested", "supplier", supplier, "fare", fare,
                "currency", currency, "car type", carType, "eta", eta,
                "promo code", promo != null ? promo.getCode() : null);
    }

    /* Airport pickups */

    public static Intent createAirportPickupStartedIntent(Context context) {
        return createNoDataEventIntent(context, "Airport Pickup Started");
    }

    public static Intent createAirportPickupActiveIntent(Context context) {
        return createNoDataEventIntent(context, "Airport Pickup Active");
    }

    public static Intent createAirportPickupCancelledIntent(Context context) {
        return createNoDataEventIntent(context, "Airport Pickup Cancelled");
    }

    public static Intent createAirportDispatcherIntent(Context context, String action) {
        // action is put as the only property.
        return createEventIntent(context, "Airport Dispatcher", "action", action);
    }

    /* Trips */

    public static Intent createCancelRequestIntent(Context context) {
        return createNoDataEventIntent(context, "Cancel Button");
    }

    /**
     * @param type "asap" or "prebook": the service counts the cancellation under that type
     */
    public static Intent createCancelConfirmationIntent(Context context, String type,
                                                        String status) {
        return createEventIntent(context, "Cancel Button Confirmation", "type", type,
                "status", status);
    }

    public static Intent createRideIntent(Context context, String fare, String vehicleType,
                                          String tripId) {
        // Argument order here only fixes the key, value pairing; extras have no order of their
        // own.
        return createEventIntent(context, "Ride", "fare", fare, "vehicle type", vehicleType,
                "trip id", tripId);
    }
}
