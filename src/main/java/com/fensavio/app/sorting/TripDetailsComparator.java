/*
 * Picks one date string per trip and parses it with DateUtils.isoFormatWithZone into epoch
 * milliseconds, and the comparator orders trips by those numbers.
 */
package com.fensavio.app.sorting;

import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.util.DateUtils;

import java.util.Comparator;

/**
 * Orders trips by the date they show, earliest first: the scheduled date for future trips, the
 * creation date for the others. A trip without a readable date goes last.
 */
public class TripDetailsComparator implements Comparator<TripDetails> {

    @Override
    public int compare(TripDetails first, TripDetails second) {
        return Long.compare(timeOf(first), timeOf(second));
    }

    private static long timeOf(TripDetails trip) {
        // Only FUTURE trips use the scheduled date; every other trip type uses the creation time.
        String date = trip.getTripType() == TripDetails.TripType.FUTURE
                ? trip.getDateScheduled() : trip.getCreatedDateTime();
        try {
            return DateUtils.isoFormatWithZone.parseDateTime(date).getMillis();
        } catch (IllegalArgumentException | NullPointerException e) {
            // Long.MAX_VALUE puts a missing or unparseable date after every real one, and two such
            // trips compare as equal.
            return Long.MAX_VALUE;
        }
    }
}
