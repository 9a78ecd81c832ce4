/*
 * Signs in, opens BookingActivity at a set position and waits until the configuration and the user
 * cache are loaded. It then posts a notification so its removal can be checked. The test opens the
 * drawer, picks Profile, taps logout and confirms the dialog. Afterwards the profile screen must
 * be finishing, the session token gone, the cache and notifications empty, and a direct HTTP call
 * with the old token must get 401 from the test server.
 */
package com.fensavio.app.presentation.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.notifications.NotificationHelper;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Dialogs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sign out from the booking screen's menu (Profile, then Sign out): confirmed in a dialog, the session ended on the
 * server, the device's session and caches cleared, the notifications taken down.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void signOutEndsTheSessionOnTheServerAndClearsTheDevice() throws Exception {
        // signIn returns the session token, which is kept so the server can be asked later whether
        // it still accepts it.
        String token = app.signIn("ann@example.com");
        app.givePosition(51.5033, -0.1196);
        Location here = new Location("");
        here.setLatitude(51.5033);
        here.setLongitude(-0.1196);
        BookingActivity booking = Robolectric.buildActivity(BookingActivity.class,
                BookingActivity.IntentBuilder.create().withLocation(here).build(app.app())).setup().get();
        // The test waits until the configuration and the user cache are filled, so the emptiness
        // checks after sign-out prove something was cleared.
        app.waitUntil(() -> ConfigManager.getInstance().getConfig() != null && !UserManager.getInstance().isCacheEmpty());
        NotificationHelper.getInstance().showNotification("Your driver is on the way");
        NotificationManager notifications = (NotificationManager) app.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        DrawerLayout drawer = booking.findViewById(R.id.navigation_drawer);
        drawer.openDrawer(Gravity.START);
        // Frames are drawn so the drawer has opened before the menu item is triggered, and drawn
        // again afterwards so the navigation to the profile screen can start.
        app.drawFrames(booking, 500);
        ((NavigationView) booking.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.navigation_profile, 0);
        app.drawFrames(booking, 500);
        UserProfileActivity profile = app.follow(booking, UserProfileActivity.class);

        shadowOf(profile).clickMenuItem(R.id.logout);
        assertTrue(Dialogs.shows(profile.getString(R.string.body_dialog_signout)));
        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);

        assertTrue(profile.isFinishing());
        // The session token is cleared asynchronously, so the test waits for it rather than
        // asserting at once.
        app.waitUntil(() -> SessionStore.getInstance().getSessionToken() == null);
        assertFalse(SessionStore.getInstance().isAuthorised());
        assertTrue(UserManager.getInstance().isCacheEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // A 401 from the profile endpoint shows that the server no longer accepts the token, and
        // not only that the device has forgotten it.
        assertEquals(401, status("/api/getUserProfile", token));
    }

    /** The HTTP status the backend gives a call made with the token. */
    private int status(String path, String token) throws Exception {
        // Opens a plain connection to the test server, separate from the app's own calls, with the
        // token sent in the X-Session-Token header.
        HttpURLConnection connection = (HttpURLConnection) new URL(app.server.getBaseUrl() + path).openConnection();
        connection.setRequestProperty("X-Session-Token", token);
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
