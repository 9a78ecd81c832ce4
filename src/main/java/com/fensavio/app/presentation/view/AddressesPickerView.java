/*
 * Compound view that inflates a layout with a pickup row, a drop-off row and a date/time row, then
 * switches between a pickup-and-drop-off layout and a drop-off-only layout by toggling which
 * marker images are visible. Construction binds every child and makes the drop-off and date/time
 * rows unclickable. They stay unclickable until setPickupText receives non-empty text, so pickup
 * has to be set before drop-off taps do anything. Drop-off taps go to the DropOffListener given to
 * setActions. Loading, the clear button and the date/time rows are each driven by their own
 * setter.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensavio.app.R;

public class AddressesPickerView extends FrameLayout {

    private TextView pickupText;
    private TextView dropOffText;
    private PickUpImageView pickUpImage;
    private PickUpFullImageView pickUpFullImage;
    private DropOffFullImageView dropOffFullImage;
    private View dropOffOnlyView;

    private ImageView clearDestinationButton;
    private DropOffImageView dropOffImage;
    private View pickupContainer;
    private View addressDivider;
    private ProgressBar dropOffProgressBar;

    private ImageView scheduledIcon;
    private View dateTimeContainer;
    private TextView dateTimeText;
    private TextView dateTimeSetFirstText;
    private TextView dateTimeSetSecondText;
    private ImageView clearDateTimeButton;
    private View dateTimeDivider;

    /**
     * Stays null until setActions is called; while null, drop-off taps are ignored.
     */
    private DropOffListener actionsListener;

    public AddressesPickerView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public AddressesPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public AddressesPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Inflating with this as root attaches the layout's children directly to this FrameLayout,
        // which is why bindViews, called next, can find them with findViewById.
        inflate(context, R.layout.view_addresses_picker, this);
        bindViews();
    }

    private void bindViews() {
        pickupText = (TextView) findViewById(R.id.tv_pickup);

        dropOffText = (TextView) findViewById(R.id.tv_dropoff);

        pickUpImage = (PickUpImageView) findViewById(R.id.pickup_image_view);
        pickUpFullImage = (PickUpFullImageView) findViewById(R.id.pickup_image_view_full);
        dropOffFullImage = (DropOffFullImageView) findViewById(R.id.drop_off_image_view_full);
        dropOffOnlyView = findViewById(R.id.drop_off_only_view);

        clearDestinationButton = (ImageView) findViewById(R.id.iv_clear_destination);
        dropOffImage = (DropOffImageView) findViewById(R.id.drop_off_image_view);
        pickupContainer = findViewById(R.id.pickup_container);
        addressDivider = findViewById(R.id.address_divider);
        dropOffProgressBar = (ProgressBar) findViewById(R.id.dropoff_progress_bar);

        scheduledIcon = (ImageView) findViewById(R.id.iv_scheduled);
        dateTimeContainer = findViewById(R.id.date_time_container);
        dateTimeText = (TextView) findViewById(R.id.tv_date_time);
        dateTimeSetFirstText = (TextView) findViewById(R.id.tv_date_time_set_1);
        dateTimeSetSecondText = (TextView) findViewById(R.id.tv_date_time_set_2);
        clearDateTimeButton = (ImageView) findViewById(R.id.iv_clear_date_time);
        dateTimeDivider = findViewById(R.id.date_time_divider);

        dropOffText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so setActions works whether it is called
                // before or after binding.
                if (actionsListener != null) {
                    actionsListener.onDropOffClicked(AddressesPickerView.this);
                }
            }
        });

        // Both rows start unclickable; the only call that enables them is setPickupText with
        // non-empty text, and nothing in this class disables them again.
        setDropOffEnabled(false);
        setPickMeUpLaterEnabled(false);
    }

    /**
     * The divider and the container always share one state, either both VISIBLE or both GONE.
     */
    public void setPickMeUpLaterVisibility(boolean isVisible) {
        dateTimeDivider.setVisibility(isVisible ? VISIBLE : GONE);
        dateTimeContainer.setVisibility(!isVisible ? GONE : VISIBLE);
    }

    /**
     * Changes clickability only; what is shown is controlled by setPickMeUpLaterVisibility.
     */
    private void setPickMeUpLaterEnabled(boolean isEnabled) {
        dateTimeText.setClickable(isEnabled);
        clearDateTimeButton.setClickable(isEnabled);
    }

    public void setActions(DropOffListener actionsListener) {
        this.actionsListener = actionsListener;
    }

    /**
     * Also resets the text colour to primary, so a placeholder colour set in the layout is
     * replaced once a real address arrives.
     */
    public void setDropOffText(String text) {
        dropOffText.setText(text);
        dropOffText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));

        // Markers switch to the full pair only while the pickup row is shown, so in drop-off-only
        // mode the markers stay hidden.
        if (pickupContainer.getVisibility() == VISIBLE) {
            pickUpImage.setVisibility(GONE);
            dropOffImage.setVisibility(GONE);
            pickUpFullImage.setVisibility(VISIBLE);
            dropOffFullImage.setVisibility(VISIBLE);
        }
    }


    public void setPickupText(String text) {
        // TextUtils.isEmpty is true for null and for "", so either leaves the previous pickup text
        // and the clickable state unchanged.
        if (!TextUtils.isEmpty(text)) {
            pickupText.setText(text);
            setDropOffEnabled(true);
            setPickMeUpLaterEnabled(true);
        }
    }

    private void setDropOffEnabled(boolean isEnabled) {
        dropOffText.setClickable(isEnabled);
    }

    /**
     * While loading, the progress bar replaces the text. Afterwards the clear button becomes
     * VISIBLE whatever setClearDropOffEnabled set before, while its clickability is left
     * unchanged.
     */
    public void setDropOffLoading(boolean isLoading) {
        dropOffProgressBar.setVisibility(isLoading ? View.VISIBLE : GONE);
        dropOffText.setVisibility(isLoading ? GONE : View.VISIBLE);

        clearDestinationButton.setVisibility(isLoading ? View.GONE : VISIBLE);
    }

    public void setClearDropOffEnabled(boolean isEnabled) {
        // INVISIBLE rather than GONE keeps the button's space, so the drop-off text does not shift
        // when it toggles.
        clearDestinationButton.setVisibility(isEnabled ? VISIBLE : INVISIBLE);
        clearDestinationButton.setClickable(isEnabled);
    }

    /**
     * Hides the pickup row, its divider and all four marker images, leaving the drop-off row with
     * dropOffOnlyView as its only marker.
     */
    public void showDropOffOnlyView() {
        addressDivider.setVisibility(GONE);
        pickupContainer.setVisibility(GONE);


        dropOffFullImage.setVisibility(GONE);
        pickUpImage.setVisibility(GONE);
        pickUpFullImage.setVisibility(GONE);
        dropOffImage.setVisibility(GONE);

        dropOffOnlyView.setVisibility(VISIBLE);
    }

    public void showPickupContainer() {

        // The guard makes repeated calls no-ops, so markers already switched by setDropOffText are
        // not reset to this default pairing.
        if (pickupContainer.getVisibility() != VISIBLE) {
            addressDivider.setVisibility(VISIBLE);
            pickupContainer.setVisibility(VISIBLE);

            dropOffFullImage.setVisibility(VISIBLE);
            pickUpImage.setVisibility(GONE);
            pickUpFullImage.setVisibility(VISIBLE);
            dropOffImage.setVisibility(GONE);
            dropOffOnlyView.setVisibility(GONE);

        }
    }

    /**
     * The callback receives the picker itself, so one listener can tell several pickers apart.
     */
    public interface DropOffListener {

        void onDropOffClicked(AddressesPickerView view);
    }
}
