/*
 * Parses offset-bearing microsecond timestamps and prints them with the full month name.
 */
package com.fensavio.app.format.date;

/* package */ class LongDateFormatter extends PatternDateFormatter {

    /* package */ LongDateFormatter() {
        super("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", "dd MMMM yyyy, h:mm a");
    }
}
