/*
 * Trims before measuring, so "" and "   " fail, as does null, while " a " passes.
 */
package com.fensavio.app.validation;

/**
 * Valid when the value holds something other than white space.
 */
public class NotEmptyValidator implements Validator {

    private final String value;

    public NotEmptyValidator(String value) {
        this.value = value;
    }

    @Override
    public boolean validate() {
        return value != null && value.trim().length() > 0;
    }
}
