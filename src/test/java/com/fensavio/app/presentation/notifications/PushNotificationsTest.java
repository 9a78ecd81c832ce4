/*
 * Exercises push handling by calling the listener service directly. deliver wraps a data bundle in
 * a RECEIVE intent and starts GCMListenerService, and notifications reads what the shadow
 * NotificationManager holds. opened unwraps a PendingIntent to the last intent it saved. Trip
 * pushes carry push_type, trip_id, payload and an optional actions JSON, while marketing messages
 * use mp_message. Token registration is checked by draining the started-service intents for
 * GCMTokenRegistrationService and running it by hand.
 */
package com.fensavio.app.presentation.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.presentation.licence.LicenceActivity;
import com.fensavio.app.presentation.splash.SplashActivity;
import com.fensavio.app.service.GCMListenerService;
import com.fensavio.app.service.GCMTokenRegistrationService;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Trips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

/**
 * Push notifications: a signed-in screen has the Instance ID token registered, and a message delivered to
 * GCMListenerService becomes a notification through NotificationHelper, with its tap target and actions.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void aSignedInScreenHasThePushTokenFetchedAndStored() {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        app.signIn("ann@example.com");
        // the splash loads the configuration before any other screen opens
        ConfigManager.getInstance().load(Locale.getDefault().toString(), null);
        app.waitUntil(() -> ConfigManager.getInstance().getConfig() != null);

        // Starting a screen while signed in is what leads to the registration service being
        // started; LicenceActivity serves only as a plain screen.
        Robolectric.buildActivity(LicenceActivity.class).setup();
        app.idleFor(100);
        // Robolectric only records started services, so the intent is taken from the queue and run
        // by hand through handleIntent.
        Intent registration = startedService(GCMTokenRegistrationService.class);
        Robolectric.buildIntentService(GCMTokenRegistrationService.class, registration).create().handleIntent();

        String token = SessionStore.getInstance().getGcmToken();
        assertNotNull(token);
        assertFalse(token.isEmpty());
    }

    @Test
    public void eachTripPushBecomesANotificationThatOpensItsOwnTrip() {
        app.signIn("ann@example.com");

        // Each trip push produces its own notification, so two pushes for different trips must
        // yield two notifications.
        push("push-driver-arrived", "T-1", "Your driver has arrived", null);
        app.idleFor(60000); // a minute later, for another trip
        push("push-driver-en-route", "T-2", "Your driver is on the way", null);

        List<Notification> shown = notifications();
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            String text = notification.extras.getString(Notification.EXTRA_TEXT);
            Intent opens = opened(notification.contentIntent);
            assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
            assertEquals("launch::trip::activity", opens.getStringExtra("extra::launch"));
            // Each notification is matched to its trip through its text, so the order
            // getAllNotifications returns does not matter: the arrived text must open T-1 and the
            // other T-2.
            assertEquals(text.contains("arrived") ? "T-1" : "T-2", opens.getStringExtra("extra::trip::id"));
        }
    }

    @Test
    public void aPickupWarningOpensTheUpcomingTripsAndOffersToCallTheDriver() {
        app.signIn("ann@example.com");

        // The actions JSON maps a button key to a phone number, and it becomes the notification's
        // first action.
        push("push-future-trip-warn", "T-3", "Your pickup is in 30 minutes", "{\"Call\":\"+442071234567\"}");

        Notification notification = notifications().get(0);
        // A pickup warning opens the upcoming-bookings list rather than a single trip.
        assertEquals("launch::upcoming::bookings", opened(notification.contentIntent).getStringExtra("extra::launch"));
        Notification.Action call = notification.actions[0];
        assertEquals(app.app().getString(R.string.flight_call_driver_title), call.title.toString());
        Intent dial = opened(call.actionIntent);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call action dials the number from the actions JSON as a tel: URI.
        assertEquals("tel:+442071234567", dial.getData().toString());
    }

    @Test
    public void tripPushesWaitForASignedInUserWhileMarketingMessagesShowAnyway() {
        // No user is signed in, so the trip push must show nothing, while the mp_message below is
        // shown regardless.
        push("push-driver-arrived", "T-4", "Your driver has arrived", null);
        assertTrue(notifications().isEmpty());

        Bundle message = new Bundle();
        message.putString("mp_message", "Free rides this weekend");
        deliver(message);
        Notification notification = notifications().get(0);
        assertEquals("Free rides this weekend", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(), opened(notification.contentIntent).getComponent().getClassName());
    }

    /**
     * Builds the trip push bundle; actions is left out entirely when it is null.
     */
    private void push(String type, String tripId, String payload, String actions) {
        Bundle data = new Bundle();
        data.putString("push_type", type);
        data.putString("trip_id", tripId);
        data.putString("payload", payload);
        if (actions != null) {
            data.putString("actions", actions);
        }
        deliver(data);
    }

    /** Hands the message to the listener service as Play services delivers it. */
    private void deliver(Bundle data) {
        // The action and the from extra make the intent look like a Play services delivery, and
        // startCommand runs the service on this one intent.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data)
                .putExtra("from", "fensavio-local-sender");
        Robolectric.buildService(GCMListenerService.class, intent).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** The screen a tap opens (the last of the pending intent's back stack). */
    private static Intent opened(PendingIntent pendingIntent) {
        // getSavedIntents returns the whole back stack the PendingIntent was built with, and the
        // last element is the screen a tap opens.
        Intent[] intents = shadowOf(pendingIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    private Intent startedService(Class<?> service) {
        // Each getNextStartedService call removes one intent from the queue, so other services
        // found before the wanted one are skipped and lost. A null return ends the loop, and the
        // method then throws an AssertionError.
        for (Intent intent; (intent = shadowOf(app.app()).getNextStartedService()) != null; ) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }
}
