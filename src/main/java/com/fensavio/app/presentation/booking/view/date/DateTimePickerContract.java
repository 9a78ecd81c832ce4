/*
 * Declares the callbacks a presenter uses to drive a day, hour, minute and AM/PM picker view:
 * filling wheel labels, setting selected indexes, moving wheels back to allowed values and
 * delivering a chosen date.
 */
package com.fensavio.app.presentation.booking.view.date;

import org.joda.time.DateTime;

public interface DateTimePickerContract {

    public interface PickerContractView {

        void setSelectedTime(Boolean is24Hour, int selectedDay, int selectedHour, int selectedMinute);

        void setDateValues(int lastIndex, String[] values);

        void setHourValues(String[] values);

        void setMinuteValues(String[] values);

        void updatePickers(int hour, int hourDifference, int minute, int minuteDifference);

        void showDateTime(DateTime selectedDate);

        void setAmPm(int i);
    }
}
