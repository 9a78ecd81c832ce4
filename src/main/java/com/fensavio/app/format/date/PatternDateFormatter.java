/*
 * Base for formatters that parse a string with one Joda pattern and print it with another.
 * Subclasses only pass the two patterns to the constructor.
 */
package com.fensavio.app.format.date;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Generic pattern formatter
 *
 */
public abstract class PatternDateFormatter implements DateFormatter {

    private final String inputPattern;

    private final String outputPattern;

    protected PatternDateFormatter(final String inputPattern,
                                   final String outputPattern) {
        this.inputPattern = inputPattern;
        this.outputPattern = outputPattern;
    }

    @Override
    public String format(String date) {
        // The formatter is rebuilt on every call from the stored input pattern.
        final DateTimeFormatter formatter
                = DateTimeFormat.forPattern(inputPattern);

        String formattedDate;
        try {
            // Unparseable or null input gives an empty string instead of an exception.
            formattedDate = formatter.parseDateTime(date).toString(outputPattern);
        } catch (IllegalArgumentException | NullPointerException exception) {
            formattedDate = "";
        }
        return formattedDate;
    }
}
