/*
 * Checks LoginService against the test server. A registered account with the right password gets a
 * session token and its email back through onLoggedIn, and a wrong password ends in onError with
 * the server's code. Each test registers the account on the server first, since none exists
 * otherwise.
 */
package com.fensavio.app.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fensavio.app.model.data.domain.dto.response.LoginResponse;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Calls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LoginService against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

    @Rule
    public final AppRule app = new AppRule();

    private final Calls calls = new Calls();

    @Test
    public void loginWithTheRightPasswordGivesASessionToken() {
        app.server.addAccount("Ann", "Lee", "ann@example.com", "secret123", "GB", "7700900123");
        new LoginService().login("ann@example.com", "secret123", calls.of(LoginService.LoginListener.class));
        assertEquals("onLoggedIn", calls.next(app));
        LoginResponse response = calls.arg(0);
        assertNotNull(response.getToken());
        assertEquals("ann@example.com", response.getEmail());
    }

    @Test
    public void loginWithAWrongPasswordReportsTheServersError() {
        app.server.addAccount("Ann", "Lee", "ann@example.com", "secret123", "GB", "7700900123");
        new LoginService().login("ann@example.com", "wrong", calls.of(LoginService.LoginListener.class));
        assertEquals("onError", calls.next(app));
        // The server's code for the refused password comes through as a string, not a number.
        assertEquals("64", calls.arg(0));
    }
}
