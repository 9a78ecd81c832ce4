package com.fensavio.app.format.date;

/**
 * Turns a date string into display text. The shown implementations return "" for input they cannot
 * parse.
 */
public interface DateFormatter {

    /**
     * Used to parse date strings
     * @param date date as a string value
     * @return formatted date as a string value
     */
    String format(String date);
}
