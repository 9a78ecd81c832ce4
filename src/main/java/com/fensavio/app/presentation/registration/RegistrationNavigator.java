/*
 * Callbacks for confirming a step and finishing with a result intent.
 */
package com.fensavio.app.presentation.registration;

import android.content.Intent;

public interface RegistrationNavigator {

    void onConfirm();

    void finishWithResult(Intent result);
}
