package com.fensavio.app.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensavio.app.model.bootstrap.SessionManager;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.bootstrap.SupplierManager;
import com.fensavio.app.network.ApiConstants;
import com.fensavio.app.service.SessionService;
import com.fensavio.app.util.DelayedTrigger;
import com.fensavio.backend.BackendServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

/**
 * Runs a test against the backend stand-in: starts it on a free loopback port, points the app's base URLs (and
 * Stripe's) at it, forgets the app's singletons between tests, and drives the main looper while the app waits
 * for replies.
 */
public class AppRule extends ExternalResource {

    private static final String[] SINGLETONS = {
            "com.fensavio.app.network.ApiClient",
            "com.fensavio.app.model.bootstrap.ConfigManager",
            "com.fensavio.app.model.bootstrap.SessionManager",
            "com.fensavio.app.model.bootstrap.SessionStore",
            "com.fensavio.app.model.bootstrap.UserManager",
            "com.fensavio.app.model.bootstrap.SupplierManager",
            "com.fensavio.app.model.bootstrap.RecentLocations",
            "com.fensavio.app.model.bootstrap.IssuesCache",
            "com.fensavio.app.presentation.notifications.NotificationHelper",
            "com.fensavio.app.presentation.notifications.NotificationIdStore",
            "com.fensavio.app.util.LocationProvider",
            "com.fensavio.app.util.DialogManager",
    };

    public final BackendServer server = new BackendServer();

    @Override
    protected void before() throws Throwable {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // the screens of an earlier test would otherwise still hear this test's local broadcasts
        Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // FensavioApplication.onCreate initialised the store before it was forgotten above: again, as it does
        com.fensavio.app.presentation.notifications.NotificationIdStore.getInstance().initialise();
        server.start(0);
        ApiConstants.baseUrl = server.getBaseUrl();
        ApiConstants.googleBaseUrl = server.getBaseUrl();
        ApiConstants.sessionToken = null;
        ApiConstants.authToken = null;
        com.stripe.Stripe.overrideApiBase(server.getBaseUrl());
        // the support SDK starts as on a fresh install: not set up, no identity
        com.zendesk.sdk.network.impl.ZendeskConfig.INSTANCE.init(app(), null, null, null);
        com.zendesk.sdk.network.impl.ZendeskConfig.INSTANCE.setIdentity(null);
        // Facebook's servers are not reached from here: the SDK's background work (its Graph requests) runs nowhere
        com.facebook.FacebookSdk.setExecutor(task -> { });
        // Android creates the manifest's providers at start (the Facebook SDK initialises itself in its
        // provider); Robolectric doesn't
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "com.fensavio.app.FacebookInitProvider");
        // the host binds the session service for the screens, as Android does
        SessionService service = Robolectric.buildService(SessionService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SessionService.class),
                service.onBind(new Intent(app(), SessionService.class)));
    }

    @Override
    protected void after() {
        stopSessionPolling();
        server.stop();
    }

    /** The session and the supplier search poll on wall-clock timers, which must not fire into the next test. */
    private static void stopSessionPolling() {
        try {
            for (Class<?> owner : new Class<?>[]{SessionManager.class, SupplierManager.class}) {
                Field instance = owner.getDeclaredField("instance");
                instance.setAccessible(true);
                Object manager = instance.get(null);
                if (manager != null) {
                    Field poller = owner.getDeclaredField("poller");
                    poller.setAccessible(true);
                    Field timer = DelayedTrigger.class.getDeclaredField("timer");
                    timer.setAccessible(true);
                    // suspended, a reply still on its way schedules no further poll
                    ((DelayedTrigger) poller.get(manager)).setSuspended(true);
                    ((Timer) timer.get(poller.get(manager))).cancel();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, its clock moving on 50 ms a turn, until the condition holds (replies arrive on other
     * threads), or fails.
     */
    public void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                idleFor(50);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the given real time, so that replies on their way from other threads arrive. */
    public void runFor(long realMs) {
        long end = System.currentTimeMillis() + realMs;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Lets the app's own clock move on (delayed posts, polling). */
    public void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Grants the location permissions and gives the device a position. */
    public void givePosition(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** An account on the backend, signed in on the device as the log-in screen stores it. */
    public String signIn(String email) {
        String token = server.addAccount("Ann", "Lee", email, "secret123", "GB", "7700900123");
        SessionStore store = SessionStore.getInstance();
        store.setAuthorised(true);
        store.setSessionToken(token);
        store.setEmailAddress(email);
        store.setOnBoardingShown(true);
        return token;
    }

    /** Opens the screen that the given activity started last. */
    public <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
        return controller.setup().get();
    }

    /**
     * Moves the app's clock on a frame (16 ms) at a time and draws the activity's window each frame, as the
     * display does, so that animations which advance while drawing (a drawer sliding) run.
     */
    public void drawFrames(Activity activity, long ms) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            idleFor(16);
            decor.draw(canvas);
        }
    }

    /**
     * Opens the screen's navigation drawer with the toolbar's menu button, taps the drawer's entry (a menu item
     * id of its NavigationView, or a view in the drawer) and lets the drawer close, which is when the screen
     * acts on the entry.
     */
    public void pickFromDrawer(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        drawFrames(activity, 500);
        View view = activity.findViewById(id);
        if (view != null) {
            view.performClick();
        } else {
            ((NavigationView) activity.findViewById(com.fensavio.app.R.id.navigation_view)).getMenu()
                    .performIdentifierAction(id, 0);
        }
        drawFrames(activity, 500);
    }

    /** Every activity started since the last call (or since a follow), oldest first. */
    public List<Intent> startedActivities() {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            intents.add(0, intent);
        }
        return intents;
    }

    /** The texts a person sees on the screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
