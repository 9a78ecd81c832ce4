/*
 * Bottom trip panel showing booking status, driver and car details, the payment card and the
 * vehicle vendor logo. Its call, message and cancel buttons are forwarded to a TripStatusListener.
 * The host calls updateTrip with each TripDetails, which fills every section and then sets
 * visibility by status: the requesting view before a driver is assigned, and the status text and
 * car details afterwards. Taps on the handle and the two contact views toggle the collapsible
 * panel.
 */
package com.fensavio.app.presentation.trip.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.BookingStatusMapper;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.common.view.CollapsiblePanelView;
import com.fensavio.app.presentation.view.RequestingTripStatusView;
import com.fensavio.app.util.CardBrandIcons;
import com.fensavio.app.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TripStatusView extends FrameLayout {

    private ImageView drawerIcon;
    private TextView statusText;
    private CarDetailsView carDetails;
    private View cancelButton;
    private View messageDriverButton;
    private View callDriverButton;

    private CollapsiblePanelView slidingPanel;
    private LinearLayout creditCardContainer;
    private ImageView cardTypeIcon;
    private TextView cardLast4;
    private TextView cardExpiry;
    private ImageView vehicleVendorLogo;
    private RequestingTripStatusView requestedView;
    private TextView acceptedText;

    /**
     * Set through setActions and may stay null; each click handler checks it before calling.
     */
    private TripStatusListener listener;
    /**
     * Read by toggleExpanded: true means the next toggle expands the panel.
     */
    private boolean expanded;


    public interface TripStatusListener {

        void onCallDriver();

        void onMessageDriver();

        void onCancelTrip();
    }

    public TripStatusView(Context context) {
        super(context);
        initViews(context);
    }

    public TripStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TripStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_trip_status, this);

        drawerIcon = (ImageView) findViewById(R.id.iv_drawer_icon);
        statusText = (TextView) findViewById(R.id.tv_trip_status);
        carDetails = (CarDetailsView) findViewById(R.id.car_details_view);
        creditCardContainer = (LinearLayout) findViewById(R.id.credit_card_container);
        cardTypeIcon = (ImageView) findViewById(R.id.img_card_type);
        cardLast4 = (TextView) findViewById(R.id.tv_card_last_4);
        cardExpiry = (TextView) findViewById(R.id.tv_card_expiry);
        vehicleVendorLogo = (ImageView) findViewById(R.id.iv_vehicle_vendor_logo);
        requestedView = (RequestingTripStatusView) findViewById(R.id.requested_view);
        acceptedText = (TextView) findViewById(R.id.tv_accepted);

        OnClickListener collapseListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpanded();
            }
        };

        // Both contact views and the handle share one listener, so a tap on any of them toggles
        // the panel.
        findViewById(R.id.small_contact).setOnClickListener(collapseListener);
        findViewById(R.id.small_contact2).setOnClickListener(collapseListener);
        LinearLayout handle = (LinearLayout) findViewById(R.id.handle);
        handle.setOnClickListener(collapseListener);


        cancelButton = findViewById(R.id.cancel_trip);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
        messageDriverButton = findViewById(R.id.message_driver);
        messageDriverButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMessageDriverClicked();
            }
        });
        callDriverButton = findViewById(R.id.call_driver);
        callDriverButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallDriverClicked();
            }
        });

        slidingPanel = (CollapsiblePanelView) findViewById(R.id.sliding_up_pane);
        slidingPanel.setCollapsedHeight(getResources().getDimension(R.dimen.trip_status_collapsed_height));
        slidingPanel.setExpandedHeight(getResources().getDimension(R.dimen.trip_status_expanded_height));
    }

    public void setActions(TripStatusListener listener) {
        this.listener = listener;
    }

    public void setRotationLabels(List<String> labels) {
        requestedView.setLabels(labels);
    }

    /**
     * Formats the accepted message with the driver name and shows it in the requesting view.
     */
    public void setAcceptedDriverName(String driverName) {
        requestedView.showStatus(getResources().getString(R.string.accepted_message, driverName));
    }

    /**
     * Each call resets the toggle so the next tap expands the panel, then refreshes the logo,
     * status text, driver details and payment card before adjusting visibility.
     * updateDriverDetails makes the car details visible, and the switch below hides them again for
     * requested and accepted trips, so this order matters.
     */
    public void updateTrip(TripDetails tripDetails) {
        expanded = true;
        loadVehicleLogo(tripDetails);
        setStatusText(tripDetails);
        updateDriverDetails(tripDetails);
        updatePaymentCard(tripDetails.getPaymentCard());
        BookingStatusMapper.BookingStatus status = BookingStatusMapper.fromApiValue(tripDetails.getStatus());
        switch (status) {
            case REQUESTED:
            case ACCEPTED:
                requestedView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps their space in the layout.
                statusText.setVisibility(View.INVISIBLE);
                carDetails.setVisibility(View.INVISIBLE);
                break;
            case POB:
                // While the passenger is on board, the three driver actions are disabled and
                // dimmed to 40% opacity. The case then falls through to the default branch, which
                // shows the status text and car details.
                callDriverButton.setEnabled(false);
                callDriverButton.setAlpha(0.4f);
                messageDriverButton.setEnabled(false);
                messageDriverButton.setAlpha(0.4f);
                cancelButton.setEnabled(false);
                cancelButton.setAlpha(0.4f);
            default:
                requestedView.clearStatus();
                requestedView.setVisibility(View.INVISIBLE);
                acceptedText.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.VISIBLE);
                carDetails.setVisibility(View.VISIBLE);
        }
    }

    private void loadVehicleLogo(TripDetails tripDetails) {
        Picasso.with(getContext())
                .load(tripDetails.getSupplierImageUrl())
                .into(vehicleVendorLogo);
    }

    /**
     * The label comes from the mapped status's resource id, so each status that
     * BookingStatusMapper returns needs a label.
     */
    private void setStatusText(TripDetails tripDetails) {
        Log.i("TRIP-STATUS", tripDetails.getStatus());
        BookingStatusMapper.BookingStatus status = BookingStatusMapper.fromApiValue(tripDetails.getStatus());
        statusText.setText(getResources().getString(status.getLabelResId()));
    }

    private void updateDriverDetails(TripDetails tripDetails) {
        final String driversName = tripDetails.getDriverName();
        final String registrationNumber = tripDetails.getVehicleRegNumber();
        final String vehicleDescription = tripDetails.getVehicleDescription();
        // Prefers the vehicle description; an empty or null description falls back to the vehicle
        // type.
        final String vehicleType = TextUtils.isEmpty(vehicleDescription) ? tripDetails.getVehicleType() : vehicleDescription;
        final String driversImageUrl = tripDetails.getDriverImageUrl();

        carDetails.setDetails(driversName, registrationNumber, vehicleType, driversImageUrl);

        if (carDetails.getVisibility() != View.VISIBLE) {
            carDetails.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The card is dereferenced directly, so updateTrip needs trips that have a payment card. The
     * expiry is the month passed through padLeft with width 2 and "0", then a slash and the year.
     */
    private void updatePaymentCard(CardDetails card) {
        final String maskedNumber = StringUtils.padLeft(card.getLastFourDigits(), 8, "*");
        final String expiry = StringUtils.padLeft(card.getExpiryMonth(), 2, "0") + "/" + card.getExpiryYear();

        // The brand icon loads asynchronously, and the generic card drawable shows until it
        // arrives.
        Picasso.with(getContext())
                .load(CardBrandIcons.getCardIcon(card.getBrand()))
                .placeholder(R.drawable.ic_credit)
                .into(cardTypeIcon);
        cardLast4.setText(maskedNumber);
        cardExpiry.setText(expiry);
        creditCardContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The panel toggles before the listener runs.
     */
    private void onCancelClicked() {
        toggleExpanded();
        if (listener != null) {
            listener.onCancelTrip();
        }
    }

    private void onCallDriverClicked() {
        if (listener != null) {
            listener.onCallDriver();
        }
    }

    private void onMessageDriverClicked() {
        if (listener != null) {
            listener.onMessageDriver();
        }
    }

    /**
     * When the flag is true the panel expands and the drawer icon turns 180 degrees; otherwise the
     * panel collapses and the icon resets. The flag then flips, so taps alternate.
     */
    private void toggleExpanded() {
        if (expanded) {
            expandPanel();
        } else {
            collapsePanel();
        }
        expanded = !expanded;
    }

    private void collapsePanel() {
        slidingPanel.setPanelState(CollapsiblePanelView.PanelState.COLLAPSED);
        drawerIcon.setRotation(0);
    }

    private void expandPanel() {
        slidingPanel.setPanelState(CollapsiblePanelView.PanelState.EXPANDED);
        drawerIcon.setRotation(180);
    }
}
