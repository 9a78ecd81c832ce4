/*
 * Trims before parsing, so " 12.5 " reads as 12.5, while null or non-numeric text falls to
 * Double.MAX_VALUE and sorts after real values.
 */
package com.fensavio.app.sorting;

/**
 * Reads the numbers the comparators sort by.
 */
/* package */ final class NumberParser {

    private NumberParser() {
    }

    /**
     * @return the value, or Double.MAX_VALUE when it is missing or not a number
     */
    /* package */ static double parse(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }
}
