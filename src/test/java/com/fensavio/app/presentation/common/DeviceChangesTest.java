/*
 * Drives system-level changes and checks that the screen in front reacts. Location is switched off
 * and on through LocationManager's shadow. The network is dropped and restored through
 * ConnectivityManager's shadow, followed by a connectivity broadcast. Each test signs in, builds a
 * screen, lets it idle, then makes a change and waits for a snackbar text to appear or disappear.
 * Waiting is needed because the broadcasts reach the screen asynchronously.
 */
package com.fensavio.app.presentation.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.fensavio.app.R;
import com.fensavio.app.presentation.bookings.BookingsActivity;
import com.fensavio.app.presentation.licence.LicenceActivity;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Trips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Location services switched off and on, and the device going offline and online, reach the screen in front:
 * BaseActivity relays the system's broadcasts through LocationProviderReceiver and its connectivity receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceChangesTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void locationSwitchedOffAsksForTheSettingsUntilItIsBackOn() {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        app.signIn("ann@example.com");
        Activity screen = Robolectric.buildActivity(BookingsActivity.class,
                BookingsActivity.IntentBuilder.newBuilder().setMode("normal::mode").build(app.app())).setup().get();
        String noLocation = screen.getString(R.string.body_no_location);
        // The idle lets startup work and first broadcasts settle, so the change below is what the
        // screen reacts to.
        app.idleFor(500);

        location(false);
        // visibleTexts collects the texts on screen; the no-location snackbar must appear once
        // both providers are off.
        app.waitUntil(() -> AppRule.visibleTexts(screen).contains(noLocation));
        screen.findViewById(R.id.snackbar_action).performClick();
        // The snackbar's action must start the system's location-source settings, read from the
        // started-activity queue.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        location(true);
        // Turning the providers back on must clear the snackbar without any tap.
        app.waitUntil(() -> !AppRule.visibleTexts(screen).contains(noLocation));
    }

    @Test
    public void goingOfflineShowsTheNoNetworkSnackbarUntilTheDeviceIsBackOnline() {
        app.givePosition(Trips.KINGS_CROSS[0], Trips.KINGS_CROSS[1]);
        app.signIn("ann@example.com");
        // LicenceActivity serves as a plain screen on which to watch the shared BaseActivity
        // behaviour.
        Activity screen = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        String noNetwork = screen.getString(R.string.body_no_network);
        app.idleFor(500);

        network(false);
        app.waitUntil(() -> AppRule.visibleTexts(screen).contains(noNetwork));

        network(true);
        app.waitUntil(() -> !AppRule.visibleTexts(screen).contains(noNetwork));
    }

    /** Switches both location providers as the system settings do; the system then tells the apps. */
    private void location(boolean on) {
        LocationManager manager = (LocationManager) app.app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are set, so neither GPS nor network location is left enabled when
        // switching off.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** The device loses or regains its network; the system then tells the apps. */
    private void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline; online is a connected Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Setting the active network only changes what a query returns, so the broadcast is sent
        // here for the screen's receiver to hear.
        app.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
