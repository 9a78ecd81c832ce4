/*
 * Checks that the Feedback drawer entry sends an e-mail through a chooser intent. The e-mail's
 * body carries the app version and the account's e-mail, phone and country. Those details arrive
 * from the server asynchronously, so the test keeps clicking send inside waitUntil and keeps the
 * last intent. It asserts on the intent only once the body holds the account section.
 */
package com.fensavio.app.presentation.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fensavio.app.R;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.booking.BookingScreen;
import com.fensavio.app.presentation.profile.UserProfileActivity;
import com.fensavio.app.testing.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Feedback (the booking screen's menu, Feedback): the send button opens an e-mail chooser whose message
 * carries the account's details, loaded from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void feedbackFromTheMenuSendsAnEmailWithTheAccountsDetails() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, BookingScreen.LAT, BookingScreen.LNG);

        app.pickFromDrawer(booking, R.id.navigation_feedback);
        UserProfileActivity feedback = app.follow(booking, UserProfileActivity.class);
        assertEquals("Feedback", feedback.getTitle().toString());
        // the body is filled in once the account's details arrive; until then the button sends it blank
        Intent[] sent = new Intent[1];
        app.waitUntil(() -> {
            feedback.findViewById(R.id.btn_send_feedback).performClick();
            sent[0] = shadowOf(feedback).getNextStartedActivity();
            // The chooser wraps the real e-mail intent under EXTRA_INTENT. The wait ends once that
            // intent's text contains the Email: label, which means the details have been filled
            // in.
            return ((Intent) sent[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                    .contains("Email:");
        });

        Intent chooser = sent[0];
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send e-mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"feedbackandroid@ridewell.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body must begin with exactly four line breaks before the version and account lines.
        // Each assertTrue passes the body as its message, so a failure prints the whole text.
        assertTrue(body, body.startsWith("\n\n\n\n"));
        assertTrue(body, body.contains("Application: Ridewell v1.0 (1)"));
        assertTrue(body, body.contains("Email: ann@example.com\nPhone: 7700900123\nCountry: GB"));
    }
}
