/*
 * The value is fixed at construction; validate takes no argument.
 */
package com.fensavio.app.validation;

/**
 * Checks the value it was built with.
 */
public interface Validator {

    boolean validate();
}
