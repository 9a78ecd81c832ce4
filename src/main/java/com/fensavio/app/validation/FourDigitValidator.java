/*
 * matches() checks the whole string, so "1234" passes while "123", "12345", "12a4" and null fail.
 */
package com.fensavio.app.validation;

/**
 * Valid when the value is exactly four digits, as the SMS verification code is.
 */
public class FourDigitValidator implements Validator {

    private final String code;

    public FourDigitValidator(String code) {
        this.code = code;
    }

    @Override
    public boolean validate() {
        return code != null && code.matches("\\d{4}");
    }
}
