/*
 * Delegates entirely to PhoneNumberUtils.isGlobalPhoneNumber, so any check of length or country
 * code is left to that method.
 */
package com.fensavio.app.validation;

import android.telephony.PhoneNumberUtils;

/**
 * Valid when the value is a dialable number, either as typed ("07700900123") or in international
 * form ("+447700900123").
 */
public class PhoneValidator implements Validator {

    private final String number;

    public PhoneValidator(String number) {
        this.number = number;
    }

    @Override
    public boolean validate() {
        return PhoneNumberUtils.isGlobalPhoneNumber(number);
    }
}
