/*
 * Booking form showing pick-up and drop-off addresses, an optional scheduled date and time, and an
 * optional airline row, inflated from view_address_picker into this layout. Clicks on its parts go
 * through one onClick to a Listener set via setActions. Callers drive the display through setters
 * that toggle visibility, text and colors. hasDropOff records whether real drop-off text is shown,
 * so later visibility changes don't reveal the wrong drop-off icon. Airline and date-time state
 * together pick the airport label text.
 */
package com.fensavio.app.presentation.booking.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.presentation.view.DropOffFullImageView;
import com.fensavio.app.presentation.view.DropOffImageView;
import com.fensavio.app.presentation.view.PickUpFullImageView;
import com.fensavio.app.presentation.view.PickUpImageView;

public class AddressPickerView extends LinearLayout implements View.OnClickListener {
    private TextView pickUpText;
    private TextView dropOffText;
    private FrameLayout pickUpContainer;
    private FrameLayout dropOffContainer;
    private PickUpImageView pickUpImage;
    private PickUpFullImageView pickUpFullImage;
    private DropOffFullImageView dropOffFullImage;
    private ImageView clearDestination;
    private DropOffImageView dropOffImage;
    private View dropOffRow;
    private View addressDivider;
    private ImageView scheduledIcon;
    private View dateTimeContainer;
    private TextView dateTime;
    private LinearLayout dateTimeLabels;
    private TextView dateTimeSet1;
    private TextView dateTimeSet2;
    private ImageView clearDateTime;
    private View dateTimeDivider;
    private TextView airline;
    private ViewGroup backgroundContainer;
    private View airlineDivider;
    private View airlineContainer;
    private ImageView clearAirline;
    private TextView airportPickup;
    private TextView pickupSubtitle;
    private TextView dropoffSubtitle;

    /**
     * Set through setActions; while it is null, onClick ignores clicks.
     */
    private Listener listener;
    /**
     * True only after setDropOffText receives non-empty text; empty or null text clears it again.
     */
    private boolean hasDropOff = false;

    public AddressPickerView(Context context) {
        super(context);
        initViews(context);
    }

