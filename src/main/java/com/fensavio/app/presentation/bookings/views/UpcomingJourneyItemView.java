/*
 * Renders one upcoming or in-progress trip as a card. The constructors inflate
 * view_upcoming_trip_item, cache its children and route both call buttons to this view's own
 * onClick. bind stores the trip in a field, fills in the card, then decides which of the track
 * button, call button, dividers and airport call button are shown. onClick and
 * updateAirportVisibility later read that stored trip, so bind must have run before either call
 * button is tapped. Tracking goes to the listener passed to bind, while calling dials the
 * supplier's number directly.
 */
package com.fensavio.app.presentation.bookings.views;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.format.date.DateFormatters;
import com.fensavio.app.model.data.domain.BookingStatusMapper;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.booking.LocationType;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.util.DensityUtils;
import com.fensavio.app.util.IntentUtils;
import com.fensavio.app.util.RoundedCornersTransform;
import com.squareup.picasso.Picasso;

public class UpcomingJourneyItemView extends LinearLayout implements View.OnClickListener {

    private CardView cardView;

    private TextView statusText;

    private TextView etaText;

    private ImageView supplierLogo;

    private TextView vehicleTypeText;

    private TextView vehicleDivider;

    private TextView registrationText;

    private TextView pickUpText;

    private TextView dropOffText;

    private TextView trackButton;

    private TextView callDriverButton;

    private TextView airportCallButton;

    private View buttonDivider;

    private View secondButtonDivider;

    private LinearLayout buttonContainer;

    private TripDetails trip;

    public UpcomingJourneyItemView(Context context) {
        this(context, null, 0);
    }

