/*
 * Brings SplashActivity to each of its lock screens by setting up the test server, the session and
 * shadowed device state before start. It then checks which lock shows and which intent its button
 * starts. awaitLock advances the splash's animations in 100 ms frames until the wanted lock is
 * visible and not faded out. It then draws 400 ms more and requires every other lock to be hidden,
 * so a lock still fading out fails the check. lastStarted and awaitStart read the app's record of
 * started activities. An empty record after a long idle shows that the start stopped at the lock.
 */
package com.fensavio.app.presentation.splash.view.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.network.ApiConstants;
import com.fensavio.app.presentation.authentication.AuthenticationActivity;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.registration.RegistrationActivity;
import com.fensavio.app.presentation.splash.SplashActivity;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Dialogs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The splash's lock screens, each brought on by what the device or the backend says, and what their
 * buttons do.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void noNetworkShowsTheNetworkLockWhichOpensTheSettings() {
        app.signIn("ann@example.com");
        app.givePosition(51.5033, -0.1196);
        // the backend out of reach
        app.server.stop();
        SplashActivity splash = start();
        awaitLock(splash, R.id.network_lock);

        splash.findViewById(R.id.tv_enable_network).performClick();
        // The network lock's button opens the general settings screen, not a narrower network one.
        assertEquals(Settings.ACTION_SETTINGS, lastStarted().getAction());
    }

    @Test
    public void aForcedUpdateOffersNoSkipAndUpdateOpensTheStore() {
        // With these two values the lock is a forced update; the optional-update test below
        // differs only in the first value.
        app.server.setVersions("2", "2");
        app.signIn("ann@example.com");
        app.givePosition(51.5033, -0.1196);
        SplashActivity splash = start();
        awaitLock(splash, R.id.version_lock);
        assertEquals(View.GONE, splash.findViewById(R.id.tv_skip_update).getVisibility());

        splash.findViewById(R.id.tv_update).performClick();
        Intent store = lastStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.fensavio.app", store.getDataString());
        // After five seconds idle no further screen has started: with a forced update the start
        // does not go on past the lock.
        app.idleFor(5000);
        assertTrue(app.startedActivities().isEmpty());
    }

    @Test
    public void anOptionalUpdateCanBeSkippedAndTheStartGoesOn() {
        app.server.setVersions("1", "2");
        app.signIn("ann@example.com");
        app.givePosition(51.5033, -0.1196);
        SplashActivity splash = start();
        awaitLock(splash, R.id.version_lock);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_skip_update).getVisibility());

        splash.findViewById(R.id.tv_skip_update).performClick();
        // Skipping lets the start checks finish, ending with the booking screen on top.
        assertEquals(BookingActivity.class.getName(), awaitStart().getComponent().getClassName());
    }

    @Test
    public void theInviteLockLeadsToSignUpOrToTheLogInAfterWhichTheStartGoesOn() {
        // The invitation lock shows because invitations are required and no one is signed in; the
        // account exists so the log-in below succeeds.
        app.server.setInvitationRequired(true);
        app.server.addAccount("Ann", "Lee", "ann@example.com", "secret123", "GB", "7700900123");
        // Marking onboarding as shown sends the splash straight to its start checks.
        SessionStore.getInstance().setOnBoardingShown(true);
        app.givePosition(51.5033, -0.1196);
        SplashActivity splash = start();
        awaitLock(splash, R.id.invitation_lock);

        splash.findViewById(R.id.tv_create_account).performClick();
        Intent signUp = lastStarted();
        assertEquals(RegistrationActivity.class.getName(), signUp.getComponent().getClassName());
        // The registration screen gets the invitation flag set and some registration type.
        assertTrue(signUp.getBooleanExtra("is::invitation::registration", false));
        assertNotNull(signUp.getSerializableExtra("registration::type"));

        splash.findViewById(R.id.tv_login).performClick();
        Intent logIn = lastStarted();
        assertEquals(AuthenticationActivity.class.getName(), logIn.getComponent().getClassName());
        // The log-in screen is built from the very intent the lock started, so it sees the same
        // extras.
        AuthenticationActivity login = Robolectric.buildActivity(AuthenticationActivity.class, logIn).setup().get();
        ((EditText) login.findViewById(R.id.et_email_address)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret123");
        login.findViewById(R.id.btn_login).performClick();
        // A successful log-in finishes the log-in screen, which is the signal to go on.
        app.waitUntil(login::isFinishing);

        // the log-in screen starts the splash again, which now hands over to the booking screen
        Intent restart = lastStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // A fresh splash built from the restart intent now passes the invitation check, because
        // the user is signed in.
        Robolectric.buildActivity(SplashActivity.class, restart).setup();
        assertEquals(BookingActivity.class.getName(), awaitStart().getComponent().getClassName());
    }

    @Test
    public void aServerFailureShowsTheGenericLockAndTheStartStops() {
        app.signIn("ann@example.com");
        app.givePosition(51.5033, -0.1196);
        // Points the API at a path under the test server, so the calls reach the server and fail
        // there rather than failing to connect as in the network test.
        ApiConstants.baseUrl = app.server.getBaseUrl() + "/gone";
        SplashActivity splash = start();
        awaitLock(splash, R.id.generic_lock);
        // Twelve seconds idle with nothing started shows the start stops at the generic lock
        // instead of retrying into another screen.
        app.idleFor(12000);
        assertTrue(app.startedActivities().isEmpty());
    }

    @Test
    public void withLocationServicesOffTheLocationLockOpensTheLocationSettings() {
        app.signIn("ann@example.com");
        app.givePosition(51.5033, -0.1196);
        LocationManager manager = (LocationManager) app.app().getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and the network provider off, location services count as off even
        // though a position was given.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SplashActivity splash = start();
        awaitLock(splash, R.id.location_lock);

        splash.findViewById(R.id.tv_enable_location_services).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, lastStarted().getAction());
    }

    @Test
    public void onceThePermissionIsRefusedInTheAppsPromptTheLocationLockOpensTheAppSettings() {
        app.signIn("ann@example.com");
        // With the rationale flag set, the splash first shows its own explanation dialog; the
        // negative button below refuses it.
        shadowOf(app.app().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        SplashActivity splash = start();
        app.waitUntil(() -> Dialogs.shows(splash.getString(R.string.location_permission_msg)));
        Dialogs.tap(DialogInterface.BUTTON_NEGATIVE);
        awaitLock(splash, R.id.location_lock);

        splash.findViewById(R.id.tv_enable_location_services).performClick();
        Intent settings = lastStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The app-details settings screen is opened for this app's own package, where the
        // permission can be changed by hand.
        assertEquals("package:" + app.app().getPackageName(), settings.getDataString());
    }

    @Test
    public void loggingInWithoutThePermissionShowsTheLocationLockWhichAsksForIt() {
        app.server.setInvitationRequired(true);
        SessionStore.getInstance().setOnBoardingShown(true);
        SplashActivity splash = start();
        awaitLock(splash, R.id.invitation_lock);
        // Logging in without the location permission brings up the location lock in place of the
        // log-in screen.
        splash.findViewById(R.id.tv_login).performClick();
        awaitLock(splash, R.id.location_lock);

        ShadowActivity.PermissionsRequest before = shadowOf(splash).getLastRequestedPermission();
        splash.findViewById(R.id.tv_enable_location_services).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // A new request object shows the button asked again rather than reusing the earlier
        // request.
        assertNotSame(before, asked);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // the log-in screen is not opened without the permission
        for (Intent started : app.startedActivities()) {
            // Every started intent is a permission request, so no screen, and in particular no
            // log-in screen, was opened.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
    }

    private SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Runs the splash (a frame at a time, as the locks fade in and out) until the lock alone shows. */
    private void awaitLock(Activity splash, int lockId) {
        // The lock view is fetched once; the locks stay in the layout and only their visibility
        // and animation change.
        View lock = splash.findViewById(lockId);
        app.waitUntil(() -> {
            // Drawing inside the poll advances the fade animations between checks, which the
            // splash needs in order to reach the lock.
            app.drawFrames(splash, 100);
            return showing(lock);
        });
        // 400 ms more so that any other lock's fade-out can end before they are all checked.
        app.drawFrames(splash, 400);
        for (int id : new int[]{R.id.network_lock, R.id.location_lock, R.id.invitation_lock, R.id.version_lock,
                R.id.generic_lock}) {
            // Only the wanted lock may be showing; every other lock must be hidden or faded out.
            assertFalse(id != lockId && showing(splash.findViewById(id)));
        }
    }

    /** Visible, and not faded out (a fade-out keeps its end). */
    private static boolean showing(View lock) {
        // Visibility alone is not enough, because a faded-out lock stays VISIBLE; an ended
        // animation that keeps its end state is taken as faded out.
        Animation animation = lock.getAnimation();
        return lock.getVisibility() == View.VISIBLE
                && !(animation != null && animation.hasEnded() && animation.getFillAfter());
    }

    private Intent lastStarted() {
        List<Intent> started = app.startedActivities();
        // Fails with a message, rather than an index error, when nothing was started.
        assertFalse("nothing was started", started.isEmpty());
        return started.get(started.size() - 1);
    }

    /** Waits for the splash to open the next screen, and returns the top one. */
    private Intent awaitStart() {
        List<Intent> started = new ArrayList<>();
        // Polls until something has started; the last intent in the list is the screen on top.
        app.waitUntil(() -> {
            started.addAll(app.startedActivities());
            return !started.isEmpty();
        });
        return started.get(started.size() - 1);
    }
}
