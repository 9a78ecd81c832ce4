/*
 * Screen callbacks the reset presenter uses for confirmation, coded or generic errors and loading.
 */
package com.fensavio.app.presentation.authentication.reset;

interface PasswordResetView {
    void showConfirmation();

    void showError(String code, String message);

    void showGenericError();

    void hideLoading();

    void showLocationFetchError();
}
