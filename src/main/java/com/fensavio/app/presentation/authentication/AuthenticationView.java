/*
 * Package-private contract the log-in activity implements and AuthenticationPresenter calls only
 * while attached.
 */
package com.fensavio.app.presentation.authentication;

/**
 * Callbacks AuthenticationPresenter drives on the log-in screen.
 */
interface AuthenticationView {
    void showLoggedIn();

    void showError(String code, String message);

    void showGenericError();
}
