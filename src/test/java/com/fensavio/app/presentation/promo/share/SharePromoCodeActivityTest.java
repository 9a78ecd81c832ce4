/*
 * Checks the share-your-code screen against the promotion that UserManager loads for the signed-in
 * account. Most tests go through openShare, which signs in, refreshes the user data and waits for
 * a promotion before shareScreen builds the screen directly. The first test instead opens the
 * screen from the booking screen's drawer. The code captured before the screen opens is the
 * reference for every assertion: the shown text, the clipboard, and the SMS and e-mail bodies. The
 * last test opens the screen with no promotion loaded and expects it to finish at once.
 */
package com.fensavio.app.presentation.promo.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.booking.BookingScreen;
import com.fensavio.app.testing.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing the promotion code (the booking screen's menu, the free-rides row): the account's code and its
 * value, copied to the clipboard or shared by SMS, e-mail and Facebook; a screen without a code closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePromoCodeActivityTest {

    /**
     * JUnit creates a new test instance, and so a new rule, for every test method.
     */
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void shareFromTheMenuShowsTheAccountsCodeAndValue() {
        app.signIn("ann@example.com");
        BookingActivity booking = BookingScreen.open(app, BookingScreen.LAT, BookingScreen.LNG);
        // The promotion arrives with the account details after the booking screen opens, so the
        // test polls until it is set before reading the code.
        app.waitUntil(() -> UserManager.getInstance().getPromotion() != null);
        String code = UserManager.getInstance().getPromotion().getCode();

        // For this row, pickFromDrawer is given the share container's id rather than a menu item
        // id.
        app.pickFromDrawer(booking, R.id.ll_share_container);
        SharePromoCodeActivity share = app.follow(booking, SharePromoCodeActivity.class);

        // Besides matching the screen, the code has to carry the expected three-letter prefix.
        assertTrue(code.startsWith("ANN"));
        assertEquals(code, BookingScreen.text(share, R.id.tv_code));
        // The body carries the promotion's value with the pound sign and two decimals.
        assertEquals("Give your friends £5.00 off their first ride with your code:", BookingScreen.text(share, R.id.tv_body));
    }

    @Test
    public void tappingTheCodeCopiesIt() {
        String code = openShare();
        SharePromoCodeActivity share = shareScreen();

        // Clicking the code view itself is what copies it.
        share.findViewById(R.id.tv_code).performClick();

        ClipboardManager clipboard = (ClipboardManager) app.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The first clip item holds the bare code, while the toast below wraps that code in a
        // sentence.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(code + " copied to the clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsAndEmailCarryTheCodeAndItsValue() {
        String code = openShare();
        SharePromoCodeActivity share = shareScreen();
        // The same message is expected in both the SMS body and the e-mail text.
        String message = "Use my code " + code + " to get £5.00 off your first ride.";

        share.findViewById(R.id.btn_share_sms).performClick();
        // getNextStartedActivity removes the intent it returns, so the e-mail check below reads
        // the next intent and not this SMS one again.
        Intent sms = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The smsto URI has no number, so the recipient is left open and the text travels in the
        // sms_body extra.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(message, sms.getStringExtra("sms_body"));

        // an e-mail app is installed
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        // The filter matches ACTION_SENDTO with the mailto scheme in the default category, the
        // same shape as the e-mail intent asserted below.
        mail.addDataScheme("mailto");
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        // The compose activity and its filter are registered before the click, so the e-mail
        // intent has an activity to resolve to.
        shadowOf(app.app().getPackageManager()).addActivityIfNotPresent(new ComponentName("org.mail", "org.mail.Compose"));
        shadowOf(app.app().getPackageManager()).addIntentFilterForActivity(new ComponentName("org.mail", "org.mail.Compose"), mail);
        share.findViewById(R.id.btn_share_email).performClick();
        Intent email = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        // The subject is fixed text, while EXTRA_TEXT repeats the SMS message word for word.
        assertEquals("Free ride", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(message, email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookOpensTheShareDialogWithTheLink() {
        openShare();
        // granted with the install on a device
        shadowOf(app.app()).grantPermissions(Manifest.permission.INTERNET);
        SharePromoCodeActivity share = shareScreen();

        share.findViewById(R.id.btn_share_facebook).performClick();

        // The button starts the SDK's own activity directly, so its class name is the check.
        Intent facebook = shadowOf(share).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // The share arguments travel in a bundle under the protocol key; it holds the feed action
        // and a nested params bundle with the link.
        android.os.Bundle feed = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("feed", feed.getString("action"));
        assertEquals("http://www.rideshare.example", feed.getBundle("params").getString("link"));
    }

    @Test
    public void withoutAPromotionTheScreenCloses() {
        app.signIn("ann@example.com");
        // Only a position is given here: unlike openShare, there is no refreshUserData call and no
        // wait, so no promotion is loaded when the screen opens.
        app.givePosition(BookingScreen.LAT, BookingScreen.LNG);

        SharePromoCodeActivity share = shareScreen();

        // setup has already run the create, start and resume steps, so the finishing state is
        // settled by this point.
        assertTrue(share.isFinishing());
        // The code view stays empty because nothing was bound before the screen finished.
        assertEquals("", BookingScreen.text(share, R.id.tv_code));
    }

    /** Signs in and loads the account's details, as the session does on the booking screen; returns the code. */
    private String openShare() {
        app.signIn("ann@example.com");
        app.givePosition(BookingScreen.LAT, BookingScreen.LNG);
        // refreshUserData starts the load that the booking screen's session would start, and the
        // wait below covers its asynchronous reply.
        UserManager.getInstance().refreshUserData();
        app.waitUntil(() -> UserManager.getInstance().getPromotion() != null);
        return UserManager.getInstance().getPromotion().getCode();
    }

    /** The share screen as the menu opens it. */
    private SharePromoCodeActivity shareScreen() {
        // setup runs create through resume, so the screen's check for a promotion has run by the
        // time this returns.
        return Robolectric.buildActivity(SharePromoCodeActivity.class,
                SharePromoCodeActivity.Builder.newBuilder().build(app.app())).setup().get();
    }
}
