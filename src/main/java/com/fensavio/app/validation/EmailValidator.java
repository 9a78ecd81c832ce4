package com.fensavio.app.validation;

import android.util.Patterns;

/**
 * Valid when the value is shaped like an e-mail address.
 */
public class EmailValidator implements Validator {

    private final String email;

    public EmailValidator(String email) {
        this.email = email;
    }

    @Override
    public boolean validate() {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
