/*
 * Strips a trailing timezone offset from a timestamp that has a six-digit fraction of a second. It
 * then parses the rest with a fixed Joda pattern and prints it as "dd MMM yyyy, h:mm a". Any parse
 * failure, null input or too-short input gives an empty string instead.
 */
package com.fensavio.app.format.date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Joda ISO date handler. Will format the incoming date to a standard users will be used to
 *
 */
/* package */ class IsoDateFormatter implements DateFormatter {

    private static final DateTimeFormatter isoParser
            = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS");

    @Override
    public String format(final String date) {
        String formattedDate;
        try {
            // Despite the name, this takes the last six characters, which is enough to hold an
            // offset such as "+05:30"; a string shorter than six throws and ends in the empty
            // result.
            final String lastTwoDigits = date.substring(date.length() - 6, date.length());
            final DateTime dateTime;
            if (lastTwoDigits.contains("+")) {
                final String wholeDate = date.substring(0, date.indexOf('+'));
                dateTime = isoParser.parseDateTime(wholeDate);
            } else if (lastTwoDigits.contains("-")) {
                // lastIndexOf is needed because the date part itself contains hyphens, so only the
                // last one can start an offset.
                final String wholeDate = date.substring(0, date.lastIndexOf('-'));
                dateTime = isoParser.parseDateTime(wholeDate);
            } else {
                dateTime = isoParser.parseDateTime(date);
            }
            formattedDate = dateTime.toString("dd MMM yyyy, h:mm a");
        } catch (IllegalArgumentException | NullPointerException
                | StringIndexOutOfBoundsException exception) {
            formattedDate = "";
        }
        return formattedDate;
    }
}