    public AddressPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Both constructors run this, so every child reference is looked up once after inflation, and
     * click handlers are bound before any setter can be called.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.view_address_picker, this);

        enableSoftwareLayer();

        pickUpText = findViewById(R.id.tv_pickup);
        dropOffText = findViewById(R.id.tv_dropoff);
        pickUpContainer = findViewById(R.id.pickup_frame_container);
        dropOffContainer = findViewById(R.id.dropoff_frame_container);
        pickUpImage = findViewById(R.id.pickup_image_view);
        pickUpFullImage = findViewById(R.id.pickup_image_view_full);
        dropOffFullImage = findViewById(R.id.drop_off_image_view_full);
        clearDestination = findViewById(R.id.iv_clear_destination);
        dropOffImage = findViewById(R.id.drop_off_image_view);
        dropOffRow = findViewById(R.id.dropoff_container);
        addressDivider = findViewById(R.id.address_divider);
        scheduledIcon = findViewById(R.id.iv_scheduled);
        dateTimeContainer = findViewById(R.id.date_time_container);
        dateTime = findViewById(R.id.tv_date_time);
        dateTimeLabels = findViewById(R.id.date_time_labels);
        dateTimeSet1 = findViewById(R.id.tv_date_time_set_1);
        dateTimeSet2 = findViewById(R.id.tv_date_time_set_2);
        clearDateTime = findViewById(R.id.iv_clear_date_time);
        dateTimeDivider = findViewById(R.id.date_time_divider);
        airline = findViewById(R.id.tv_airline);
        backgroundContainer = findViewById(R.id.background_container);
        airlineDivider = findViewById(R.id.airline_divider);
        airlineContainer = findViewById(R.id.airline_container);
        clearAirline = findViewById(R.id.iv_airline_clear);
        airportPickup = findViewById(R.id.airport_pickup);
        pickupSubtitle = findViewById(R.id.subtitle_pickup);
        dropoffSubtitle = findViewById(R.id.subtitle_dropoff);

        bindClickListeners();
    }

    private void enableSoftwareLayer() {
        // Render this view with a software layer
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private void bindClickListeners() {
        pickUpContainer.setOnClickListener(this);
        dropOffContainer.setOnClickListener(this);
        dateTime.setOnClickListener(this);
        dateTimeLabels.setOnClickListener(this);
        clearDestination.setOnClickListener(this);
        clearDateTime.setOnClickListener(this);
        airline.setOnClickListener(this);
        clearAirline.setOnClickListener(this);
    }

    public void setActions(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Each clickable child maps to one Listener callback; the date text and its label group
        // both count as a date-time click.
        if (listener != null) {
            if (view.equals(pickUpContainer)) {
                listener.onPickUpClicked(this);
            } else if (view.equals(dropOffContainer)) {
                listener.onDropOffClicked(this);
            } else if (view.equals(dateTime) || view.equals(dateTimeLabels)) {
                listener.onDateTimeClicked(this);
            } else if (view.equals(clearDestination)) {
                listener.onClearDestination(this);
            } else if (view.equals(clearDateTime)) {
                listener.onClearDateTime(this);
            } else if (view.equals(airline)) {
                listener.onAirlineClicked(this);
            } else if (view.equals(clearAirline)) {
                listener.onClearAirline(this);
            }
        }
    }

    public void setPickUpText(String text) {
        pickUpText.setText(text);
    }

    public void setDropOffText(String text) {
        // Empty or null text shows the placeholder string in the action color, with dropOffImage
        // and no clear button. Real text uses the primary color, the clear button and
        // dropOffFullImage.
        if (TextUtils.isEmpty(text)) {
            hasDropOff = false;
            dropOffText.setText(getResources().getString(R.string.address_picker_dropoff_before_booking));
            dropOffText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_action));
            clearDestination.setVisibility(View.GONE);
            dropOffImage.setVisibility(VISIBLE);
            dropOffFullImage.setVisibility(GONE);
        } else {
            hasDropOff = true;
            dropOffText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
            dropOffText.setText(text);
            clearDestination.setVisibility(VISIBLE);
            dropOffImage.setVisibility(GONE);
            dropOffFullImage.setVisibility(VISIBLE);
        }

    }

    public void setDropOffVisibility(boolean visible) {
        // Showing the drop-off row also swaps the pick-up icon for its full variant and shows the
        // divider between the two addresses.
        addressDivider.setVisibility(visible ? VISIBLE : GONE);
        pickUpFullImage.setVisibility(visible ? VISIBLE : GONE);
        pickUpImage.setVisibility(visible ? GONE : VISIBLE);
        dropOffRow.setVisibility(visible ? VISIBLE : GONE);

        // With a drop-off set, setDropOffText has already chosen dropOffFullImage, so the plain
        // icon is toggled only when none is set.
        if (!hasDropOff) {
            dropOffImage.setVisibility(visible ? VISIBLE : GONE);
        }

        // Hiding the drop-off row also hides the airline row, which notifies the listener through
        // hideAirline.
        if (!visible) {
            hideAirline();
        }
    }

    public void setClearDestinationEnabled(boolean enabled) {
        clearDestination.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // Clickability follows visibility, so a hidden clear icon can't fire onClearDestination.
        clearDestination.setClickable(enabled);
    }


    public void setDateTimeVisibility(boolean visible) {
        dateTimeDivider.setVisibility(visible ? VISIBLE : GONE);
        dateTimeContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDateTimeFieldClickable(boolean clickable) {
        // Passing null detaches this view as the click handler, so taps on the date-time field no
        // longer reach onClick.
        dateTime.setOnClickListener(clickable ? this : null);
        dateTimeLabels.setOnClickListener(clickable ? this : null);
    }

    public void showDateTime(String fullDate, String fullTime, boolean showClearIcon) {
        dateTimeSet1.setText(fullDate);
        dateTimeSet2.setText(fullTime);
        dateTimeSet1.setVisibility(VISIBLE);
        dateTimeSet2.setVisibility(VISIBLE);
        // clearDateTime is shown here and may be set to INVISIBLE below, which, unlike GONE, keeps
        // its space in the layout.
        clearDateTime.setVisibility(VISIBLE);

        // This must run after dateTimeSet2 becomes visible, because updateAirportLabel reads that
        // visibility to pick the pre-book label.
        updateAirportLabel();

        scheduledIcon.setVisibility(GONE);
        dateTime.setVisibility(GONE);

        clearDateTime.setVisibility(showClearIcon ? VISIBLE : View.INVISIBLE);
    }

    public void hideDateTime() {
        dateTimeSet1.setVisibility(GONE);
        dateTimeSet2.setVisibility(GONE);
        clearDateTime.setVisibility(GONE);

        // This runs after dateTimeSet2 is hidden, so the airport label switches to the immediate
        // text.
        updateAirportLabel();

        scheduledIcon.setVisibility(VISIBLE);
        dateTime.setVisibility(VISIBLE);
    }

    public void showAirline(String airlineName, String airlineNumber) {
        airline.setText(getResources().getString(R.string.airline_flightnumber, airlineName,
                                                 airlineNumber));
        // The label starts as the immediate text; updateAirportLabel below changes it to the
        // pre-book text if a date and time are shown.
        airportPickup.setText(getResources().getString(R.string.airport_pickup_immediate));

        backgroundContainer.setBackgroundResource(R.drawable.background_apv_with_airport);

        airlineContainer.setVisibility(VISIBLE);
        airlineDivider.setVisibility(VISIBLE);
        updateAirportLabel();

        listener.onAirlineToggled(true);
    }

    public void setPickupDropOffSubtitlesVisibility(boolean isVisible) {
        // Only hiding is handled; passing true leaves the subtitles and text padding as they are.
        if (!isVisible) {
            dropoffSubtitle.setVisibility(View.GONE);
            pickupSubtitle.setVisibility(View.GONE);

            pickUpText.setPadding(0, 0, 0, 0);
            dropOffText.setPadding(0, 0, 0, 0);
        }
    }


    public void hideAirline() {
        // Returning early when the airline row is already gone keeps the three listener callbacks
        // from firing again, for example when setDropOffVisibility(false) runs after the airline
        // was already cleared.
        if (airlineContainer.getVisibility() == GONE) {
            return;
        }

        backgroundContainer.setBackgroundResource(R.drawable.addresses_picker_background);
        airlineContainer.setVisibility(GONE);
        airlineDivider.setVisibility(GONE);

        listener.onAirlineToggled(false);
        // Hiding the airline also asks the listener to clear the destination and to react to the
        // changed layout.
        listener.onClearDestination(this);
        listener.onAddressLayoutChanged();
    }

    private void updateAirportLabel() {
        // With the airline row shown, the label reads the immediate text when no time is shown
        // (dateTimeSet2 GONE) and the pre-book text otherwise. Without the airline row the label
        // is left unchanged.
        if (airlineContainer.getVisibility() == VISIBLE) {
            if (dateTimeSet2.getVisibility() == GONE) {
                airportPickup.setText(getResources().getString(R.string.airport_pickup_immediate));
            } else {
                airportPickup.setText(getResources().getString(R.string.airport_pickup_prebook));
            }
        }
    }

    public void updateEnabledState(boolean hasDropOffSet, boolean isScheduledUserTrip) {
        pickUpText.setEnabled(true);
        dateTimeContainer.setEnabled(true);

        // The clear-destination icon is offered only for a set drop-off on a trip that isn't a
        // scheduled user trip.
        if (hasDropOffSet && !isScheduledUserTrip) {
            setClearDestinationEnabled(true);
            dropOffText.setEnabled(true);
        } else {
            setClearDestinationEnabled(false);
        }

        if (hasDropOffSet) {
            dropOffText.setEnabled(true);
        } else {
            // Null text resets the drop-off to the placeholder and clears hasDropOff.
            setDropOffText(null);
        }

        // For a scheduled user trip the shown date and time are kept; otherwise they are reset to
        // the unscheduled state.
        if (!isScheduledUserTrip) {
            hideDateTime();
        }

        // This runs after the drop-off text is settled, so setDropOffVisibility sees the final
        // hasDropOff.
        setDropOffVisibility(true);// always show it
        setDateTimeVisibility(true);// always show it
    }

    public interface Listener {
        void onDateTimeClicked(AddressPickerView addressPickerView);

        void onClearDateTime(AddressPickerView addressPickerView);

        void onClearDestination(AddressPickerView addressPickerView);

        void onAirlineToggled(boolean visible);

        void onAirlineClicked(AddressPickerView addressPickerView);

        void onClearAirline(AddressPickerView addressPickerView);

        void onPickUpClicked(AddressPickerView addressPickerView);

        void onDropOffClicked(AddressPickerView addressPickerView);

        void onAddressLayoutChanged();
    }

    public void updateClearDestination(boolean hideClear) {
        // Compares the displayed text with the placeholder string; the clear icon shows only when
        // a real drop-off is displayed and hideClear is false.
        if (!dropOffText.getText().equals(getResources().getString(R.string.address_picker_dropoff_before_booking))
                && !hideClear) {
            setClearDestinationEnabled(true);
            return;
        }
        setClearDestinationEnabled(false);
    }
}
