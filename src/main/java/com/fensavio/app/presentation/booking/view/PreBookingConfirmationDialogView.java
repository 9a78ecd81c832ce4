/*
 * Dialog body for a scheduled trip that has been confirmed. bindTrip writes a sentence naming the
 * supplier and the scheduled date and time, and for an AIRPORT_US pickup the airport name, its
 * bullet and a flight-related reminder. Each constructor chains to the three-argument one, which
 * inflates the layout.
 */
package com.fensavio.app.presentation.booking.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.LocationType;
import com.fensavio.app.util.DateUtils;
import com.fensavio.app.format.date.DateFormatters;

import org.joda.time.DateTime;

public class PreBookingConfirmationDialogView extends LinearLayout {

    private TextView briefText;
    private TextView dateText;
    private TextView timeText;
    private TextView airportText;
    private TextView airportBulletText;
    private TextView reminderText;

    public PreBookingConfirmationDialogView(Context context) {
        this(context, null, 0);
    }

    public PreBookingConfirmationDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreBookingConfirmationDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_prebooking_confirmation, this);
        briefText = (TextView) view.findViewById(R.id.tv_prebooking_brief);
        dateText = (TextView) view.findViewById(R.id.tv_prebooking_date);
        timeText = (TextView) view.findViewById(R.id.tv_prebooking_time);
        airportText = (TextView) view.findViewById(R.id.tv_airport);
        airportBulletText = (TextView) view.findViewById(R.id.tv_airport_bullet);
        reminderText = (TextView) view.findViewById(R.id.reminder);
    }

    public void bindTrip(TripDetails tripDetails) {
        briefText.setText(String.format("Your trip with %s has been confirmed:",
                tripDetails.getSupplierName()));

        String getDateScheduled = tripDetails.getDateScheduled();
        // The scheduled value goes through isoDateFormatter and is then parsed with
        // DateUtils.displayDateTimeFormat; date and time are filled only when that text is
        // non-empty.
        String datetime = DateFormatters.isoDateFormatter().format(getDateScheduled);
        Log.e("DATE-TIME",datetime);
        if (!TextUtils.isEmpty(datetime)) {
            DateTime dateTime = DateUtils.displayDateTimeFormat.parseDateTime(datetime);
            // The date is rendered as full weekday, two-digit day, short month and four-digit
            // year, and the time as hour, minutes and AM/PM marker.
            String date = dateTime.toString("EEEE dd MMM yyyy");
            String time = dateTime.toString("h:mm a");

            dateText.setText(date);
            timeText.setText(time);
        }

        // Only AIRPORT_US pickups change the airport and reminder views; for other pickups they
        // stay as the layout defines them.
        if (tripDetails.getFromLocation().getLocationType() == LocationType.AIRPORT_US) {

            airportText.setText(tripDetails.getFromLocation().getAirportName());
            airportText.setVisibility(View.VISIBLE);
            airportBulletText.setVisibility(View.VISIBLE);
            reminderText.setText(R.string.call_driver_prebook_flight);

        }
    }
}
