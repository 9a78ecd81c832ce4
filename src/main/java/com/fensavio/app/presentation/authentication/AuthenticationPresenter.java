/*
 * Sends log-in requests to LoginService with itself as the listener, then turns each callback into
 * a view call. A successful response is written into SessionStore in full before the view is told
 * anything, so the session survives even when no screen is attached. Refused credentials or a
 * refused account become showError with a null code and message, and transport failures become
 * showGenericError. Every view call is guarded by isViewAttached.
 */
package com.fensavio.app.presentation.authentication;

import com.fensavio.app.model.api.LoginService;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.data.domain.dto.response.LoginResponse;
import com.fensavio.app.presentation.common.BasePresenter;

/**
 * Logs in through LoginService and stores the session the way sign-up does. Results reach the view
 * only while it is attached.
 */
public class AuthenticationPresenter extends BasePresenter<AuthenticationView>
        implements LoginService.LoginListener {

    private final LoginService loginService = new LoginService();

    public AuthenticationPresenter(SessionStore sessionStore) {
        // Kept for onLoggedIn, which writes the token, e-mail address and joined value from the
        // response into it.
        this.sessionStore = sessionStore;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    public void login(String email, String password) {
        // Returns at once; the outcome arrives later through one of the listener callbacks below.
        loginService.login(email, password, this);
    }

    @Override
    public void onLoggedIn(LoginResponse loginResponse) {
        // The store is updated before the attachment check, so a log-in that completes after the
        // screen is gone still leaves the user signed in.
        sessionStore.setAuthorised(true);
        sessionStore.setSessionToken(loginResponse.getToken());
        sessionStore.setEmailAddress(loginResponse.getEmail());
        sessionStore.setJoined(loginResponse.getJoined());

        if (isViewAttached()) {
            getView().showLoggedIn();
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        if (isViewAttached()) {
            getView().showError(errorCode, errorMessage);
        }
    }

    /**
     * On this screen a 401 or 403 means the credentials or the account were refused.
     */
    @Override
    public void onUnauthorized() {
        // Nulls make the activity fall back to its generic error message, because it tests the
        // message with TextUtils.isEmpty.
        onError(null, null);
    }

    @Override
    public void onForbidden() {
        onError(null, null);
    }

    @Override
    public void onTimeout() {
        if (isViewAttached()) {
            getView().showGenericError();
        }
    }

    @Override
    public void onNetworkError() {
        if (isViewAttached()) {
            getView().showGenericError();
        }
    }

    @Override
    public void onOtherError() {
        if (isViewAttached()) {
            getView().showGenericError();
        }
    }
}
