package com.fensavio.app.format.date;

public final class DateFormatters {

    /**
     * Format date to print as dd MMM yyyy, h:mm a
     * @return short formatted date
     */
    public static DateFormatter shortDateFormatter() {
        // Each call builds a new formatter. The concrete classes are package-private, so callers
        // only see DateFormatter.
        return new ShortDateFormatter();
    }

    /**
     * Format date to print as dd MMMM yyyy, h:mm a
     * @return long formatted date
     */
    public static DateFormatter longDateFormatter() {
        return new LongDateFormatter();
    }

    /**
     * Generic ISO date format
     * @return ISO date formatted date
     */
    public static DateFormatter isoDateFormatter() {
        return new IsoDateFormatter();
    }
}
