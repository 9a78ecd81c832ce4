/*
 * Runs the launch end to end on the main looper. It places the device, starts SplashActivity and
 * clicks the onboarding next button until that view disappears. Then it waits for the activity the
 * app tries to start next. That next screen is created by the test from the recorded intent,
 * because Robolectric records started activities instead of launching them.
 */
package com.fensavio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.splash.SplashActivity;
import com.fensavio.app.testing.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the backend stand-in on a loopback port, a device position, and the launcher activity under
 * Robolectric, the app's host here. Prints what each screen shows as it goes: from a fresh install the
 * onboarding pager, then (onboarding done, config loaded, location on) the booking screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void launcherShowsOnboardingThenReachesTheBookingScreen() {
        // The position is given before launch, so it is already there when the launch needs
        // location.
        app.givePosition(51.5033, -0.1196);
        Activity top = show(Robolectric.buildActivity(SplashActivity.class).setup().get());

        // The onboarding pager may appear only after asynchronous start-up work, so the test waits
        // for its button rather than clicking at once.
        app.waitUntil(() -> top.findViewById(R.id.on_boarding_next) != null);
        show(top);
        while (top.findViewById(R.id.on_boarding_next) != null) {
            top.findViewById(R.id.on_boarding_next).performClick();
            // Each click is followed by a second of idle time so the page change and any follow-up
            // work finish before the button is looked up again.
            app.idleFor(1000);
        }
        show(top);

        Intent next = waitForNextScreen();
        Activity booking = show(Robolectric.buildActivity(BookingActivity.class, next).setup().get());
        assertEquals(BookingActivity.class, booking.getClass());
    }

    private Intent waitForNextScreen() {
        // A one-element array so the lambda can store the intent it finds.
        Intent[] last = new Intent[1];
        app.waitUntil(() -> {
            app.idleFor(500);
            // Drains every recorded start and keeps the last one, so intermediate screens opened
            // on the way are skipped.
            for (Intent intent; (intent = shadowOf(app.app()).getNextStartedActivity()) != null; ) {
                last[0] = intent;
            }
            return last[0] != null;
        });
        return last[0];
    }

    private static Activity show(Activity activity) {
        // Printing is the only output besides the final assertion.
        System.out.println("[" + activity.getClass().getSimpleName() + "] " + AppRule.visibleTexts(activity));
        return activity;
    }
}
