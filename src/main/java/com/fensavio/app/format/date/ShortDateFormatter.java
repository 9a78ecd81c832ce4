/*
 * Uses the same input pattern as the long formatter but prints the abbreviated month name.
 */
package com.fensavio.app.format.date;

/* package */ class ShortDateFormatter extends PatternDateFormatter {

    /* package */ ShortDateFormatter() {
        super("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", "dd MMM yyyy, h:mm a");
    }
}
