/*
 * Starts SplashActivity with a signed-in user and a known position, lets its start checks run
 * against the test server, and reads which screens it opens from the app's record of started
 * activities. launch builds the splash from a SplashActivity.Builder intent, polls until at least
 * one start is recorded, then ends the splash's lifecycle before the next launch in the same test.
 * The permission test pauses and resumes one controller around the grant. This checks that the
 * splash keeps its views and restarts its ring animations. The Facebook test swaps the SDK's
 * static executor to capture, without running, the tasks queued during start.
 */
package com.fensavio.app.presentation.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.Animation;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.fensavio.app.R;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.bookings.BookingsActivity;
import com.fensavio.app.presentation.help.HelpActivity;
import com.fensavio.app.presentation.trip.TripActivity;
import com.fensavio.app.testing.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The splash as a notification opens it: the launch target opens on top of the booking screen once
 * the start checks are done; and the deferred app link is asked of Facebook on every start.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The ring views inside animated_rings; after the resume each must carry a grow animation that
     * has not yet ended.
     */
    private static final int[] RINGS = {R.id.ring_top_left, R.id.ring_top_left_smaller, R.id.ring_top_right,
            R.id.ring_top_right_smaller, R.id.ring_middle_left, R.id.ring_middle_left_smaller, R.id.ring_middle_right,
            R.id.ring_bottom_left, R.id.ring_bottom_right};

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void aNotificationsLaunchTargetOpensAboveTheBookingScreenAfterTheSplash() {
        app.signIn("ann@example.com");
        app.givePosition(51.5033, -0.1196);

        List<Intent> trip = launch(SplashActivity.Builder.builder().withLaunchTarget("launch::trip::activity")
                .withTripId("T-77"));
        // Index 0 is the bottom of the stack: the booking screen opens first, with the target
        // screen above it.
        assertEquals(BookingActivity.class.getName(), trip.get(0).getComponent().getClassName());
        assertEquals(TripActivity.class.getName(), trip.get(1).getComponent().getClassName());
        // The trip id from the builder reaches TripActivity under this extra key.
        assertEquals("T-77", trip.get(1).getStringExtra("com.fensavio.app.presentation.trip.tripId"));

        List<Intent> upcoming = launch(SplashActivity.Builder.builder().withLaunchTarget("launch::upcoming::bookings"));
        // For these targets only the top screen is checked, so any screens below it are not
        // asserted.
        assertEquals(BookingsActivity.class.getName(), upcoming.get(upcoming.size() - 1).getComponent().getClassName());

        List<Intent> help = launch(SplashActivity.Builder.builder().withLaunchTarget("launch::help::activity"));
        assertEquals(HelpActivity.class.getName(), help.get(help.size() - 1).getComponent().getClassName());

        // a trip target without its id opens the booking screen alone
        List<Intent> noTrip = launch(SplashActivity.Builder.builder().withLaunchTarget("launch::trip::activity"));
        // Exactly one intent: with no trip id, no TripActivity is stacked above the booking
        // screen.
        assertEquals(1, noTrip.size());
        assertEquals(BookingActivity.class.getName(), noTrip.get(0).getComponent().getClassName());
    }

    @Test
    public void theSplashAsksForTheLocationPermissionAndOnceGrantedGoesOn() {
        app.signIn("ann@example.com");
        app.givePosition(51.5033, -0.1196);
        // Both location permissions are denied, so the splash has to ask for them.
        shadowOf(app.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Polled, because the request comes only after the splash's earlier start checks have run.
        app.waitUntil(() -> shadowOf(splash.get()).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        View rings = splash.get().findViewById(R.id.animated_rings);
        // Runs 2500 ms of animation before the pause, so the rings have been playing before the
        // dialog covers the splash.
        app.drawFrames(splash.get(), 2500);

        // the system's dialog covers the splash; the user allows
        splash.pause();
        shadowOf(app.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grant is delivered directly while paused, as it would be after the system's dialog;
        // the resume follows, matching the real order.
        splash.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        splash.resume();

        // the same splash comes back, its rings growing again
        assertSame(rings, splash.get().findViewById(R.id.animated_rings));
        for (int id : RINGS) {
            Animation grow = rings.findViewById(id).getAnimation();
            assertTrue(grow != null && !grow.hasEnded());
        }
        List<Intent> started = new ArrayList<>();
        // Keeps only intents naming a component, skipping any that carry only an action, such as a
        // permission request; the first kept one must be the booking screen.
        app.waitUntil(() -> {
            for (Intent intent : app.startedActivities()) {
                if (intent.getComponent() != null) {
                    started.add(intent);
                }
            }
            return !started.isEmpty();
        });
        assertEquals(BookingActivity.class.getName(), started.get(0).getComponent().getClassName());
    }

    @Test
    public void theDeferredAppLinkIsAskedOfFacebookOnStart() {
        // The executor is static and shared by every test, so it is kept here and restored in
        // finally even if the start throws.
        Executor sdkExecutor = FacebookSdk.getExecutor();
        List<Runnable> asked = new ArrayList<>();
        // asked::add records each task without running it, so no fetch is actually made.
        FacebookSdk.setExecutor(asked::add);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // Gives the start 100 ms to queue its work on the swapped executor.
            app.idleFor(100);
        } finally {
            FacebookSdk.setExecutor(sdkExecutor);
        }
        boolean fetch = false;
        for (Runnable task : asked) {
            // Java names nested and anonymous classes after their enclosing class, so any task
            // class defined inside AppLinkData has a name starting with AppLinkData's name.
            fetch |= task.getClass().getName().startsWith(AppLinkData.class.getName());
        }
        assertTrue("no deferred app link fetch in " + asked, fetch);
    }

    /** Starts the splash with the intent and returns the screens it opens, in stack order. */
    private List<Intent> launch(SplashActivity.Builder builder) {
        // setup() carries the splash through create, start and resume with the builder's intent.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                builder.createIntent(app.app())).setup();
        List<Intent> started = new ArrayList<>();
        // The poll stops at the first read that returns anything, so started holds the intents
        // recorded up to that read.
        app.waitUntil(() -> {
            started.addAll(app.startedActivities());
            return !started.isEmpty();
        });
        // Ends this splash's lifecycle before returning, so the next launch in the same test
        // starts from a fresh activity.
        splash.pause().stop().destroy();
        return started;
    }
}
