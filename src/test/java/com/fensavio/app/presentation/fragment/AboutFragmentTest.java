/*
 * Drives the About entry of the booking screen's navigation drawer end to end under Robolectric. A
 * signed-in user opens the booking screen and picks About, and the test follows the
 * UserProfileActivity that starts. It then checks the version label and clicks each link in turn.
 * next pops the most recently recorded started-activity intent, so each click is checked against
 * its own intent. policyOpenedBy ties each legal link to the policy key that LegalInfoActivity
 * receives.
 */
package com.fensavio.app.presentation.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fensavio.app.R;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.booking.BookingScreen;
import com.fensavio.app.presentation.legal.LegalInfoActivity;
import com.fensavio.app.presentation.licence.LicenceActivity;
import com.fensavio.app.presentation.profile.UserProfileActivity;
import com.fensavio.app.testing.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * About (the booking screen's menu, About): the app's version, the licences screen and the three legal
 * pages.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void aboutFromTheMenuShowsTheVersionAndOpensLicencesAndLegalPages() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, BookingScreen.LAT, BookingScreen.LNG);

        app.pickFromDrawer(booking, R.id.navigation_about);
        // About is shown inside UserProfileActivity rather than in a screen of its own, so the
        // follow call names that class.
        UserProfileActivity about = app.follow(booking, UserProfileActivity.class);

        assertEquals("About", about.getTitle().toString());
        assertEquals("1.0 (1)", BookingScreen.text(about, R.id.version_text));
        about.findViewById(R.id.tv_open_source_licences).performClick();
        // Each getNextStartedActivity call consumes one recorded intent, so every click must be
        // read before the next click is made.
        assertEquals(LicenceActivity.class.getName(), next(about).getComponent().getClassName());
        assertEquals("legal", policyOpenedBy(about, R.id.tv_legal_info));
        assertEquals("privacy", policyOpenedBy(about, R.id.tv_privacy));
        assertEquals("promotional", policyOpenedBy(about, R.id.tv_promo_legal));
    }

    /**
     * Clicks the link, checks that the intent targets LegalInfoActivity and returns its
     * extra::policy value; for example, the legal-info link yields legal.
     */
    private static String policyOpenedBy(UserProfileActivity about, int id) {
        about.findViewById(id).performClick();
        Intent intent = next(about);
        assertEquals(LegalInfoActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("extra::policy");
    }

    private static Intent next(UserProfileActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
