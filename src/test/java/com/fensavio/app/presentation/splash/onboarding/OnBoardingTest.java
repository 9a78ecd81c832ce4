/*
 * Runs first-launch onboarding inside SplashActivity, with Mixpanel tweaks set through reflection
 * on MixpanelAPI's static shared Tweaks. It then checks which pages show, how Next and Cancel end
 * the flow, and which analytics intents were sent. Analytics events are read from the extras of
 * the started services. events() both returns them and clears them, so each call sees only what
 * came after the last one. SessionStore's onboarding flag records that onboarding is done and
 * makes a later launch skip it. Because the tweaks are static and outlive each test, restoreTweaks
 * resets all three after every test.
 */
package com.fensavio.app.presentation.splash.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.presentation.splash.SplashActivity;
import com.fensavio.app.testing.AppRule;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweaks;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding on the first launch, shaped by the Mixpanel tweaks as the Mixpanel server would set
 * them: the pages in the tweak's order, Next through them and Done on the last; Cancel only when
 * allowed; shown once.
 */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {

    @Rule
    public final AppRule app = new AppRule();

    @After
    public void restoreTweaks() throws Exception {
        // Puts back the values the other tests expect, since a tweak changed in one test would
        // otherwise carry into the next.
        tweaks().set("tweak.welcomeflow.screenorder", "choice, fixed_prices, flexible_booking");
        tweaks().set("tweak.welcomeflow.allowcancel", true);
        tweaks().set("flag.welcomeflow.fornewusers", true);
    }

    @Test
    public void thePagesComeInTheTweaksOrderNextLeadsToDoneAndOnboardingIsShownOnce() throws Exception {
        // Two pages, flexible_booking first: the test expects title_c on the first page and
        // title_a on the second.
        tweaks().set("tweak.welcomeflow.screenorder", "flexible_booking, choice");
        app.givePosition(51.5033, -0.1196);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        app.waitUntil(() -> splash.findViewById(R.id.on_boarding_next) != null);

        assertEquals(splash.getString(R.string.on_boarding_title_c), title(splash));
        splash.findViewById(R.id.on_boarding_next).performClick();
        // drawFrames runs 4000 ms of animation so the page change has finished before the title is
        // read.
        app.drawFrames(splash, 4000);
        assertEquals(splash.getString(R.string.on_boarding_title_a), title(splash));
        // the second page of two is the last: Next ends onboarding
        splash.findViewById(R.id.on_boarding_next).performClick();
        app.idleFor(1000);

        assertNull(splash.findViewById(R.id.on_boarding_next));
        assertTrue(SessionStore.getInstance().isOnBoardingShown());
        // Exactly these two events, in this order; turning a page sends nothing of this kind.
        assertEquals("[Welcome Started, Welcome Completed]", events().toString());

        // the next launch goes straight to the start checks
        ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class).setup();
        // 6000 ms lets the second launch's start checks run; neither the onboarding buttons nor
        // its pager may appear.
        app.idleFor(6000);
        assertNull(again.get().findViewById(R.id.on_boarding_next));
        assertNull(again.get().findViewById(R.id.on_boarding_pager));
    }

    @Test
    public void cancelIsOfferedOnlyWhenAllowedAndEndsOnboardingFromTheShownPage() throws Exception {
        app.givePosition(51.5033, -0.1196);
        tweaks().set("tweak.welcomeflow.allowcancel", false);
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        app.waitUntil(() -> first.get().findViewById(R.id.on_boarding_next) != null);
        // INVISIBLE, not GONE, so the cancel button's space in the layout is kept when it is not
        // allowed.
        assertEquals(View.INVISIBLE, first.get().findViewById(R.id.on_boarding_cancel).getVisibility());
        first.pause().stop().destroy();
        // Destroying the splash mid-onboarding does not mark it shown, so the next launch below
        // shows it again.
        assertFalse(SessionStore.getInstance().isOnBoardingShown());
        // Called only to clear the first launch's events before the second launch.
        events();

        tweaks().set("tweak.welcomeflow.allowcancel", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        app.waitUntil(() -> splash.findViewById(R.id.on_boarding_next) != null);
        // Moves to the second page so that Cancel is sent from there.
        splash.findViewById(R.id.on_boarding_next).performClick();
        app.drawFrames(splash, 4000);
        View cancel = splash.findViewById(R.id.on_boarding_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        app.idleFor(1000);

        assertNull(splash.findViewById(R.id.on_boarding_next));
        assertTrue(SessionStore.getInstance().isOnBoardingShown());
        List<Intent> services = shadowOf(app.app()).getAllStartedServices();
        // The cancel event is the last started service; it uses the event-with-data extra key,
        // which events() does not read.
        Intent cancelled = services.get(services.size() - 1);
        assertEquals("Welcome Cancelled", cancelled.getStringExtra("mix::panel::event"));
        // The from extra names the page that was showing when Cancel was tapped, here the second
        // page's identifier.
        assertEquals(splash.getString(R.string.on_boarding_identifier_b), cancelled.getStringExtra("from"));
    }

    @Test
    public void withBothWelcomeFlagsOffOnboardingIsSkipped() throws Exception {
        // With fornewusers off, onboarding never appears, yet it is still recorded as shown and no
        // event is sent.
        tweaks().set("flag.welcomeflow.fornewusers", false);
        app.givePosition(51.5033, -0.1196);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        app.idleFor(6000);

        assertNull(splash.findViewById(R.id.on_boarding_next));
        assertTrue(SessionStore.getInstance().isOnBoardingShown());
        assertTrue(events().isEmpty());
    }

    private static String title(SplashActivity splash) {
        return ((TextView) splash.findViewById(R.id.on_boarding_title)).getText().toString();
    }

    /** The analytics events sent so far (the no-data kind), and forgets them. */
    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf(app.app()).getAllStartedServices()) {
            // Counts only the no-data key, so events sent with data, such as the cancel event, are
            // left out.
            if (intent.hasExtra("mix::panel::event::no::data")) {
                names.add(intent.getStringExtra("mix::panel::event::no::data"));
            }
        }
        shadowOf(app.app()).clearStartedServices();
        return names;
    }

    /** Mixpanel's shared tweaks, which its server sets. */
    private static Tweaks tweaks() throws Exception {
        // the splash declares them
        Class.forName(SplashActivity.class.getName());
        // sSharedTweaks is private and static: setAccessible lifts the access check, and get(null)
        // reads it with no instance.
        Field field = MixpanelAPI.class.getDeclaredField("sSharedTweaks");
        field.setAccessible(true);
        return (Tweaks) field.get(null);
    }
}
