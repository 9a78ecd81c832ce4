/*
 * Drives the password reset screen under Robolectric against the server held by the app rule. Each
 * test opens the screen through its intent builder, types an address and taps the reset button
 * inside the btn_reset_password container. It then waits for one of three outcomes: the
 * confirmation panel with the address recorded by the server, a dialog for an unknown address, or
 * the generic error with the button enabled again. The server's last reset e-mail is the shared
 * record the tests check.
 */
package com.fensavio.app.presentation.authentication.reset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.fensavio.app.R;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Dialogs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The password reset as the log-in screen opens it: the e-mail check on the button, the reset e-mail sent by the
 * backend and the confirmation, and the unknown address ("66").
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void aResetIsSentToAKnownAddressAndConfirmed() {
        app.server.addAccount("Ann", "Lee", "ann@example.com", "secret123", "GB", "7700900123");
        PasswordResetActivity reset = open();
        // The clickable button is nested inside the btn_reset_password container, so enabling is
        // checked on the inner view.
        View button = reset.findViewById(R.id.btn_reset_password).findViewById(R.id.button);
        EditText email = reset.findViewById(R.id.et_email_address);
        // The button follows the text as it is typed: "ann@example" leaves it disabled, and adding
        // ".com" enables it at once, with no waiting.
        email.setText("ann@example");
        assertFalse(button.isEnabled());
        email.setText("ann@example.com");
        assertTrue(button.isEnabled());
        reset.findViewById(R.id.btn_reset_password).performClick();

        // The panel is looked up before the tap so the wait below only polls its visibility.
        View confirmation = reset.findViewById(R.id.password_recovery_confirmation);
        app.waitUntil(() -> confirmation.getVisibility() == View.VISIBLE);
        // The server records the address it was asked to send to, which proves the request reached
        // it.
        assertEquals("ann@example.com", app.server.getLastPasswordResetEmail());
        // The confirmation's log-in button closes the reset screen and returns to whatever opened
        // it.
        reset.findViewById(R.id.btn_login).performClick();
        assertTrue(reset.isFinishing());
    }

    @Test
    public void anUnknownAddressGetsItsOwnMessage() {
        // No account is added in this test, so the address is unknown to the server.
        PasswordResetActivity reset = open();
        ((EditText) reset.findViewById(R.id.et_email_address)).setText("nobody@example.com");
        reset.findViewById(R.id.btn_reset_password).performClick();

        // The unknown address brings its own message and title, taken from resources, instead of
        // the generic error.
        app.waitUntil(() -> Dialogs.shows(reset.getString(R.string.forgot_password_email_error_message)));
        assertTrue(Dialogs.shows(reset.getString(R.string.forgot_password_email_error_title)));
        Dialogs.tap(DialogInterface.BUTTON_POSITIVE);
        // A null last e-mail shows the server sent nothing for the unknown address.
        assertNull(app.server.getLastPasswordResetEmail());
        assertEquals(View.GONE, reset.findViewById(R.id.password_recovery_confirmation).getVisibility());
        // After the dialog is closed the confirmation stays hidden and the button can be pressed
        // again.
        assertTrue(reset.findViewById(R.id.btn_reset_password).findViewById(R.id.button).isEnabled());
    }

    @Test
    public void aResetThatCannotReachTheServerLetsTheUserTryAgain() {
        PasswordResetActivity reset = open();
        // The server is stopped after the screen is up but before the tap, so only the request
        // itself fails.
        app.server.stop();
        ((EditText) reset.findViewById(R.id.et_email_address)).setText("ann@example.com");
        reset.findViewById(R.id.btn_reset_password).performClick();

        app.waitUntil(() -> AppRule.visibleTexts(reset).contains(reset.getString(R.string.base_generic_error)));
        assertTrue(reset.findViewById(R.id.btn_reset_password).findViewById(R.id.button).isEnabled());
        // isShown() is false for a hidden progress bar or a hidden parent, so the spinner is known
        // not to be on screen.
        assertFalse(reset.findViewById(R.id.btn_reset_password).findViewById(R.id.progress_bar).isShown());
    }

    private PasswordResetActivity open() {
        app.givePosition(51.5033, -0.1196);
        return Robolectric.buildActivity(PasswordResetActivity.class,
                PasswordResetActivity.IntentBuilder.newBuilder().build(app.app())).setup().get();
    }
}
