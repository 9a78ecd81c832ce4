package com.fensavio.app.util;

import com.fensavio.app.application.FensavioApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A utility class for parsing, formatting and comparing dates.
 */
public class DateUtils {
    /**
     * Shared by isExpired, which overwrites its time on every call.
     */
    private static final Calendar calendar = Calendar.getInstance();

    /**
     * An identifier of the date format in ISO format with timezone.
     */
    public static final DateTimeFormatter isoFormatWithZone =
        DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ");

    /**
     * An identifier of the date format in ISO format without timezone.
     */
    private static final DateTimeFormatter isoFormat =
        DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS");

    /**
     * An identifier of the date format which will be used for the displaying date in user
     * friendly format.
     */
    public static final DateTimeFormatter displayDateTimeFormat =
        DateTimeFormat.forPattern("dd MMM yyyy, h:mm a");

    /**
     * An identifier of the date format which will be used for the displaying date in user
     * friendly format (as Date object).
     */
    public static final SimpleDateFormat displayDateFormat =
        new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());

    public static final SimpleDateFormat timeFormat24 =
        new SimpleDateFormat("HH:mm", Locale.getDefault());

    public static final SimpleDateFormat timeFormat12 =
        new SimpleDateFormat("h:mm a", Locale.getDefault());

    /**
     * Evaluates whether the date supplied is expired or not. A date is expired if the last day
     * of its month is before the current date.
     *
     * @param expirationDate The expiration date.
     *
     * @return {@code true} if the date supplied is expired; {@code false} if it is not.
     */
    public static boolean isExpired(String expirationDate) {
        try {
            // Parsing "MM/yyyy" yields the first day of that month at midnight.
            Date date = new SimpleDateFormat("MM/yyyy", Locale.getDefault()).parse(expirationDate);

            calendar.setTime(date);
            // Moves to the month's last day, e.g. day 29 for February in a leap year. The time
            // stays at midnight, so the date counts as expired from the start of that day.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

            if (calendar.getTime().before(new Date())) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Also reached for unparseable input, which counts as not expired.
        return false;
    }

    /**
     * Both strings must match isoFormatWithZone or parsing throws IllegalArgumentException. Equal
     * instants return false.
     */
    public static boolean isBefore(String validFrom, String validTo) {
        Date validFromDate = isoFormatWithZone.parseDateTime(validFrom).toDate();
        Date validToDate = isoFormatWithZone.parseDateTime(validTo).toDate();

        return validFromDate.getTime() < validToDate.getTime();
    }

    public static boolean isAtLeastHourFromNow(Date date) {
        DateTime pickupTime = new DateTime(date);
        DateTime currentTime = DateTime.now();

        Duration duration = new Duration(currentTime, pickupTime);

        // Whole minutes are truncated, so 59 min 59 s gives 59 and false. A past date gives a
        // negative duration and false.
        return duration.getStandardMinutes() >= 60;
    }

    public static boolean isAtLeastHourFromNowInZone(Date date, TimeZone timeZone) {
        DateTime pickupTime = new DateTime(date.getTime());
        DateTime currentTime = DateTime.now(DateTimeZone.forTimeZone(timeZone));

        Duration duration = new Duration(currentTime, pickupTime);

        return duration.getStandardMinutes() >= 60;
    }

    /**
     * Formats a Date into a date/time string.
     *
     * @param time the time to format.
     *
     * @return the time as a String in ISO format.
     */
    public static String formatIsoDate(Date time) {
        // Uses the default zone and writes no offset. A single S prints milliseconds unpadded, so
        // 5 ms appears as ".5".
        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");

        return iso8601Format.format(time);
    }

    public static boolean is24HourClock() {
        return android.text.format.DateFormat.is24HourFormat(
            FensavioApplication.getInstance().getApplicationContext());
    }

    public static TimeZone timeZoneFor(String timeZoneId) {
        // Null or empty falls back to the device zone. TimeZone.getTimeZone returns GMT for an
        // unknown id.
        if (CharSequenceUtils.isEmpty(timeZoneId)) {
            return TimeZone.getDefault();
        } else {
            return TimeZone.getTimeZone(timeZoneId);
        }
    }
}
