/*
 * Counts raw characters, spaces included, so "abcdef" passes with exactly 6 and "abcde" or null
 * fails.
 */
package com.fensavio.app.validation;

/**
 * Valid when the value (a password) has at least MIN_LENGTH characters.
 */
public class MinLengthValidator implements Validator {

    private static final int MIN_LENGTH = 6;

    private final String value;

    public MinLengthValidator(String value) {
        this.value = value;
    }

    @Override
    public boolean validate() {
        return value != null && value.length() >= MIN_LENGTH;
    }
}