    public UpcomingJourneyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpcomingJourneyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        // Call listeners are attached once here and not in bind, because onClick reads the current
        // trip from the field instead of capturing it.
        setupListeners();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_upcoming_trip_item, this);

        cardView = view.findViewById(R.id.cv_upcoming_trip);
        statusText = view.findViewById(R.id.tv_trip_status);
        etaText = view.findViewById(R.id.tv_eta);
        supplierLogo = view.findViewById(R.id.iv_supplier_logo);
        vehicleTypeText = view.findViewById(R.id.tv_vehicle_type);
        vehicleDivider = view.findViewById(R.id.colon_divider);
        registrationText = view.findViewById(R.id.tv_vehicle_registration);
        pickUpText = view.findViewById(R.id.tv_trip_pick_up_address);
        dropOffText = view.findViewById(R.id.tv_trip_drop_off_address);
        trackButton = view.findViewById(R.id.tv_track_trip);
        callDriverButton = view.findViewById(R.id.tv_call_driver);
        buttonDivider = view.findViewById(R.id.button_divider);
        secondButtonDivider = view.findViewById(R.id.button_divider_1);
        buttonContainer = view.findViewById(R.id.button_container);
        airportCallButton = view.findViewById(R.id.tv_airport_call_driver);
    }

    private void setupListeners() {
        callDriverButton.setOnClickListener(this);
        airportCallButton.setOnClickListener(this);
    }

    /**
     * A null trip skips everything, leaving every view and the trip stored by the previous bind in
     * place.
     */
    public void bind(final TripDetails trip, final ItemAdapter.ItemClickListener<TripDetails> listener) {
        if (trip != null) {
            this.trip = trip;

            // The mapped status only chooses which buttons appear; statusText is given the
            // supplier name, not a status label.
            BookingStatusMapper.BookingStatus bookingStatus = BookingStatusMapper.fromApiValue(trip.getStatus());

            statusText.setText(trip.getSupplierName());
            statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));

            // Set the vehicle type and registration number
            vehicleTypeText.setText(!TextUtils.isEmpty(trip.getVehicleType()) ? trip.getVehicleType() :
                    getResources().getString(R.string.unknown).toUpperCase());

            // The registration shows only for live trips, with the upper-cased unknown string when
            // the number is empty.
            if (trip.isLive()) {
                // Set the registration number
                registrationText.setText(!TextUtils.isEmpty(trip.getVehicleRegNumber()) ? trip.getVehicleRegNumber() :
                        getResources().getString(R.string.unknown).toUpperCase());
                vehicleDivider.setVisibility(VISIBLE);
                registrationText.setVisibility(VISIBLE);
            } else {
                // Hide the registration number
                vehicleDivider.setVisibility(GONE);
                registrationText.setVisibility(GONE);
            }

            Location pickUpLocation = trip.getFromLocation();
            // Pick-up falls back only when the location is null; drop-off below also falls back
            // when the long name is empty.
            if (pickUpLocation != null) {
                pickUpText.setText(pickUpLocation.getLongName());
            } else {
                pickUpText.setText(getResources().getString(R.string.unknown));
            }

            Location dropOffLocation = trip.getToLocation();
            if (dropOffLocation != null && !TextUtils.isEmpty(dropOffLocation.getLongName())) {
                dropOffText.setText(dropOffLocation.getLongName());
            } else {
                dropOffText.setText(getResources().getString(R.string.unknown_destination));
            }

            // 48dp in pixels for the current density, used as both sides so the logo is scaled to
            // a square before RoundedCornersTransform(12).
            int logoSize = DensityUtils.dpToPx(48f);

            Picasso.with(getContext()).load(trip.getSupplierImageUrl())
                   .resize(logoSize, logoSize)
                   .transform(new RoundedCornersTransform(12))
                   .into(supplierLogo);

            // Immediate trips show the creation time. Other trips show the scheduled date, or the
            // creation time when no scheduled date is stored, so a scheduled trip with an empty
            // date still shows a time.
            if (trip.getTripType().equals(TripDetails.TripType.IMMEDIATE)) {
                String formattedTime = DateFormatters.shortDateFormatter().format(trip.getCreatedDateTime());
                etaText.setText(formattedTime);
            } else {
                if (TextUtils.isEmpty(trip.getDateScheduled())) {
                    etaText.setText(DateFormatters.shortDateFormatter().format(trip.getCreatedDateTime()));
                } else {
                    etaText.setText(DateFormatters.isoDateFormatter().format(trip.getDateScheduled()));
                }
            }

            // The label is reset on each bind before the switch decides whether the button is
            // shown.
            trackButton.setText(R.string.track_driver);
            // A recycled row may still hold the whole-card tap of an earlier trip.
            cardView.setOnClickListener(null);

            // determine if track button is visible
            switch (bookingStatus) {
                // Requested or accepted trips that are live get the track button; when not yet
                // live they hide it and make the whole card tappable instead. Both paths report to
                // listener, so an ACCEPTED trip with isLive false shows no track button and a tap
                // anywhere on the card calls onItemClick.
                case REQUESTED:
                case ACCEPTED:
                    if (trip.isLive()) {
                        trackButton.setVisibility(VISIBLE);
                        trackButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.onItemClick(view, trip);
                                }
                            }
                        });
                    } else {
                        trackButton.setVisibility(GONE);
                        cardView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.onItemClick(view, trip);
                                }
                            }
                        });
                    }
                    break;
                // In-progress statuses show the track button regardless of isLive.
                case ENROUTE:
                case ARRIVED:
                case POB: // in-progress
                    trackButton.setVisibility(VISIBLE);
                    trackButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onItemClick(view, trip);
                            }
                        }
                    });
                    break;
                // All other statuses hide the track button; a listener set by an earlier bind
                // stays attached, but a GONE view receives no taps.
                default:
                    trackButton.setVisibility(GONE);
                    break;
            }

            // The call button shows only when the supplier has a phone number. The container and
            // divider checks below read this visibility, so it has to be set before them.
            callDriverButton.setVisibility(!TextUtils.isEmpty(trip.getSupplierPhoneNumber()) ? VISIBLE : GONE);

            // determine if button container and divider are visible
            if (callDriverButton.getVisibility() == VISIBLE || trackButton.getVisibility() == VISIBLE) {
                buttonContainer.setVisibility(View.VISIBLE);
                buttonDivider.setVisibility(VISIBLE);
            } else {
                buttonDivider.setVisibility(GONE);
                buttonContainer.setVisibility(GONE);
            }

            // The divider between the two buttons appears only when both are shown; for example, a
            // visible track button with an empty phone number gives one button and no second
            // divider.
            if (callDriverButton.getVisibility() == VISIBLE
                    && trackButton.getVisibility() == VISIBLE) {
                secondButtonDivider.setVisibility(VISIBLE);
            } else {
                secondButtonDivider.setVisibility(GONE);
            }

            // Runs last and reads this.trip, which was set at the start of bind.
            updateAirportVisibility();
        }
    }

    /**
     * The airport call button shows only when the pick-up location exists and its type is
     * AIRPORT_US.
     */
    private void updateAirportVisibility() {
        Location pickUpLocation = trip.getFromLocation();
        airportCallButton.setVisibility(pickUpLocation != null
                && pickUpLocation.getLocationType() == LocationType.AIRPORT_US ? VISIBLE : GONE);
    }

    /**
     * The call and airport call buttons are routed here. Both dial the supplier number that shows
     * the call button, from the last bound trip, and a null intent starts nothing.
     */
    @Override
    public void onClick(View view) {
        // Clicks from any other view are ignored.
        if (view.equals(callDriverButton) || view.equals(airportCallButton)) {
            Intent intent = IntentUtils.dialIntent(trip.getSupplierPhoneNumber());
            if (intent != null) {
                getContext().startActivity(intent);
            }
        }
    }
}
