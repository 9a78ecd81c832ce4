/*
 * Holds the state behind a scrolling date-time picker and turns wheel indexes into Joda DateTime
 * values. populateDays fills a day array starting at the current moment and pushes its labels,
 * along with the fixed hour and minute labels, to the view. setDate, onTimeSelected and
 * onPickerValueChanged all read that array, so populateDays must run first. On today's date, wheel
 * changes are checked against the earliest bookable time, which is one hour from now rounded up to
 * five minutes, and the view is told to move back if the selection falls earlier. DateTime.now
 * calls use the stored time zone, which the view can swap or reset.
 */
package com.fensavio.app.presentation.booking.view.date;

import com.fensavio.app.R;
import com.fensavio.app.presentation.common.BasePresenter;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.danlew.android.joda.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeZone;
import org.joda.time.Hours;

public class DateTimePickerPresenter extends BasePresenter<DateTimePickerContract.PickerContractView> {

    // Number of days in the current year plus one.
    private static final int DAY_COUNT = (DateTime.now().year().isLeap() ? 366 : 365) + 1;

    /**
     * Labels shown in the date wheel, parallel to days: the entry for today gets the today label
     * and the rest use the date format.
     */
    private String[] dayLabels;
    /**
     * Moment each date-wheel row stands for, one day apart starting when populateDays ran;
     * matching looks only at the calendar date, and onTimeSelected keeps the date while replacing
     * the hour and minute.
     */
    private DateTime[] days;
    /**
     * Hour labels, indexed 0 to 23; onTimeSelected parses them as integers, so each must be
     * numeric.
     */
    private String[] hourLabels;
    /**
     * Minute labels, indexed 0 to 11 by the view and parsed as integers like the hour labels.
     */
    private String[] minuteLabels;
    private Boolean is24Hour;
    /**
     * Zone used for DateTime.now reads; it starts as the device default, is replaced by
     * setTimeZone and is restored by resetTimeZone.
     */
    private TimeZone timeZone;

