/*
 * Operations of the card registration screen: setting a result and closing, showing errors and
 * prompts, tracking the card type, validating and submitting card fields, and taking a tip code.
 */
package com.fensavio.app.presentation.wallet.register;

import android.content.Intent;

public interface RegisterCardScreen {
    void setActivityResult(int resultCode, Intent data);

    void refreshActions();

    void showGenericError(String error);

    void showPermissionDialog(int title, int message);

    void showMessage(int message);

    void selectCardType(String creditCard);

    boolean isSameCardType(String cardType);

    boolean validateCard(String number, String expMonth, String expYear, String cvc);

    void showSearching();

    void submitCard(String number, String expMonth, String expYear, String cvc);

    /**
     * RegisterCardActivity turns the code into text and saves it as the tip.
     */
    void onCodeChanged(Integer code);
}
