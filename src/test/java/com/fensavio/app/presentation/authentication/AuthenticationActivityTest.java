/*
 * Drives the log-in screen under Robolectric against the server held by the app rule. Each test
 * registers any account it needs on that server, opens the screen through its intent builder with
 * invite-only off, fills both fields and taps the button. It then waits on the rule for the
 * asynchronous outcome. Success is read from the SessionStore singleton and ApiConstants, failures
 * from dialogs, the button's state and visible texts, and the reset link from the activities the
 * rule records as started.
 */
package com.fensavio.app.presentation.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.network.ApiConstants;
import com.fensavio.app.presentation.authentication.reset.PasswordResetActivity;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Dialogs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The log-in screen as the booking screen's menu opens it: e-mail and password against the backend, its error
 * cases, and the way to the password reset.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void logInStoresTheSessionAndCloses() {
        // The account must exist on the server before the tap, because the credentials are checked
        // there; the same address and password are typed below.
        app.server.addAccount("Ann", "Lee", "ann@example.com", "secret123", "GB", "7700900123");
        AuthenticationActivity login = open();
        logIn(login, "ann@example.com", "secret123");

        // The log-in answers asynchronously, so the session is read only once the screen has
        // started finishing; reading it earlier could still find no session.
        app.waitUntil(login::isFinishing);
        assertTrue(SessionStore.getInstance().isAuthorised());
        assertFalse(TextUtils.isEmpty(SessionStore.getInstance().getSessionToken()));
        // The token kept in the store and the one the network layer sends must be the same string,
        // not merely both present.
        assertEquals(SessionStore.getInstance().getSessionToken(), ApiConstants.sessionToken);
        // not from the invite lock: nothing else opens
        assertTrue(app.startedActivities().isEmpty());
    }

    @Test
    public void aRefusedLogInShowsTheServersMessageAndNoNetworkTheGenericOne() {
        app.server.addAccount("Ann", "Lee", "ann@example.com", "secret123", "GB", "7700900123");
        AuthenticationActivity login = open();
        logIn(login, "ann@example.com", "wrong-one");
        // The dialog text is the server's refusal message, matched exactly; the screen adds no
        // wording of its own.
        app.waitUntil(() -> Dialogs.shows("The e-mail address or password is incorrect."));
        // the button can be pressed again
        assertEquals(View.INVISIBLE, login.findViewById(R.id.btn_login).findViewById(R.id.progress_bar).getVisibility());
        assertTrue(login.findViewById(R.id.btn_login).findViewById(R.id.button).isEnabled());
        assertFalse(login.isFinishing());
        assertFalse(SessionStore.getInstance().isAuthorised());
        // The refusal dialog is closed here so that it is no longer showing while the offline half
        // of the test runs.
        Dialogs.tap(android.content.DialogInterface.BUTTON_POSITIVE);

        // the backend out of reach
        app.server.stop();
        // A fresh screen is opened after the server is stopped, so this attempt cannot reach it.
        AuthenticationActivity offline = open();
        logIn(offline, "ann@example.com", "secret123");
        // Without a network answer the screen shows the generic error as on-screen text rather
        // than the server's message.
        app.waitUntil(() -> AppRule.visibleTexts(offline).contains(offline.getString(R.string.base_generic_error)));
        assertFalse(SessionStore.getInstance().isAuthorised());
    }

    @Test
    public void forgotPasswordOpensThePasswordReset() {
        AuthenticationActivity login = open();
        login.findViewById(R.id.tv_forgot_password).performClick();
        // get(0) assumes the tap started exactly one activity, the reset screen.
        Intent reset = app.startedActivities().get(0);
        assertEquals(PasswordResetActivity.class.getName(), reset.getComponent().getClassName());
    }

    private AuthenticationActivity open() {
        app.givePosition(51.5033, -0.1196);
        Intent intent = AuthenticationActivity.AuthenticationIntentBuilder.newBuilder().setInviteOnly(false)
                .build(app.app());
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
    }

    /**
     * Only fills the fields and taps; it does not wait, so every caller waits on the rule for the
     * result.
     */
    private static void logIn(AuthenticationActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_email_address)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }
}