    public DateTimePickerPresenter(Boolean is24Hour,
            String[] hourLabels,
            String[] minuteLabels) {
        this.dayLabels = new String[DAY_COUNT];
        this.days = new DateTime[DAY_COUNT];
        this.is24Hour = is24Hour;
        this.hourLabels = hourLabels;
        this.minuteLabels = minuteLabels;
        this.timeZone = TimeZone.getDefault();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Moves the wheels to the given date, or to the earliest bookable time when the date is null.
     * Example: 10:37 maps to hour index 10 and minute index 37 / 5 = 7; a date outside the
     * populated days gives day index -1.
     */
    public void setDate(Date date) {

        DateTime selectedDate;
        if (date != null) {
            selectedDate = truncateToMinute(toDateTime(date));
        } else {
            // Earliest bookable time, e.g. 10:07 becomes 11:07 and then rounds to 11:10.
            DateTime one = plusOneHourRounded(DateTime.now(DateTimeZone.forTimeZone(timeZone)));
            selectedDate = truncateToMinute(one);
        }

        int dayIndex = indexOfDay(selectedDate);
        // Hour of day serves directly as the hour wheel index because that wheel spans 0 to 23.
        int dayHour = selectedDate.getHourOfDay();
        int minuteValue = (int) Math.ceil(selectedDate.getMinuteOfHour() / 5);

        if (isViewAttached()) {
            getView().setSelectedTime(is24Hour, dayIndex, dayHour, minuteValue);
        }
    }

    /**
     * Populate the days in the picker from today for DAY_COUNT number of days.
     */
    public void populateDays(String todayLabel, String dateFormat) {
        DateTime day = DateTime.now(DateTimeZone.forTimeZone(timeZone));
        // Each row is one day after the previous one, so row 0 is now; the last index goes to the
        // view as the wheel maximum.
        for (int i = 0; i < DAY_COUNT; i++) {
            days[i] = day;
            dayLabels[i] = DateUtils.isToday(day) ? todayLabel : day.toString(dateFormat);
            day = day.plusDays(1);
        }

        if (isViewAttached()) {
            getView().setDateValues(DAY_COUNT - 1, dayLabels);
        }

        // Hour and minute labels never change, so they are pushed once here together with the
        // days.
        updateHours();
        updateMinutes();
    }

    private void updateHours() {
        if (isViewAttached()) {
            getView().setHourValues(hourLabels);
        }
    }

    private void updateMinutes() {
        if (isViewAttached()) {
            getView().setMinuteValues(minuteLabels);
        }
    }

    /**
     * Update the picker values if necessary based on the time difference.
     */
    public void scrollToTime(int hour, int minute) {
        // Example: at 10:07 this gives 11:10, so currentHour is 11 and currentMinute is index 2; a
        // selection of hour 9 and minute index 4 gives hourDifference -2, and the view resets both
        // wheels to 11 and 2.
        DateTime one = plusOneHourRounded(DateTime.now(DateTimeZone.forTimeZone(timeZone)));
        int currentHour = one.getHourOfDay();
        int currentMinute = one.getMinuteOfHour() / 5;

        int hourDifference = hour - currentHour;
        int minuteDifference = minute - currentMinute;

        if (isViewAttached()) {
            getView().updatePickers(currentHour, hourDifference, currentMinute, minuteDifference);
        }
    }

    public void onTimeSelected(int selectedDay, int selectedHour, int selectedMinute, int selectedAmPm) {

        // Takes the date of the chosen row in the stored zone and sets the numeric values of the
        // chosen hour and minute labels; a non-numeric label makes parseInt throw
        // NumberFormatException.
        DateTime selectedDate = new DateTime(days[selectedDay].toDate().getTime(), DateTimeZone.forTimeZone(timeZone))
                                        .withHourOfDay(Integer.parseInt(hourLabels[selectedHour]))
                                        .withMinuteOfHour(Integer.parseInt(minuteLabels[selectedMinute]));

        if (!is24Hour) {
            // AM is selected if 0, PM if 1
            selectedDate = selectedDate.withField(DateTimeFieldType.halfdayOfDay(), selectedAmPm);
        }

        // Drops the seconds and milliseconds carried over from the moment populateDays ran.
        selectedDate = truncateToMinute(selectedDate);

        if (isViewAttached()) {
            getView().showDateTime(selectedDate);
        }
    }

    public void selectHoursFromNow(int amHours) {
        // Example: at 10:07:45 with one hour, truncation gives 10:07, adding gives 11:07 and
        // rounding gives 11:10; at exactly 10:05 the result is 11:10 because rounding always moves
        // forward.
        DateTime selected = roundUpToFiveMinutes(
                truncateToMinute(DateTime
                                         .now(DateTimeZone.forTimeZone(timeZone)))
                                         .plusHours(amHours));

        if (isViewAttached()) {
            getView().showDateTime(selected);
        }
    }

    public void onPickerValueChanged(int pickerId, int oldValue, int newValue, int day, int hour, int minute) {

        // Only today needs the earliest-bookable check; days must already be populated for this
        // lookup.
        boolean isToday = DateUtils.isToday(days[day]);

        switch (pickerId) {
            case R.id.date_picker:
                // Scroll only if we are in the current time span
                if (isToday) {
                    scrollToTime(hour, minute);
                }
                break;
            case R.id.hour_picker:
                // AM/PM follows the hour wheel first, then a backward move on today may be pushed
                // forward again.
                updateAmPmOnHourChange(oldValue, newValue);
                if (newValue < oldValue) {
                    if (isToday) {
                        scrollToTime(hour, minute);
                    }
                }
                break;
            case R.id.minute_picker:
                if (isToday) {
                    // isNow holds the result of isTimeNotNow, which is true when the picked time
                    // is a whole hour or more from now; a scroll happens only when it is false and
                    // the minute index drops, e.g. from 11 to 0.
                    boolean isNow = isTimeNotNow(hour, Integer.parseInt(minuteLabels[newValue]));
                    // We only want to update the value when the value rolls over
                    // we do this by checking if NOT NOW and if the new value is less than the old value.
                    if (!isNow) {
                        if (newValue < oldValue) {
                            scrollToTime(hour, minute);
                        }
                    }
                }
                break;
        }
    }

    protected DateTime truncateToMinute(DateTime date) {
        return date.withSecondOfMinute(0).withMillisOfSecond(0);
    }

    protected DateTime roundUpToFiveMinutes(DateTime date) {
        // Example: 10:07 has remainder 2 and becomes 10:10; 10:10 has remainder 0 and still
        // advances to 10:15, so the result is strictly later.
        int minutes = date.getMinuteOfHour() % 5;
        if (minutes > 0) {
            return date.plusMinutes(5 - minutes);
        } else {
            return date.plusMinutes(5);
        }
    }

    protected DateTime toDateTime(Date date) {
        // Both values are the raw millisecond times, so the stored zone is used only when the date
        // equals the current millisecond; any other date gets the JVM default zone.
        long selectedDateHour = TimeUnit.HOURS.toHours(date.getTime());
        long todayHour = TimeUnit.HOURS.toHours(new Date().getTime());

        if (selectedDateHour == todayHour) {
            // Matches the current time: use the picker's time zone.
            return new DateTime(date.getTime(), DateTimeZone.forTimeZone(timeZone));
        } else {
            return new DateTime(date);
        }
    }

    protected DateTime plusOneHourRounded(DateTime date) {
        return roundUpToFiveMinutes(date.plusHours(1));
    }

    protected boolean isTimeNotNow(int hourOfDay, int minuteOfHour) {
        // Compares the whole-hour gap between now and today at the given hour and minute with
        // Hours.ZERO; e.g. now 10:07 against 10:50 gives zero, so false, while against 11:30 it
        // gives one hour, so true.
        return Hours.hoursBetween(DateTime.now(DateTimeZone.forTimeZone(timeZone)),
                                  DateTime.now(DateTimeZone.forTimeZone(timeZone)).withHourOfDay(hourOfDay).withMinuteOfHour(minuteOfHour)) != Hours.ZERO;
    }

    /**
     * Matches year, month and day only, so any time on a populated date finds its row; -1 means
     * the date lies outside the populated range.
     */
    protected int indexOfDay(DateTime target) {
        for (int i = 0; i < days.length; i++) {
            DateTime day = days[i];
            if (target.getDayOfMonth() == day.getDayOfMonth()
                    && target.getMonthOfYear() == day.getMonthOfYear()
                    && target.getYear() == day.getYear()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Affects only later now reads; days already populated keep the zone they were built in.
     */
    protected void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    protected void resetTimeZone() {
        this.timeZone = TimeZone.getDefault();
    }

    /**
     * In 12-hour mode, flips AM/PM when the hour wheel crosses the 11/12 boundary: 11 to 12 shows
     * PM, 12 to 11 shows AM, and a wrap from 23 to 0 shows AM; moves within one half leave it
     * unchanged.
     */
    protected void updateAmPmOnHourChange(int oldValue, int newValue) {
        if (!is24Hour) {

            if (isViewAttached()) {
                if (oldValue > 11
                        && newValue < 12) {
                    getView().setAmPm(0);
                } else if (oldValue < 12
                        && newValue > 11) {
                    getView().setAmPm(1);
                }
            }
        }
    }

    /**
     * Hours 0 to 11 select index 0 and hours 12 and above select index 1; in 24-hour mode the view
     * is left as it is.
     */
    public void updateAmPm(int currentHour) {
        if (!is24Hour) {
            if (isViewAttached()) {
                if (currentHour < 12) {
                    getView().setAmPm(0);
                } else if (currentHour > 11) {
                    getView().setAmPm(1);
                }
            }
        }
    }
}
