/*
 * Drives TripActivity under Robolectric against the server that AppRule exposes, with Trips
 * booking and fetching trips through it. A typical test books a trip and often moves the server's
 * clock with advanceTime so the trip changes status. It then opens the screen with open() or the
 * builder, and waits with app.waitUntil for the screen's polling to catch up. Only then does it
 * check visible text, view visibility, the map's markers, started intents or dialogs. The map
 * helpers read the GoogleMap's markers and each marker's icon by reflection, so they depend on
 * fields declared under those exact names.
 */
package com.fensavio.app.presentation.trip;

import static com.fensavio.app.testing.AppRule.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;

import com.fensavio.app.R;
import com.fensavio.app.model.api.CancelUseCaseImpl;
import com.fensavio.app.model.api.CardsRepository;
import com.fensavio.app.model.api.LogoutService;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.BookingLocations;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.address.AddressActivity;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.cancellation.CancellationPolicyActivity;
import com.fensavio.app.presentation.trip.fragments.TripMapFragment;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Dialogs;
import com.fensavio.app.testing.Trips;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The live trip screen as the booking flow opens it, following a trip the backend stand-in moves through its
 * statuses with its clock; the screen hears of each change through the session's polling.
 */
@RunWith(RobolectricTestRunner.class)
public class TripActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    /**
     * Trips receives this rule when the test object is constructed, before JUnit runs the rule's
     * setup, so anything Trips does with it in its own constructor happens before that setup.
     */
    private final Trips trips = new Trips(app);

    @Test
    public void followsTheTripAsTheServerMovesIt() {
        trips.loadConfig();
        TripDetails booked = trips.bookNow("ann@example.com");
        // Opened with the full booked details, so the addresses can show without waiting for a
        // poll, as the next test checks.
        TripActivity screen = open(booked);

        // With no clock advance the trip has no driver yet, and the screen shows the contacting
        // message with the supplier's name.
        app.waitUntil(() -> visibleTexts(screen).contains("Contacting Capital Cars"));
        assertTrue(visibleTexts(screen).containsAll(List.of("King's Cross Station", "British Museum")));
        GoogleMap map = map(screen);
        // Before a driver is assigned the map holds exactly two markers; carMarker is only looked
        // up later, after the en-route status shows.
        assertEquals(2, markers(map).size());

        // The test expects 31 s of server time to move the trip to en route; the screen learns of
        // it on its next poll.
        app.server.advanceTime(31000);
        app.waitUntil(() -> visibleTexts(screen).contains(screen.getString(R.string.enroute)));
        // Fetched after the screen's poll, so these driver details and this ETA are the server's
        // current ones and serve as the expected values.
        TripDetails enroute = trips.fetch(booked.getTripId());
        assertTrue(visibleTexts(screen).containsAll(List.of(enroute.getDriverName(), enroute.getVehicleRegNumber())));
        // the screen's poll came a moment before this fetch, when the driver was a little further away
        assertTrue(visibleTexts(screen).contains(String.valueOf((int) Math.ceil(enroute.getEta())))
                || visibleTexts(screen).contains(String.valueOf((int) Math.ceil(enroute.getEta() + 0.1))));
        // Held on to: the test expects this same Marker object to end up at the pickup after
        // arrival, so the screen must move it rather than replace it.
        Marker car = carMarker(map);
        // A 1e-3 degree tolerance allows for the driver moving between the screen's poll and this
        // fetch.
        assertEquals(enroute.getDriverCurrentLatitude(), car.getPosition().latitude, 1e-3);
        assertEquals(enroute.getDriverCurrentLongitude(), car.getPosition().longitude, 1e-3);

        // ETA is in minutes: an ETA of 2.5 gives 150000 ms, plus 7 s of margin, after which the
        // test expects the arrived status.
        app.server.advanceTime((long) (enroute.getEta() * 60000) + 7000);
        app.waitUntil(() -> visibleTexts(screen).contains(screen.getString(R.string.arrived)));
        // Draws 3.2 s of frames so any animation of the car marker runs out before its position is
        // compared exactly, with no tolerance.
        app.drawFrames(screen, 3200);
        assertEquals(new LatLng(booked.getFromLocation().getLatitude(), booked.getFromLocation().getLongitude()),
                car.getPosition());
    }

    @Test
    public void aTripFromTheBookingFlowShowsAtOnceWithoutWaitingForAPoll() {
        TripDetails booked = trips.bookNow("ann@example.com");
        // A 3 s delay on the details endpoint means anything on screen right after setup,
        // including the masked card number, came from the passed TripDetails and not from a poll.
        app.server.setDelay("/api/bookingDetails", 3000);
        TripActivity screen = open(booked);

        assertEquals(View.GONE, screen.findViewById(R.id.modal_loading).getVisibility());
        assertTrue(visibleTexts(screen).containsAll(List.of("King's Cross Station", "British Museum", "****4242")));
    }

    @Test
    public void openedFromANotificationWaitsForTheFirstPoll() {
        TripDetails booked = trips.bookNow("ann@example.com");
        app.server.setDelay("/api/bookingDetails", 1000);
        // Built with only the trip id, so the screen has no details until its first poll, which is
        // delayed 1 s here; the loading overlay must show meanwhile.
        TripActivity screen = Robolectric.buildActivity(TripActivity.class, TripActivity.TripActivityBuilder
                .newBuilder().setTripId(booked.getTripId()).build(app.app())).setup().get();
        View loading = screen.findViewById(R.id.modal_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // The overlay goes once the poll's answer arrives, and the addresses then come from that
        // answer.
        app.waitUntil(() -> loading.getVisibility() == View.GONE);
        assertTrue(visibleTexts(screen).containsAll(List.of("King's Cross Station", "British Museum")));
    }

    @Test
    public void locateMeBringsTheCameraBackToThePickup() {
        TripDetails booked = trips.bookNow("ann@example.com");
        TripActivity screen = open(booked);
        GoogleMap map = map(screen);
        // After 1 s the camera is expected away from the pickup, so the equality after the tap
        // shows the button moved it.
        app.idleFor(1000);
        LatLng pickup = new LatLng(booked.getFromLocation().getLatitude(), booked.getFromLocation().getLongitude());
        assertTrue(!pickup.equals(map.getCameraPosition().target));

        screen.findViewById(R.id.ib_locate_me).performClick();
        // 500 ms lets the camera move finish before its target is read.
        app.idleFor(500);
        assertEquals(pickup, map.getCameraPosition().target);
    }

    @Test
    public void callsAndMessagesTheDriverOnceOneIsAssigned() {
        TripDetails booked = trips.bookNow("ann@example.com");
        // The clock moves before the screen opens, so its first poll already brings an assigned
        // driver with a phone number.
        app.server.advanceTime(31000);
        TripActivity screen = open(booked);
        app.waitUntil(() -> visibleTexts(screen).contains(screen.getString(R.string.enroute)));
        String phone = trips.fetch(booked.getTripId()).getDriverPhoneNumber();

        screen.findViewById(R.id.call_driver).performClick();
        // Robolectric records started activities instead of launching them; getNextStartedActivity
        // takes them in order, so the later call sees the SMS intent.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());

        screen.findViewById(R.id.message_driver).performClick();
        assertEquals("sms:" + phone, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void anAirportPickupInTheUsAsksToCallTheDriverOnAcceptance() {
        // Sets the device position, signs in and adds a card directly, instead of the bookNow
        // shortcut, so the trip can start at the airport the test name speaks of.
        app.givePosition(40.6413, -73.7781);
        app.signIn("ann@example.com");
        String card = trips.addCard();
        // book takes the vehicle, the timing ("immediate" with no date here), the pickup, the
        // drop-off and the card id.
        TripDetails booked = trips.book("202:Sedan", "immediate", null, trips.place(new double[]{40.6413, -73.7781}),
                trips.place(new double[]{40.7580, -73.9855}), card);
        // 16 s rather than the 31 s used for en route elsewhere: by then the test expects the
        // acceptance that brings up the dialog.
        app.server.advanceTime(16000);
        TripActivity screen = open(booked);

        app.waitUntil(() -> Dialogs.shows(screen.getString(R.string.flight_call_driver_title)));
        assertTrue(Dialogs.shows(screen.getString(R.string.call_driver_default)));
        // The positive button starts the dial intent straight away, with the phone number the
        // server holds for the driver.
        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:" + trips.fetch(booked.getTripId()).getDriverPhoneNumber(),
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void onBoardTheDriverCanNoLongerBeCalledNorTheTripCancelled() {
        TripDetails booked = trips.bookNow("ann@example.com");
        app.server.advanceTime(31000);
        // Two advances: first to en route, then the ETA in minutes plus 66 s, after which the test
        // expects passenger on board; the ETA is read between them, while the trip is en route.
        app.server.advanceTime((long) (trips.fetch(booked.getTripId()).getEta() * 60000) + 66000);
        TripActivity screen = open(booked);

        app.waitUntil(() -> visibleTexts(screen).contains(screen.getString(R.string.pob)));
        // All three actions are disabled, not hidden.
        for (int button : new int[]{R.id.call_driver, R.id.message_driver, R.id.cancel_trip}) {
            assertTrue(!screen.findViewById(button).isEnabled());
        }
        // The pickup row is hidden while the drop-off address stays on screen.
        assertEquals(View.GONE, screen.findViewById(R.id.pickup_container).getVisibility());
        assertTrue(visibleTexts(screen).contains("British Museum"));
    }

    @Test
    public void aNewDropOffIsSentToTheServer() {
        TripDetails booked = trips.bookNow("ann@example.com");
        TripActivity screen = open(booked);
        app.waitUntil(() -> visibleTexts(screen).contains("British Museum"));

        // Tapping the drop-off starts AddressActivity for a result; Robolectric only records it,
        // so the test hands back the result itself.
        screen.findViewById(R.id.tv_dropoff).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddressActivity.class.getName(), pick.intent.getComponent().getClassName());
        Location tower = trips.place(new double[]{51.5081, -0.0759});
        // The Location is cast to Parcelable so the Parcelable overload of putExtra is chosen.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("Constants.Extras.Address", (Parcelable) tower));
        View spinner = screen.findViewById(R.id.dropoff_progress_bar);
        // The spinner shows at once, before the server has answered.
        assertEquals(View.VISIBLE, spinner.getVisibility());

        // the next poll brings the server's answer to the change
        app.waitUntil(() -> spinner.getVisibility() == View.GONE);
        assertTrue(visibleTexts(screen).contains("Tower of London"));
        // The server's copy of the trip confirms the drop-off really changed.
        assertEquals("tower-of-london", trips.fetch(booked.getTripId()).getToLocation().getPlaceId());
    }

    @Test
    public void cancellingShowsTheSuppliersPolicyThenCancelsWithItsFeeAndOffersToRebook() {
        TripDetails booked = trips.bookNow("ann@example.com");
        // 16 s plus 3 minutes of server time; at this point the test expects a driver named on
        // screen and a £5.00 cancellation fee.
        app.server.advanceTime(16000 + 3 * 60000);
        TripActivity screen = open(booked);
        app.waitUntil(() -> visibleTexts(screen).contains(trips.fetch(booked.getTripId()).getDriverName()));

        screen.findViewById(R.id.cancel_trip).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cancellation_dialog).getVisibility());
        assertTrue(visibleTexts(screen).contains(screen.getString(R.string.confirm_cancellation_body, "Capital Cars")));
        // Tapping the dialog body opens the cancellation policy in its own activity, followed with
        // app.follow; its WebView content loads later, hence the wait on getLastLoadData.
        screen.findViewById(R.id.tv_body).performClick();
        CancellationPolicyActivity policy = app.follow(screen, CancellationPolicyActivity.class);
        app.waitUntil(() -> shadowOf((WebView) policy.findViewById(R.id.web_view)).getLastLoadData() != null);
        assertTrue(shadowOf((WebView) policy.findViewById(R.id.web_view)).getLastLoadData().data
                .contains("a fee of £5.00 applies"));

        // Back on the trip screen, yes sends the cancel request.
        screen.findViewById(R.id.btn_yes).performClick();
        // A successful cancel ends in the booking-failed dialog, the same dialog a trip cancelled
        // elsewhere ends in.
        app.waitUntil(() -> Dialogs.shows(screen.getString(R.string.title_booking_failed, "Capital Cars")));
        TripDetails cancelled = trips.fetch(booked.getTripId());
        assertEquals("cancelled", cancelled.getStatus());
        // After the cancel the fare holds the fee.
        assertEquals(5.0, cancelled.getFare(), 0);

        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button starts BookingActivity with the old pickup and drop-off
        // under the "user::trip::basics" key, for rebooking.
        Intent rebook = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookingActivity.class.getName(), rebook.getComponent().getClassName());
        BookingLocations locations = rebook.getParcelableExtra("user::trip::basics");
        assertEquals(booked.getFromLocation(), locations.getPickup());
        assertEquals(booked.getToLocation(), locations.getDropoff());
    }

    @Test
    public void aCancelTheServerRefusesShowsItsReasonAndStopsTheSpinner() {
        TripDetails booked = trips.bookNow("ann@example.com");
        // Opened before the clock moves, so the screen still shows a trip it lets the user cancel.
        TripActivity screen = open(booked);
        app.server.advanceTime(31000);
        TripDetails enroute = trips.fetch(booked.getTripId());
        // the passenger is on board by now, while the screen has not heard of it yet
        app.server.advanceTime((long) (enroute.getEta() * 60000) + 66000);

        screen.findViewById(R.id.cancel_trip).performClick();
        screen.findViewById(R.id.btn_yes).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cancellation_progress_bar).getVisibility());
        // The message shown is the server's reason for refusing.
        app.waitUntil(() -> Dialogs.shows("The trip can no longer be cancelled."));
        assertEquals(View.GONE, screen.findViewById(R.id.cancellation_progress_bar).getVisibility());
        // Spinner hidden and yes enabled again, so the user can try once more.
        assertTrue(screen.findViewById(R.id.btn_yes).isEnabled());
    }

    @Test
    public void aCancelThatCannotReachTheServerStopsTheSpinner() {
        TripDetails booked = trips.bookNow("ann@example.com");
        TripActivity screen = open(booked);
        // The server stops after the screen has opened, so only the cancel request fails to reach
        // it.
        app.server.stop();

        screen.findViewById(R.id.cancel_trip).performClick();
        screen.findViewById(R.id.btn_yes).performClick();
        // Here the generic error shows as text on the screen rather than as a titled dialog.
        app.waitUntil(() -> visibleTexts(screen).contains(screen.getString(R.string.base_generic_error)));
        assertEquals(View.GONE, screen.findViewById(R.id.cancellation_progress_bar).getVisibility());
        assertTrue(screen.findViewById(R.id.btn_yes).isEnabled());
    }

    @Test
    public void aCancelAfterTheSessionHasEndedSignsTheUserOut() {
        TripDetails booked = trips.bookNow("ann@example.com");
        TripActivity screen = open(booked);
        // the session ends on the server (signed out elsewhere)
        String[] ended = new String[1];
        // A dynamic proxy implements LogoutCallback without a class of its own; it records the
        // name of whichever method is called, and the test waits for onSuccess before cancelling.
        new LogoutService().logout2((LogoutService.LogoutCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LogoutService.LogoutCallback.class}, (p, m, a) -> ended[0] = m.getName()));
        app.waitUntil(() -> "onSuccess".equals(ended[0]));

        screen.findViewById(R.id.cancel_trip).performClick();
        screen.findViewById(R.id.btn_yes).performClick();
        // The cancel, sent after the session ended, leads to the auto-logged-out dialog, and its
        // spinner is hidden again.
        app.waitUntil(() -> Dialogs.shows(screen.getString(R.string.alert_auto_logged_out_title)));
        assertEquals(View.GONE, screen.findViewById(R.id.cancellation_progress_bar).getVisibility());
    }

    @Test
    public void aPollArrivingWhileACancelIsPendingLeavesTheCancelToFinish() {
        TripDetails booked = trips.bookNow("ann@example.com");
        TripActivity screen = open(booked);
        // The cancel's answer is held back 7 s while the clock moves to en route, so a poll
        // arrives before it.
        app.server.setDelay("/api/cancelConfirmedTrip", 7000);
        app.server.advanceTime(31000);

        screen.findViewById(R.id.cancel_trip).performClick();
        screen.findViewById(R.id.btn_yes).performClick();
        // The poll updates the status to en route while the cancel's spinner stays up; the cancel
        // still ends in the booking-failed dialog.
        app.waitUntil(() -> visibleTexts(screen).contains(screen.getString(R.string.enroute)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cancellation_progress_bar).getVisibility());

        app.waitUntil(() -> Dialogs.shows(screen.getString(R.string.title_booking_failed, "Capital Cars")));
    }

    @Test
    public void aNewDropOffTheServerRefusesStopsTheSpinnerAndKeepsTheOldOne() {
        TripDetails booked = trips.bookNow("ann@example.com");
        TripActivity screen = open(booked);
        app.waitUntil(() -> visibleTexts(screen).contains("British Museum"));
        // the ride has ended meanwhile, while the screen has not heard of it yet
        app.server.advanceTime(2 * 3600000);

        screen.findViewById(R.id.tv_dropoff).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(
                "Constants.Extras.Address", (Parcelable) trips.place(new double[]{51.5081, -0.0759})));
        View spinner = screen.findViewById(R.id.dropoff_progress_bar);
        // Once the refused change stops the spinner, the old drop-off still shows and the server
        // keeps its place id.
        app.waitUntil(() -> spinner.getVisibility() == View.GONE);
        assertTrue(visibleTexts(screen).contains("British Museum"));
        assertEquals("british-museum", trips.fetch(booked.getTripId()).getToLocation().getPlaceId());
    }

    @Test
    public void aTripCancelledElsewhereEndsInTheBookingFailedDialog() {
        TripDetails booked = trips.bookNow("ann@example.com");
        TripActivity screen = open(booked);
        app.waitUntil(() -> visibleTexts(screen).contains("British Museum"));

        // cancelled on another device
        new CancelUseCaseImpl().cancelTrip(booked.getTripId(), (CardsRepository.CancelUseCase.CancelCallback)
                Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{CardsRepository.CancelUseCase.CancelCallback.class}, (p, m, a) -> null));
        // The proxy callback ignores the cancel's outcome, so the screen can only learn of it
        // through its own polling.
        app.waitUntil(() -> Dialogs.shows(screen.getString(R.string.title_booking_failed, "Capital Cars")));
        assertTrue(Dialogs.shows(screen.getString(R.string.body_booking_failed)));
    }

    /**
     * Opens the screen the way the booking flow does, with the full TripDetails, and runs it
     * through Robolectric's setup lifecycle.
     */
    private TripActivity open(TripDetails trip) {
        return Robolectric.buildActivity(TripActivity.class,
                TripActivity.TripActivityBuilder.newBuilder().setTripDetails(trip).build(app.app())).setup().get();
    }

    /**
     * Reads the map held by the fragment with id fragment_map.
     */
    private static GoogleMap map(TripActivity screen) {
        return ((TripMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_map)).getMap();
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) {
        // Copies the map's markers field, so later changes the screen makes to its markers don't
        // alter the returned list.
        return new ArrayList<>((List<Marker>) field(map, "markers"));
    }

    /**
     * Finds the car by comparing each marker's icon field with a fresh descriptor for ic_pin_car,
     * so it relies on descriptors for the same resource comparing equal; fails the test when no
     * marker matches.
     */
    private static Marker carMarker(GoogleMap map) {
        for (Marker marker : markers(map)) {
            if (BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_car).equals(field(marker, "icon"))) {
                return marker;
            }
        }
        throw new AssertionError("no car on the map");
    }

    /**
     * getDeclaredField looks only at the owner's own class, not its superclasses, so a renamed or
     * inherited field fails the test with an AssertionError.
     */
    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
