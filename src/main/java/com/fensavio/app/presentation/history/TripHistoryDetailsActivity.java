/*
 * Shows the full record of one trip handed in by the launching intent: route, vehicle, flight
 * number, status, fare breakdown and payment card, plus a button to report an issue about it.
 * TripHistoryDetailsIntentBuilder parcels the trip under TRIP_DETAILS, and injectDependencies
 * reads it back into tripDetails. initViews renders it straight after binding the widgets. The
 * attached TripHistoryDetailsPresenter has no behaviour, so all rendering happens here, and the
 * report button passes the same trip on to ReportIssueActivity.
 */
package com.fensavio.app.presentation.history;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.BookingStatusMapper;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.FareComponent;
import com.fensavio.app.model.data.domain.PromotionCode;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.report.ReportIssueActivity;
import com.fensavio.app.presentation.view.FareComponentView;
import com.fensavio.app.util.CardBrandIcons;
import com.fensavio.app.util.DensityUtils;
import com.fensavio.app.util.RoundedCornersTransform;
import com.fensavio.app.util.StringUtils;
import com.fensavio.app.format.CurrencyFormat;
import com.fensavio.app.format.date.DateFormatters;
import com.squareup.picasso.Picasso;

import java.util.Collections;

public class TripHistoryDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for the missing-extras error.
     */
    private static final String TAG = TripHistoryDetailsActivity.class.getSimpleName();
    /**
     * Trip read from the launch extras; it stays null when no extras arrived.
     */
    private TripDetails tripDetails;
    private TextView tripDay;
    private TextView tripDatetime;
    private ImageView supplierLogo;
    private TextView pickUpAddress;
    private TextView dropOffAddress;
    private TextView vehicleType;
    private TextView colonDivider;
    private TextView vehicleRegistration;
    /**
     * Made visible only for airport pickups that carry a flight number.
     */
    private LinearLayout flightNumberContainer;
    private TextView flightNumber;
    private TextView tripStatus;
    /**
     * Holds one FareComponentView row per fare component, plus an optional promotion row at the
     * end.
     */
    private LinearLayout fareBreakdownContainer;
    private TextView tripFare;
    /**
     * Hidden when the trip has no payment card.
     */
    private LinearLayout cardDetailsContainer;
    private ImageView cardTypeIcon;
    private TextView cardLast4;
    private ImageView statusIcon;
    private TextView reportIssueButton;

    @Override
    protected BasePresenter createPresenter() {
        return onConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(false, ToolbarStyle.CHILD);
    }

    @Override
    protected void initViews() {
        tripDay = findViewById(R.id.tv_trip_day);
        tripDatetime = findViewById(R.id.tv_trip_datetime);
        supplierLogo = findViewById(R.id.iv_supplier_logo);
        pickUpAddress = findViewById(R.id.tv_trip_pick_up_address);
        dropOffAddress = findViewById(R.id.tv_trip_drop_off_address);
        vehicleType = findViewById(R.id.tv_vehicle_type);
        colonDivider = findViewById(R.id.colon_divider);
        vehicleRegistration = findViewById(R.id.tv_vehicle_registration);
        flightNumberContainer = findViewById(R.id.ll_flight_number_container);
        flightNumber = findViewById(R.id.tv_flight_number);
        tripStatus = findViewById(R.id.tv_trip_status);
        fareBreakdownContainer = findViewById(R.id.ll_fare_breakdown);
        tripFare = findViewById(R.id.tv_trip_fare);
        cardDetailsContainer = findViewById(R.id.ll_card_details);
        cardTypeIcon = findViewById(R.id.img_card_type);
        cardLast4 = findViewById(R.id.tv_card_last_4);
        statusIcon = findViewById(R.id.status_icon);
        reportIssueButton = findViewById(R.id.report_issue_button);

        // Renders right after binding, so injectDependencies must already have set tripDetails,
        // because showTripDetails reads the trip without a null check.
        showTripDetails(tripDetails);
    }

    @Override
    protected void initListeners() {
        reportIssueButton.setOnClickListener(this);
    }

    protected TripHistoryDetailsPresenter onConfirm() {
        TripHistoryDetailsPresenter presenter = new TripHistoryDetailsPresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_trip_history_details;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    /**
     * Without extras, tripDetails stays null and only an error is logged.
     */
    @Override
    public void injectDependencies() {
        if (getExtras() != null) {
            tripDetails = getExtras().getParcelable(TripHistoryDetailsIntentBuilder.TRIP_DETAILS);
        } else {
            Log.e(TAG, "No Activity Extras Provided.");
        }
    }

    @Override
    public void onClick(View view) {
        // Passes the same parcelled trip on to the report screen.
        if (view.equals(reportIssueButton)) {
            startActivity(ReportIssueActivity.Builder.builder()
                                                     .withTripDetails(tripDetails).createIntent(this));
        }
    }

    /**
     * Fills every section from the trip in one pass, with each section either showing data or
     * falling back or hiding when a part is missing.
     */
    private void showTripDetails(TripDetails trip) {
        Resources resources = getResources();
        Picasso picasso = Picasso.with(this);
        tripDay.setText(trip.getSupplierName());
        tripDay.setTextColor(ContextCompat.getColor(this, R.color.text_primary));

        // Future trips show their scheduled date in ISO form, and every other trip type shows the
        // creation time in the short format.
        if (trip.getTripType() == TripDetails.TripType.FUTURE) {
            tripDatetime.setText(DateFormatters.isoDateFormatter().format(trip.getDateScheduled()));
        } else {
            tripDatetime.setText(DateFormatters.shortDateFormatter().format(trip.getCreatedDateTime()));
        }

        // The logo is a 32dp square with rounded corners, loaded asynchronously by Picasso.
        int size = DensityUtils.dpToPx(32.0F);
        picasso.load(trip.getSupplierImageUrl())
                .resize(size, size)
                .transform(new RoundedCornersTransform(12))
                .into(supplierLogo);

        Location fromLocation = trip.getFromLocation();
        // Only a null pickup falls back to unknown; the drop-off also falls back when its long
        // name is empty.
        if (fromLocation != null) {
            pickUpAddress.setText(fromLocation.getLongName());
        } else {
            pickUpAddress.setText(getResources().getString(R.string.unknown));
        }

        Location toLocation = trip.getToLocation();

        if (toLocation != null && !TextUtils.isEmpty(toLocation.getLongName())) {
            dropOffAddress.setText(toLocation.getLongName());
        } else {
            dropOffAddress.setText(getResources().getString(R.string.unknown_destination));
        }

        // A null or empty vehicle type falls back to the upper-cased unknown string.
        vehicleType.setText(!TextUtils.isEmpty(trip.getVehicleType()) ?
                trip.getVehicleType() :
                getResources().getString(R.string.unknown).toUpperCase());

        // For live trips the registration and colon are shown, with an unknown fallback; otherwise
        // both are GONE.
        if (trip.isLive()) {
            vehicleRegistration.setText(!TextUtils.isEmpty(trip.getVehicleRegNumber()) ?
                    trip.getVehicleRegNumber() :
                    getResources().getString(R.string.unknown).toUpperCase());

            colonDivider.setVisibility(View.VISIBLE);
            vehicleRegistration.setVisibility(View.VISIBLE);
        } else {
            colonDivider.setVisibility(View.GONE);
            vehicleRegistration.setVisibility(View.GONE);
        }

        // The flight number is considered only for airport pickups; for any other pickup the
        // container keeps its current visibility.
        if (fromLocation != null && trip.getFromLocation().isAirport()) {
            if (TextUtils.isEmpty(trip.getFromLocation().getFlightNumber())) {
                flightNumberContainer.setVisibility(View.GONE);
            } else {
                flightNumber.setText(trip.getFromLocation().getFlightNumber());
                flightNumberContainer.setVisibility(View.VISIBLE);
            }
        }

        final BookingStatusMapper.BookingStatus bookingStatus = BookingStatusMapper.fromApiValue(trip.getStatus());
        tripStatus.setText(resources.getString(bookingStatus.getLabelResId()));

        // Only completed and cancelled trips get an icon and colour; every other status keeps its
        // text colour unchanged.
        if (bookingStatus == BookingStatusMapper.BookingStatus.COMPLETED) {
            picasso.load(R.drawable.ic_booking_complete).into(statusIcon);
            tripStatus.setTextColor(ContextCompat.getColor(this, R.color.green_action));
            statusIcon.setVisibility(View.VISIBLE);
        } else if (bookingStatus == BookingStatusMapper.BookingStatus.CANCELLED) {
            picasso.load(R.drawable.ic_booking_cancelled).into(statusIcon);
            tripStatus.setTextColor(ContextCompat.getColor(this, R.color.text_action));
            statusIcon.setVisibility(View.VISIBLE);
        }

        if (trip.getFare() != null) {
            // Each render replaces the rows of the last one.
            fareBreakdownContainer.removeAllViews();
            if (trip.getFareComponents() != null) {
                // Sorts the trip's own component list in place, reversing
                // FareComponentComparator's order, and rows are added in that order. A null list
                // adds no component rows.
                Collections.sort(trip.getFareComponents(),
                        java.util.Collections.<FareComponent>reverseOrder(
                                new FareComponent.FareComponentComparator()));
                for (FareComponent component : trip.getFareComponents()) {
                    FareComponentView view = new FareComponentView(this);
                    view.setComponent(component);
                    fareBreakdownContainer.addView(view);
                }
            }

            // A promotion, if present, becomes one more row after every component, labelled with
            // promo_code_fare_breakdown.
            PromotionCode promotionCode = trip.getPromotionCode();
            if (promotionCode != null) {
                FareComponentView view = new FareComponentView(this);
                view.setComponent(
                        FareComponent.fromPromotionCode(getResources().getString(R.string.promo_code_fare_breakdown),
                                promotionCode));
                fareBreakdownContainer.addView(view);
            }

            // A single string carries the currency, the amount and the fare type together.
            String fare = CurrencyFormat.formatWithCurrency(trip.getCurrency(),
                    trip.getFare(),
                    trip.getFareType());
            tripFare.setText(fare);
        } else {
            // Without a fare the breakdown is hidden, and the text says the fare is pending,
            // filled in with the supplier name and fare type.
            fareBreakdownContainer.setVisibility(View.GONE);
            tripFare.setText(getResources().getString(R.string.pending_from, trip.getSupplierName(), trip.getFareType()));
        }

        CardDetails paymentCard = trip.getPaymentCard();
        if (paymentCard != null) {
            picasso.load(CardBrandIcons.getCardIcon(paymentCard.getBrand())).into(cardTypeIcon);
            // Shows the card as a mask built by StringUtils.padLeft followed by the last four
            // digits.
            String last4 = StringUtils.padLeft(" ", 5, "*") + paymentCard.getLastFourDigits();
            cardLast4.setText(last4);
        } else {
            cardDetailsContainer.setVisibility(View.GONE);
        }

        // The toolbar can be null here, so the booking id subtitle is set only when it exists.
        if (toolbar != null) {
            toolbar.setSubtitle(resources.getString(R.string.booking_id_display, trip.getSupplierTripId()));
        }
    }

    /**
     * Builds the launch intent. If withTripDetails is not called, the key is absent and
     * injectDependencies ends up with a null trip.
     */
    public static class TripHistoryDetailsIntentBuilder {
        /**
         * Key shared by withTripDetails and injectDependencies, so both read and write the same
         * extra.
         */
        public static final String TRIP_DETAILS = "trip::details";

        private final Bundle extras;

        private TripHistoryDetailsIntentBuilder() {
            extras = new Bundle();
        }

        public static TripHistoryDetailsIntentBuilder create() {
            return new TripHistoryDetailsIntentBuilder();
        }

        /**
         * Parcels the trip into the extras, replacing any earlier one, and returns this for
         * chaining.
         */
        public TripHistoryDetailsIntentBuilder withTripDetails(TripDetails tripDetails) {
            this.extras.putParcelable(TRIP_DETAILS, tripDetails);
            return this;
        }

        public Intent createIntent(Context context) {
            Intent intent = new Intent(context, TripHistoryDetailsActivity.class);

            intent.putExtras(extras);

            return intent;
        }

    }
}
