/*
 * Covers TripDetailsActivity for a trip booked for later. One test opens the screen from the
 * upcoming list, checks the shown texts and cancels the trip. Two more open it directly and make
 * the cancel fail, once by cancelling the trip beforehand and once by stopping the server. Every
 * path goes through the same cancellation dialog and its yes button. The tests check the server's
 * status, the dialogs shown, and that the spinner stops and yes is enabled again after a failure.
 */
package com.fensavio.app.presentation.details;

import static com.fensavio.app.testing.AppRule.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.fensavio.app.R;
import com.fensavio.app.model.api.CancelUseCaseImpl;
import com.fensavio.app.model.api.CardsRepository;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.bookings.BookingsActivity;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Dialogs;
import com.fensavio.app.testing.Trips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;

/** The details of a trip booked for later, opened from the upcoming list, and its cancellation. */
@RunWith(RobolectricTestRunner.class)
public class TripDetailsActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    private final Trips trips = new Trips(app);

    @Test
    public void showsTheBookingForLaterAndCancelsIt() {
        TripDetails booked = bookLater();
        BookingsActivity bookings = Robolectric.buildActivity(BookingsActivity.class, BookingsActivity.IntentBuilder
                .newBuilder().setMode("normal::mode").build(app.app())).setup().get();
        // The list fills asynchronously, so the test waits for the supplier's name before tapping
        // the card.
        app.waitUntil(() -> visibleTexts(bookings).contains("Capital Cars"));
        // Only one trip is booked, so the first upcoming card found is this trip's.
        bookings.findViewById(R.id.cv_upcoming_trip).performClick();
        TripDetailsActivity screen = app.follow(bookings, TripDetailsActivity.class);

        List<String> texts = visibleTexts(screen);
        // The texts are passed as the failure message so a miss shows everything that was visible.
        assertTrue(texts.toString(), texts.containsAll(List.of("Capital Cars", screen.getString(R.string.requested),
                booked.getFromLocation().getLongName(), booked.getToLocation().getLongName(), "Saloon",
                screen.getString(R.string.pending_from, "Capital Cars", "fixed"),
                screen.getString(R.string.booking_id_display, booked.getSupplierTripId()))));
        // The card is shown only by a text ending in those digits, so the ending is matched rather
        // than a whole string.
        assertTrue(texts.stream().anyMatch(text -> text.endsWith("4242")));

        screen.findViewById(R.id.tv_cancel_booking).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cancellation_dialog).getVisibility());
        screen.findViewById(R.id.btn_yes).performClick();
        // The dialog titled title_booking_failed with the supplier name is what appears after a
        // successful cancel; the server status check confirms that success.
        app.waitUntil(() -> Dialogs.shows(screen.getString(R.string.title_booking_failed, "Capital Cars")));
        assertEquals("cancelled", trips.fetch(booked.getTripId()).getStatus());
        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);
        // The positive button of that dialog closes the details screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCancelTheServerRefusesShowsAnErrorAndStopsTheSpinner() {
        TripDetails booked = bookLater();
        TripDetailsActivity screen = open(booked);
        // cancelled meanwhile on another device
        new CancelUseCaseImpl().cancelTrip(booked.getTripId(), (CardsRepository.CancelUseCase.CancelCallback)
                Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{CardsRepository.CancelUseCase.CancelCallback.class}, (p, m, a) -> null));
        // The test waits until the server reports the trip cancelled before trying to cancel it
        // again on screen.
        app.waitUntil(() -> "cancelled".equals(trips.fetch(booked.getTripId()).getStatus()));

        screen.findViewById(R.id.tv_cancel_booking).performClick();
        screen.findViewById(R.id.btn_yes).performClick();
        // A refused cancel shows the generic error dialog, not the snackbar text a network failure
        // gets.
        app.waitUntil(() -> Dialogs.shows(screen.getString(R.string.generic_error_message)));
        assertEquals(View.GONE, screen.findViewById(R.id.cancellation_progress_bar).getVisibility());
        // The yes button is enabled again, so the user can try once more.
        assertTrue(screen.findViewById(R.id.btn_yes).isEnabled());
    }

    @Test
    public void aCancelThatCannotReachTheServerStopsTheSpinner() {
        TripDetailsActivity screen = open(bookLater());
        // Stopping the server makes the cancel request fail to connect.
        app.server.stop();

        screen.findViewById(R.id.tv_cancel_booking).performClick();
        screen.findViewById(R.id.btn_yes).performClick();
        // A connection failure shows base_generic_error among the screen's texts, unlike the
        // refused cancel's dialog.
        app.waitUntil(() -> visibleTexts(screen).contains(screen.getString(R.string.base_generic_error)));
        assertEquals(View.GONE, screen.findViewById(R.id.cancellation_progress_bar).getVisibility());
        assertTrue(screen.findViewById(R.id.btn_yes).isEnabled());
    }

    private TripDetails bookLater() {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        app.signIn("ann@example.com");
        // The trip runs from one fixed place to another, with a fresh card added for this sign-in.
        return trips.bookLater(Trips.CAPITAL_SALOON, trips.place(Trips.KINGS_CROSS), trips.place(Trips.BRITISH_MUSEUM),
                trips.addCard());
    }

    private TripDetailsActivity open(TripDetails trip) {
        // The screen is opened directly with the trip in its intent, skipping the bookings list.
        return Robolectric.buildActivity(TripDetailsActivity.class,
                TripDetailsActivity.Builder.builder().setTrip(trip).build(app.app())).setup().get();
    }
}
