/*
 * Renders one past trip as a row. The constructors inflate view_trip_history_item into this
 * LinearLayout and cache its child views, then bind copies a TripDetails onto them. Each choice in
 * bind sets the views it governs on both of its branches, so a row reused for another trip does
 * not keep the earlier trip's icon, colours or shown registration. Taps anywhere on the row go to
 * the listener passed to bind.
 */
package com.fensavio.app.presentation.bookings.views;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.format.CurrencyFormat;
import com.fensavio.app.format.date.DateFormatters;
import com.fensavio.app.model.data.domain.BookingStatusMapper;
import com.fensavio.app.model.data.domain.FareKind;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.util.DensityUtils;
import com.fensavio.app.util.RoundedCornersTransform;
import com.squareup.picasso.Picasso;

public class JourneyHistoryItemView extends LinearLayout {

    private TextView dayLabel;

    private TextView datetimeLabel;

    private ImageView supplierLogo;

    private TextView vehicleTypeText;

    private TextView colonDivider;

    private TextView registrationText;

    private TextView pickUpAddressText;

    private TextView dropOffAddressText;

    private TextView statusText;

    private TextView fareText;

    private TextView fareTypeText;

    private ImageView statusIcon;

    public JourneyHistoryItemView(Context context) {
        this(context, null, 0);
    }

    public JourneyHistoryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JourneyHistoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflating with this as the root attaches the layout's views as children of this
     * LinearLayout; every lookup below reads from that tree and has to run before bind touches the
     * fields.
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_trip_history_item, this);

        dayLabel = view.findViewById(R.id.tv_trip_day);
        datetimeLabel = view.findViewById(R.id.tv_trip_datetime);
        supplierLogo = view.findViewById(R.id.iv_supplier_logo);
        vehicleTypeText = view.findViewById(R.id.tv_vehicle_type);
        colonDivider = view.findViewById(R.id.colon_divider);
        registrationText = view.findViewById(R.id.tv_vehicle_registration);
        pickUpAddressText = view.findViewById(R.id.tv_trip_pick_up_address);
        dropOffAddressText = view.findViewById(R.id.tv_trip_drop_off_address);
        statusText = view.findViewById(R.id.tv_trip_status);
        fareText = view.findViewById(R.id.tv_trip_fare);
        fareTypeText = view.findViewById(R.id.tv_fare_type);
        statusIcon = view.findViewById(R.id.status_icon);
    }

    /**
     * trip must be non-null because its getters are called straight away; listener may be null, in
     * which case a tap on the row does nothing.
     */
    public void bind(final TripDetails trip, final ItemAdapter.ItemClickListener<TripDetails> listener) {
        Resources resources = getResources();
        // 48dp converted to pixels for the current screen density is used as both width and
        // height, so Picasso scales the logo to a square before RoundedCornersTransform(12) is
        // applied.
        int logoDimension = DensityUtils.dpToPx(48f);

        Picasso.with(getContext()).load(trip.getSupplierImageUrl())
               .resize(logoDimension, logoDimension)
               .transform(new RoundedCornersTransform(12))
               .into(supplierLogo);

        // The raw status string is mapped once to a BookingStatus, which drives both the label
        // here and the icon and colour choice below.
        BookingStatusMapper.BookingStatus bookingStatus = BookingStatusMapper.fromApiValue(trip.getStatus());
        statusText.setText(resources.getString(bookingStatus.getLabelResId()));

        // Set the vehicle type and registration number
        vehicleTypeText.setText(!TextUtils.isEmpty(trip.getVehicleType()) ? trip.getVehicleType() : getResources().getString(R.string.unknown).toUpperCase());

        // Only live trips show the registration, with the same upper-cased unknown fallback as the
        // vehicle type when the number is empty.
        if (trip.isLive()) {
            // Set the registration number
            registrationText.setText(!TextUtils.isEmpty(trip.getVehicleRegNumber()) ? trip.getVehicleRegNumber() :
                    getResources().getString(R.string.unknown).toUpperCase());
            colonDivider.setVisibility(VISIBLE);
            registrationText.setVisibility(VISIBLE);
        } else {
            // Hide the registration number
            colonDivider.setVisibility(GONE);
            registrationText.setVisibility(GONE);
        }
        // Only completed, cancelled and declined trips get an icon and a status colour. Other
        // statuses get the plain colour and no icon.
        if (bookingStatus == BookingStatusMapper.BookingStatus.COMPLETED) {
            Picasso.with(getContext())
                   .load(R.drawable.ic_booking_complete)
                   .into(statusIcon);

            statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.green_action));
            statusIcon.setVisibility(View.VISIBLE);

        } else if (bookingStatus == BookingStatusMapper.BookingStatus.CANCELLED || bookingStatus == BookingStatusMapper.BookingStatus.DECLINED) {
            Picasso.with(getContext())
                   .load(R.drawable.ic_booking_cancelled)
                   .into(statusIcon);

            statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_action));
            statusIcon.setVisibility(View.VISIBLE);
        } else {
            statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
            statusIcon.setVisibility(View.GONE);
        }

        Location pickUpLocation = trip.getFromLocation();

        // A null pick-up location shows the unknown string, but a present location with an empty
        // long name shows empty text; drop-off below falls back in both cases.
        if (pickUpLocation != null) {
            pickUpAddressText.setText(pickUpLocation.getLongName());
        } else {
            pickUpAddressText.setText(getResources().getString(R.string.unknown));
        }

        Location dropOffLocation = trip.getToLocation();
        if (dropOffLocation != null && !TextUtils.isEmpty(dropOffLocation.getLongName())) {
            dropOffAddressText.setText(dropOffLocation.getLongName());
        } else {
            dropOffAddressText.setText(getResources().getString(R.string.unknown_destination));
        }

        // dayLabel carries the supplier name, and its colour is reset on every bind.
        dayLabel.setText(trip.getSupplierName());
        dayLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));

        // Future trips show their scheduled date through isoDateFormatter; every other trip type
        // shows the creation date through shortDateFormatter.
        if (trip.getTripType() == TripDetails.TripType.FUTURE) {
            datetimeLabel.setText(DateFormatters.isoDateFormatter().format(trip.getDateScheduled()));
        } else {
            datetimeLabel.setText(DateFormatters.shortDateFormatter().format(trip.getCreatedDateTime()));
        }

        // A null fare shows the tbc string and hides the fare type; fareTypeText is only made
        // visible right after its text is set, so old text left in it never shows.
        if (trip.getFare() != null) {
            // Show the fare
            String fare = CurrencyFormat.formatAmount(trip.getCurrency(), trip.getFare());
            fareText.setText(fare);

            // Any fare kind other than BASE shows the fare type in brackets beside the amount, so
            // a fare type of Fixed appears as (Fixed).
            if (trip.getFareKind() != FareKind.BASE) {
                fareTypeText.setText(String.format("(%s)", trip.getFareType()));
                fareTypeText.setVisibility(View.VISIBLE);
            } else {
                fareTypeText.setVisibility(View.GONE);
            }
        } else {
            // Show "TBC"
            fareText.setText(getResources().getString(R.string.tbc));
            fareTypeText.setVisibility(View.GONE);
        }

        // A new listener replaces the earlier one on each bind, so a tap reports the trip the row
        // currently shows.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, trip);
                }
            }
        });
    }

}
