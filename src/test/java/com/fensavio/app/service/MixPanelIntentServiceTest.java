/*
 * Checks the analytics path end to end. A screen action starts MixPanelIntentService; the test
 * takes that started intent off the application's queue and runs the service on it directly. It
 * then polls Mixpanel's on-device SQLite queue until the stored event or people update appears.
 * Waits go through the rule's looper pumping, since the rows appear only once Mixpanel has written
 * them.
 */
package com.fensavio.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fensavio.app.R;
import com.fensavio.app.model.analytics.MarketingTracker;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.help.HelpActivity;
import com.fensavio.app.presentation.licence.LicenceActivity;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Trips;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Analytics: the screens' events go to MixPanelIntentService (built by MixPanelIntentFactory), which hands
 * Mixpanel the user's super properties, the people profile and the tracked event; Mixpanel keeps them in its
 * queue on the device until it sends them. A ride also goes to the marketing tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class MixPanelIntentServiceTest {

    /**
     * A fresh rule per test, so each test starts with its own account, server and cleared
     * singletons.
     */
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void aTapOnAScreenIsTrackedWithTheUsersSuperProperties() throws JSONException {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        app.signIn("ann@example.com");
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // the session has loaded the profile
        app.waitUntil(() -> UserManager.getInstance().getUserDetails() != null);

        help.findViewById(R.id.show_help_web_view).performClick();
        // Robolectric records a started service without running it, so the test runs the service
        // on the captured intent itself.
        run(analyticsEvent());

        JSONObject event = waitForEvent("tap faq support");
        JSONObject properties = event.getJSONObject("properties");
        // These super properties come from the signed-in account's profile on the server.
        assertEquals("Ann", properties.getString("$first_name"));
        assertEquals("ann@example.com", properties.getString("$email"));
        assertEquals("no", properties.getString("User account blocked"));
    }

    @Test
    public void anAcceptedTripIsTrackedAsARideForMixpanelAndTheMarketingTracker() throws JSONException {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        TripDetails trip = new Trips(app).bookNow("ann@example.com");
        // The server's clock is moved on 20000 ms before the licence screen is opened.
        app.server.advanceTime(20000);
        Robolectric.buildActivity(LicenceActivity.class).setup();

        // A one-element array lets the lambda keep a found intent between polls; analyticsEvent()
        // consumes the queue, so a found intent must not be fetched again.
        Intent[] event = new Intent[1];
        app.waitUntil(() -> {
            if (event[0] == null) {
                event[0] = analyticsEvent();
            }
            // the screen has the configuration by then, whose Google id names the people profile
            return event[0] != null && ConfigManager.getInstance().getConfig() != null;
        });
        // Run only after the configuration is present, since its Google id names the people
        // profile.
        run(event[0]);

        JSONObject ride = waitForEvent("Ride").getJSONObject("properties");
        assertEquals(trip.getTripId(), ride.getString("trip id"));
        assertEquals(trip.getVehicleType(), ride.getString("vehicle type"));
        // the people profile (identified by the configuration's Google id) counts the ride
        app.waitUntil(() -> {
            for (JSONObject update : mixpanel("people")) {
                // Every people update is checked for the configuration's sender id, not only the
                // one that counts the ride.
                assertEquals("fensavio-local-sender", update.getString("$distinct_id"));
                if (update.has("$add") && update.getJSONObject("$add").has("Number of rides completed")) {
                    return true;
                }
            }
            return false;
        });
        // The marketing tracker's newest event must be this trip's ride.
        String last = MarketingTracker.getEvents().get(MarketingTracker.getEvents().size() - 1);
        assertTrue(last, last.startsWith("Ride [" + trip.getTripId() + ", "));
    }

    /** The next event a screen handed to the analytics service, or null. */
    private Intent analyticsEvent() {
        // Consumes the started services; ones for other services are dropped.
        for (Intent intent; (intent = shadowOf(app.app()).getNextStartedService()) != null; ) {
            if (MixPanelIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static void run(Intent intent) {
        // create() followed by handleIntent() runs the service's work synchronously on this
        // thread.
        Robolectric.buildIntentService(MixPanelIntentService.class, intent).create().handleIntent();
    }

    private JSONObject waitForEvent(String name) {
        JSONObject[] found = new JSONObject[1];
        // Rows come oldest first, so when several events share the name the newest one is kept.
        app.waitUntil(() -> {
            for (JSONObject event : mixpanel("events")) {
                if (name.equals(event.getString("event"))) {
                    found[0] = event;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** What Mixpanel holds in its queue on the device (its database), oldest first. */
    private List<JSONObject> mixpanel(String table) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        // Mixpanel's database file; nothing is read until it exists.
        File file = app.app().getDatabasePath("mixpanel");
        if (file.exists()) {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // The table name is concatenated into the query; only "events" and "people" are
            // passed.
            try (Cursor cursor = database.rawQuery("SELECT data FROM " + table + " ORDER BY _id", null)) {
                while (cursor.moveToNext()) {
                    rows.add(new JSONObject(cursor.getString(0)));
                }
            } catch (android.database.sqlite.SQLiteException noTableYet) {
                // Mixpanel creates its tables on first use
            } finally {
                // Closed even when the table is missing, so the next poll can open the file again.
                database.close();
            }
        }
        return rows;
    }
}
