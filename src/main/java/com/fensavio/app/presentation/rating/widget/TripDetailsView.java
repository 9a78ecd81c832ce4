/*
 * Fills a trip summary card from a TripDetails: trip id, pick-up and drop-off addresses, a date,
 * the nested PaymentSummaryView, and either the final fare or an awaiting-fare notice. showDetails
 * is the single entry point. It always hands the trip to the payment summary first and then, when
 * no final fare exists, collapses that summary and shows the awaiting notice with the quoted fare
 * if there is one.
 */
package com.fensavio.app.presentation.rating.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.format.CurrencyFormat;
import com.fensavio.app.format.date.DateFormatters;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.Location;

public class TripDetailsView extends LinearLayout {

    private static final String TAG = TripDetailsView.class.getSimpleName();

    private TextView tripId;
    private TextView pickUpAddress;
    private TextView dropOffAddress;
    private TextView dateTime;
    private TextView estimatedFareSummary;
    private PaymentSummaryView paymentSummary;
    private LinearLayout awaitingFinalFare;

    public TripDetailsView(Context context) {
        super(context);

        initViews(context);
    }

    public TripDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public TripDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_trip_details, this);

        tripId = (TextView) findViewById(R.id.tv_trip_id);
        pickUpAddress = (TextView) findViewById(R.id.tv_trip_pick_up_address);
        dropOffAddress = (TextView) findViewById(R.id.tv_trip_drop_off_address);
        dateTime = (TextView) findViewById(R.id.tv_trip_datetime);
        estimatedFareSummary = (TextView) findViewById(R.id.tv_estimated_fare_summary);
        paymentSummary = (PaymentSummaryView) findViewById(R.id.payment_summary);
        awaitingFinalFare = (LinearLayout) findViewById(R.id.awaiting_final_fare);
    }

    public void showDetails(TripDetails tripDetails) {
        Resources r = getResources();

        // A null trip is only logged; every child view keeps whatever it showed before.
        if (tripDetails == null) {
            Log.e(TAG, "TripDetails is null");
        } else {

            tripId.setText(r.getString(R.string.journey_id, tripDetails.getTripId()));

            // Only a null location falls back to unknown; an empty long name is shown as it is,
            // unlike the drop-off check below.
            Location pickUpLocation = tripDetails.getFromLocation();
            if (pickUpLocation != null) {
                pickUpAddress.setText(pickUpLocation.getLongName());
            } else {
                pickUpAddress.setText(getResources().getString(R.string.unknown));
            }

            Location destinationLocation = tripDetails.getToLocation();
            if (destinationLocation != null && !TextUtils.isEmpty(destinationLocation.getLongName())) {
                dropOffAddress.setText(destinationLocation.getLongName());
            } else {
                dropOffAddress.setText(getResources().getString(R.string.unknown_destination));
            }

            // FUTURE trips show their scheduled date through the ISO formatter; every other trip
            // type shows the creation time through the short formatter.
            if (tripDetails.getTripType() == TripDetails.TripType.FUTURE) {
                dateTime.setText(DateFormatters.isoDateFormatter().format(tripDetails.getDateScheduled()));
            } else {
                dateTime.setText(DateFormatters.shortDateFormatter().format(tripDetails.getCreatedDateTime()));
            }

            // Called before the fare check so the summary is filled even when its sections are
            // collapsed next; it needs a non-null payment card.
            paymentSummary.showDetails(tripDetails);

            // A null fare means the final amount is not known yet, so the summary's fare sections
            // are collapsed and the awaiting block is shown.
            if (tripDetails.getFare() == null) {
                paymentSummary.hideSections();
                awaitingFinalFare.setVisibility(VISIBLE);

                Double quote = tripDetails.getQuote();
                if (quote != null) {
                    // The supplier name goes into quoted_fare_of as returned, without the unknown
                    // fallback PaymentSummaryView applies.
                    estimatedFareSummary.setText(r.getString(R.string.quoted_fare_of,
                            tripDetails.getSupplierName(),
                            CurrencyFormat.formatAmount(tripDetails.getCurrency(), quote)));
                } else {
                    // Once hidden, the summary text stays GONE on later calls, since no branch
                    // here sets it visible again.
                    estimatedFareSummary.setVisibility(GONE);
                }
            } else {
                awaitingFinalFare.setVisibility(GONE);
            }
        }
    }
}
