/*
 * Screen that shows one booking's details and lets the user cancel it. The trip arrives as a
 * parcelable extra built by Builder, is read in injectDependencies and is passed to
 * TripDetailsPresenter, which pushes each section into this activity through the View2 callbacks.
 * Cancelling goes from the cancel button to the overlay CancellationDialogView, whose confirm
 * callback asks the presenter to cancel. The presenter's results come back as loading changes,
 * error dialogs, or a booking-failed dialog that closes the screen.
 */
package com.fensavio.app.presentation.details;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.analytics.MixPanelIntentFactory;
import com.fensavio.app.model.api.CancelUseCaseImpl;
import com.fensavio.app.model.data.domain.BookingStatusMapper;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.cancellation.CancellationPolicyActivity;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.view.CancellationDialogView;
import com.fensavio.app.util.CardBrandIcons;
import com.fensavio.app.util.DensityUtils;
import com.fensavio.app.util.RoundedCornersTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TripDetailsActivity
        extends BaseActivity
        implements View.OnClickListener, CancellationDialogView.CancellationListener,
        TripDetailsContract.View2 {

    private static final String TAG = TripDetailsActivity.class.getSimpleName();

    private TripDetails trip;

    private TextView dayView;
    private TextView dateTimeView;
    private ImageView supplierLogo;
    private TextView pickUpView;
    private TextView dropOffView;
    private TextView vehicleClassView;
    private LinearLayout flightContainer;
    private TextView flightNumberView;
    private TextView statusView;
    private TextView fareView;
    private LinearLayout cardContainer;
    private ImageView cardTypeIcon;
    private TextView cardLast4View;
    private ImageView statusIcon;
    private TextView cancelButton;
    private CancellationDialogView cancellationDialog;

    /**
     * Overlay behind the dialog; its background must be a TransitionDrawable, because
     * showCancellationDialog and hideCancellationDialog cast it to one.
     */
    private FrameLayout cancellationContainer;

    public static class Builder {

        private final Bundle extras = new Bundle();

        private Builder() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public Builder setTrip(TripDetails trip) {
            // The key must match the one injectDependencies reads, or the trip stays null on the
            // receiving side.
            extras.putParcelable("trip::details", trip);
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, TripDetailsActivity.class);
            intent.putExtras(extras);
            return intent;
        }

    }

    protected BasePresenter buildPresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(false, ToolbarStyle.CHILD);
    }

    @Override
    protected void initViews() {
        dayView = (TextView) findViewById(R.id.tv_trip_day);
        dateTimeView = (TextView) findViewById(R.id.tv_trip_datetime);
        supplierLogo = (ImageView) findViewById(R.id.iv_supplier_logo);
        pickUpView = (TextView) findViewById(R.id.tv_trip_pick_up_address);
        dropOffView = (TextView) findViewById(R.id.tv_trip_drop_off_address);
        vehicleClassView = (TextView) findViewById(R.id.tv_vehicle_class);
        flightContainer = (LinearLayout) findViewById(R.id.ll_flight_number_container);
        flightNumberView = (TextView) findViewById(R.id.tv_flight_number);
        statusView = (TextView) findViewById(R.id.tv_trip_status);
        fareView = (TextView) findViewById(R.id.tv_trip_fare);
        cardContainer = (LinearLayout) findViewById(R.id.ll_card_details);
        cardTypeIcon = (ImageView) findViewById(R.id.img_card_type);
        cardLast4View = (TextView) findViewById(R.id.tv_card_last_4);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        cancelButton = (TextView) findViewById(R.id.tv_cancel_booking);
        cancellationDialog = (CancellationDialogView) findViewById(R.id.cancellation_dialog);
        cancellationContainer = (FrameLayout) findViewById(R.id.cancellation_view_container);
    }

    @Override
    protected void initListeners() {
        cancelButton.setOnClickListener(this);
        cancellationDialog.setCancellationDialogViewListener(this);
    }

    /**
     * Expects injectDependencies to have set trip already, because the presenter keeps whatever
     * reference it gets here; this activity is attached as its view.
     */
    protected TripDetailsPresenter createPresenter() {
        TripDetailsPresenter presenter = new TripDetailsPresenter(trip, new CancelUseCaseImpl());
        presenter.attachView(this);
        return presenter;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_trip_details;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    public void injectDependencies() {
        // Without extras, only an error is logged and trip remains null.
        if (getExtras() != null) {
            trip = getExtras().getParcelable("trip::details");
        } else {
            Log.e(TAG, "No Activity Extras Provided.");
        }
    }

    @Override
    public void onClick(View view) {
        if(view.equals(cancelButton)) {
            showCancellationDialog();
        }
    }

    @Override
    public void onConfirm() {
        // Passes an intent built from the fixed label "prebook" and the trip's status to
        // finishWithResult, then shows the dialog spinner and asks the presenter to cancel the
        // booking.
        finishWithResult(MixPanelIntentFactory.createCancelConfirmationIntent(this,
                                                                      "prebook",
                                                                      trip.getStatus()));
        cancellationDialog.setLoading(true);
        ((TripDetailsPresenter) getPresenter()).cancelBooking();
    }

    @Override
    public void onDismiss2() {
        hideCancellationDialog();
    }

    /**
     * Tapping the body text asks the presenter, which answers through showCancellationPolicy with
     * the trip and supplier ids.
     */
    @Override
    public void onBodyClick() {
        ((TripDetailsPresenter) getPresenter()).openCancellationPolicy();
    }

    @Override
    public void showCancellationPolicy(String tripId, String supplierId) {
        startActivity(CancellationPolicyActivity.CancellationPolicyActivityBuilder.create()
                .setTripId(tripId).setSupplierId(supplierId).build(this));
    }

    @Override
    public void showBookingId(String bookingId) {
        // Ignores the argument and reads the supplier trip id from trip directly; the presenter
        // passes that same id from the same trip object, so the subtitle is the same either way.
        toolbar.setSubtitle(getString(R.string.booking_id_display, trip.getSupplierTripId()));
    }

    @Override
    public void showDateTime(String dateTime) {
        dateTimeView.setText(dateTime);
    }

    @Override
    public void showNoBookmarks() {
        // The presenter calls this when the pick-up location or its long name is missing, and the
        // address falls back to the unknown text.
        pickUpView.setText(R.string.unknown);
    }

    @Override
    public void showPickUp(String address) {
        pickUpView.setText(address);
    }

    @Override
    public void showSearching() {
        // Called for a missing drop-off location or name; the drop-off field shows the unknown
        // text.
        dropOffView.setText(R.string.unknown);
    }

    @Override
    public void showDropOff(String address) {
        dropOffView.setText(address);
    }

    @Override
    public void showFlightNumber(String flightNumber) {
        flightNumberView.setText(flightNumber);
        flightContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshActions() {
        // Called when the pick-up is not an airport or has no flight number; hides the whole
        // flight row.
        flightContainer.setVisibility(View.GONE);
    }

    @Override
    public void showNoHome() {
        // Shown for a cancelled status, with the cancelled icon and action-coloured status text.
        Picasso.with(this).load(R.drawable.ic_booking_cancelled).into(statusIcon);
        statusView.setTextColor(ContextCompat.getColor(this, R.color.text_action));
        statusIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoWork() {
        // Shown for a completed status, with the tick icon and green status text.
        Picasso.with(this).load(R.drawable.ic_tick).into(statusIcon);
        statusView.setTextColor(ContextCompat.getColor(this, R.color.text_green));
        statusIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVehicleClass(String vehicleClass) {
        vehicleClassView.setText(vehicleClass);
    }

    @Override
    public void onChangeCardClicked() {
        // Called when the trip has no vehicle type; shows the unknown text in its place.
        vehicleClassView.setText(R.string.unknown);
    }

    @Override
    public void showFare(String fare) {
        fareView.setText(fare);
    }

    @Override
    public void showPendingFare(String supplierName, String fareType) {
        // Used when the trip has no fare; fills the supplier name and the fare type into the
        // pending_from format.
        fareView.setText(getString(R.string.pending_from, supplierName, fareType));
    }

    @Override
    public void showCardDetails(String cardType, String last4) {
        // CardBrandIcons maps the brand string to an icon, and last4 already carries the prefix
        // the presenter added.
        Picasso.with(this).load(CardBrandIcons.getCardIcon(cardType)).into(cardTypeIcon);
        cardLast4View.setText(last4);
    }

    @Override
    public void hideCardDetails() {
        cardContainer.setVisibility(View.GONE);
    }

    @Override
    public void showTripDetails(TripDetails details) {
        // Also feeds the dialog body, so the confirmation text names the supplier before the
        // dialog is ever shown.
        cancellationDialog.setSupplierName(details.getSupplierName());
        dayView.setText(details.getSupplierName());
        dayView.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        // Resizes the supplier image to a 48 dp square, converted to pixels, before rounding its
        // corners with a value of 12.
        int dimension = DensityUtils.dpToPx(48.0f);
        Picasso.with(this)
                .load(details.getSupplierImageUrl())
                .resize(dimension, dimension)
                .transform(new RoundedCornersTransform(12))
                .into(supplierLogo);

        // The label comes from the mapped status, while the status icon and colour are set
        // separately by showNoWork or showNoHome.
        BookingStatusMapper.BookingStatus status = BookingStatusMapper.fromApiValue(details.getStatus());
        statusView.setText(status.getLabelResId());
    }

    @Override
    public void showError(String message) {
        // Hides the cancellation dialog first. The alert cannot be cancelled by the back key, only
        // closed with OK, and an empty or null message falls back to generic_error_message.
        hideCancellationDialog();
        showDialog(new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
                .setTitle(getString(R.string.something_went_wrong))
                .setMessage(TextUtils.isEmpty(message) ? getString(R.string.generic_error_message)
                        : message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }));
    }

    @Override
    public void showBookingFailed(String reason) {
        // The reason is the supplier name from the presenter, filled into the title; pressing OK
        // dismisses the alert and finishes the activity.
        hideCancellationDialog();
        showDialog(new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
                .setTitle(getString(R.string.title_booking_failed, reason))
                .setMessage(R.string.body_booking_failed)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                }));
    }

    @Override
    public void showGenericError() {
        showSnackbar(R.string.base_generic_error);
    }

    @Override
    public void onEmpty() {
        // NOOP
    }

    @Override
    public void setLoading2(boolean loading) {
        cancellationDialog.setLoading(loading);
    }

    @Override
    public void onCancellationFailed(String title, String message) {
        // Ignores the given title and message: the empty string makes showError use
        // generic_error_message whatever text the failure had. The spinner is then turned off on
        // the dialog that showError has just hidden.
        showError("");
        cancellationDialog.setLoading(false);
    }

    /**
     * Fades the overlay background in over 300 ms and makes the container clickable so it takes
     * taps meant for the screen below, then shows the dialog.
     */
    private void showCancellationDialog() {
        ((TransitionDrawable) cancellationContainer.getBackground()).startTransition(300);
        cancellationContainer.setClickable(true);
        cancellationDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses the same 300 ms transition and releases the container's taps. showError and
     * showBookingFailed both call this, so any error dialog also closes the cancellation dialog.
     */
    private void hideCancellationDialog() {
        cancellationDialog.setVisibility(View.GONE);
        ((TransitionDrawable) cancellationContainer.getBackground())
                .reverseTransition(300);
        cancellationContainer.setClickable(false);
    }

    /**
     * Forwards a trip list to the presenter, which picks out this trip and may report a failed or
     * cancelled booking.
     */
    @Override
    public void showLiveIndicator(ArrayList trips) {
        ((TripDetailsPresenter) getPresenter()).onTripsLoaded(trips);
    }
}
