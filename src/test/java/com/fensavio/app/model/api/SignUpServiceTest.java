/*
 * Runs SignUpService's three calls against the test server: checking that an email address is
 * free, verifying a phone by SMS code, and signing up. Phone verification is two calls on the same
 * number. Without a code the server sends one and answers unverified; with the code read back
 * through getLastSmsCode it answers verified. Sign-up is tried only after that exchange, with the
 * configuration loaded and a Stripe card token, and afterwards the address counts as taken.
 */
package com.fensavio.app.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.data.domain.dto.response.SignUpResponse;
import com.fensavio.app.model.data.domain.dto.response.VerifyPhoneResponse;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Calls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The three sign-up calls of SignUpService against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpServiceTest {

    @Rule
    public final AppRule app = new AppRule();

    private final Calls calls = new Calls();
    /**
     * One service per test; callback() makes a fresh recording callback for each call, all
     * recording into the same Calls.
     */
    private final SignUpService service = new SignUpService();

    private SignUpService.SignUpCallback callback() {
        return calls.of(SignUpService.SignUpCallback.class);
    }

    @Test
    public void verifyEmailAcceptsAFreeAddress() {
        service.verifyEmailAddress("new.rider@example.com", callback());
        assertEquals("onEmailVerified", calls.next(app));
    }

    @Test
    public void verifyEmailRefusesATakenAddressWith47() {
        // Registering the account first makes the address taken, which is refused with "47".
        app.server.addAccount("Ann", "Lee", "ann@example.com", "secret123", "GB", "7700900123");
        service.verifyEmailAddress("ann@example.com", callback());
        assertEquals("onEmailError", calls.next(app));
        assertEquals("47", calls.arg(0));
    }

    @Test
    public void verifyPhoneSendsAnSmsCodeThenAcceptsIt() {
        service.requestPhoneVerification("GB", "7700900456", null, callback());
        assertEquals("onPhoneVerified", calls.next(app));
        // The first call only sends the code, so the reply says the phone is not yet verified.
        assertFalse(calls.<VerifyPhoneResponse>arg(0).getVerified());

        service.requestPhoneVerification("GB", "7700900456", app.server.getLastSmsCode(), callback());
        assertEquals("onPhoneVerified", calls.next(app));
        assertTrue(calls.<VerifyPhoneResponse>arg(0).getVerified());
    }

    @Test
    public void verifyPhoneRefusesAWrongCode() {
        service.requestPhoneVerification("GB", "7700900456", null, callback());
        calls.next(app);
        // Picks a code that surely differs from the one sent, whichever of "0000" or another code
        // the server chose.
        String wrong = "0000".equals(app.server.getLastSmsCode()) ? "1111" : "0000";
        service.requestPhoneVerification("GB", "7700900456", wrong, callback());
        assertEquals("onPhoneError", calls.next(app));
        assertEquals("49", calls.arg(0));
    }

    @Test
    public void signUpAfterPhoneVerificationGivesASessionAndSavesTheCard() {
        // the sign-up flag goes out under a key from the configuration, loaded at the start
        ConfigManager.getInstance().load("en_GB", null);
        // load is given no listener here, so the test polls until the configuration is set.
        app.waitUntil(() -> ConfigManager.getInstance().getConfig() != null);
        service.requestPhoneVerification("GB", "7700900456", null, callback());
        // Each verification reply is drained unchecked; only the sign-up callback matters in this
        // test.
        calls.next(app);
        service.requestPhoneVerification("GB", "7700900456", app.server.getLastSmsCode(), callback());
        calls.next(app);

        String cardToken = Steps.cardToken(app, "4242424242424242").getId();

        // Passes the token's id string rather than the Token itself; the flag and the null are
        // passed as they stand.
        service.signUp2("Bea", "Ray", "bea@example.com", "secret123", "7700900456", "GB", "en_GB", true, cardToken, null,
                callback());
        assertEquals("onSignedUp", calls.next(app));
        SignUpResponse response = calls.arg(0);
        assertNotNull(response.getToken());
        assertEquals("bea@example.com", response.getEmail());
        assertEquals("4242", response.getCards().get(0).getLastFourDigits());

        // the address is taken now
        service.verifyEmailAddress("bea@example.com", callback());
        assertEquals("onEmailError", calls.next(app));
    }
}
