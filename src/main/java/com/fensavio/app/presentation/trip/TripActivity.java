/*
 * Shows one trip in progress: a map, pickup and drop-off addresses, a status panel and a
 * cancellation dialog, all driven by a TripPresenter that this activity builds and attaches to
 * itself. injectDependencies reads either a parcelled TripDetails or a bare trip id from the
 * launch extras, and createPresenter uses whichever is present to choose the presenter
 * constructor. Taps on the status view, cancellation dialog, locate-me button and address picker
 * go to the presenter, which calls back through TripContract.View2 to update views, show dialogs
 * or start other screens. TripActivityBuilder writes the same extra keys that injectDependencies
 * reads.
 */
package com.fensavio.app.presentation.trip;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.fensavio.app.R;
import com.fensavio.app.application.FensavioApplication;
import com.fensavio.app.model.analytics.MixPanelIntentFactory;
import com.fensavio.app.model.api.CancelUseCaseImpl;
import com.fensavio.app.model.api.TripUpdateService;
import com.fensavio.app.model.config.ClientConfiguration;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.BookingLocations;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.presentation.address.AddressActivity;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.cancellation.CancellationPolicyActivity;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.common.view.CancellationDialogView;
import com.fensavio.app.presentation.trip.fragments.TripMapFragment;
import com.fensavio.app.presentation.trip.views.TripStatusView;
import com.fensavio.app.presentation.view.AddressesPickerView;
import com.fensavio.app.service.SessionService;
import com.fensavio.app.util.IntentUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;

import java.util.ArrayList;
import java.util.List;

public class TripActivity extends BaseActivity implements CancellationDialogView.CancellationListener,
                                                          TripContract.View2, TripStatusView
                                                                  .TripStatusListener,
        AddressesPickerView.DropOffListener {

    /**
     * Mixpanel string tweak whose value becomes the message of the call-driver dialog; it falls
     * back to the call_driver_default string, read through the application instance when this
     * class loads.
     */
    private static Tweak<String> callDriverTweak = MixpanelAPI.stringTweak("tweak.airports.copy.calldispatch",
            FensavioApplication.getInstance().getString(R.string.call_driver_default));

    private ImageButton locateMeButton;
    private TripStatusView tripStatusView;
    private CancellationDialogView cancellationDialog;
    private View loadingView;
    private AddressesPickerView addressesPicker;

    /**
     * Set only from the launch extras and never replaced by presenter updates, so initSession,
     * returnToBooking and onDropOffClicked all see the trip as it was when the screen opened.
     */
    private TripDetails tripDetails;
    private String tripId;
    private TripMapFragment mapFragment;

    @Override
    protected BasePresenter createPresenter() {
        return showNoResults();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(true, BaseActivity.ToolbarStyle.DIALOG_TRANSPARENT);
    }

    @Override
    protected void initViews() {
        locateMeButton = (ImageButton) findViewById(R.id.ib_locate_me);
        tripStatusView = (TripStatusView) findViewById(R.id.trip_status);
        cancellationDialog = (CancellationDialogView) findViewById(R.id.cancellation_dialog);
        loadingView = findViewById(R.id.modal_loading);
        addressesPicker = (AddressesPickerView) findViewById(R.id.view_address_picker);

        // The pick-me-up-later option is hidden on this screen, and drop-off taps in the picker
        // come back to onDropOffClicked.
        addressesPicker.setPickMeUpLaterVisibility(false);
        addressesPicker.setActions(this);

        mapFragment = (TripMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_map);
    }

    @Override
    protected void initListeners() {
        tripStatusView.setActions(this);
        cancellationDialog.setCancellationDialogViewListener(this);

        // Recentres the map through the presenter: refreshRoute calls showRoute, which moves the
        // map camera to the presenter's current trip.
        locateMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((TripPresenter) getPresenter()).refreshRoute();
            }
        });
    }

    @Override
    protected void initSession(final SessionService sessionService) {

        // The id inside tripDetails is preferred; otherwise the id read from the extras becomes
        // the session token.
        if (tripDetails != null) {
            tripId = tripDetails.getTripId();
        }
        sessionService.setSessionToken(tripId);
    }

    /**
     * Builds and attaches the presenter. The tag lists stay null when no configuration is loaded,
     * and the presenter then uses an empty label list. Full trip details pick the constructor that
     * can show the trip at once; a bare id picks the one that waits for fetched trip data.
     */
    protected TripPresenter showNoResults() {
        List<String> requestedTags = null;
        List<String> acceptedTags = null;

        ConfigManager configManager = ConfigManager.getInstance();
        ClientConfiguration config = configManager.getConfig();

        if (config != null) {
            requestedTags = config.getTrackingTexts();
            acceptedTags = config.getAcceptedTexts();
        }

        TripPresenter presenter;
        if (tripDetails != null) {
            presenter = new TripPresenter(requestedTags, acceptedTags, tripDetails,
                    new TripUpdateService(), new CancelUseCaseImpl());
        } else {

            presenter = new TripPresenter(requestedTags, acceptedTags, tripId,
                    new TripUpdateService(), new CancelUseCaseImpl());
        }

        presenter.attachView(this);
        return presenter;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_trip_new;
    }

    @Override
    protected boolean isLocationRequired() {
        return true;
    }

    @Override
    public void injectDependencies() {
        Bundle extras = getExtras();
        // With no extras the screen closes at once and no trip field is set.
        if (extras == null) {
            finish();
            return;
        }

        // A parcelled TripDetails takes priority; the bare trip id extra is read only when no
        // TripDetails was passed.
        tripDetails = extras.getParcelable("com.fensavio.app.presentation.trip.tripDetails");
        if (tripDetails == null) {
            tripId = extras.getString("com.fensavio.app.presentation.trip.tripId");
        } else {
            tripId = tripDetails.getTripId();
        }
    }

    // == Presenter callbacks Start ==

    @Override
    public void showNoBookmarks() {
        // Shows the full-screen loading overlay; making it clickable lets it take the taps meant
        // for the views beneath. The presenter calls this while it has no trip yet, and
        // showSearching hides the overlay again before trip details are drawn.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setClickable(true);
    }

    @Override
    public void showSearching() {
        loadingView.setVisibility(View.GONE);
        loadingView.setClickable(false);
    }

    @Override
    public void showTripDetails(final TripDetails trip) {
        // Refreshes addresses, map and status panel from the latest trip, and passes the supplier
        // name to the cancellation dialog so it matches the current supplier.
        updateAddresses(trip);

        updateMap(trip);

        tripStatusView.updateTrip(trip);

        cancellationDialog.setSupplierName(trip.getSupplierName());
    }

    @Override
    public void showRotationLabels(final TripDetails trip, final List<String> requestedLabels) {
        // Called on a change to REQUESTED; the labels already have any supplier placeholder filled
        // in, and the trip argument is not used here.
        tripStatusView.setRotationLabels(requestedLabels);
    }

    @Override
    public void showRotationWithSupplier(final TripDetails trip, final List<String> acceptedLabels) {
        // Called on a change to ACCEPTED, with the accepted labels and the supplier name shown as
        // the driver.
        tripStatusView.setRotationLabels(acceptedLabels);
        tripStatusView.setAcceptedDriverName(trip.getSupplierName());
    }

    private void updateAddresses(final TripDetails trip) {
        // The pickup text is always refreshed. The drop-off text, along with disabling its clear
        // button, changes only when the trip has a destination and isCurrentRequestUpdate is
        // false; otherwise the picker keeps what it shows.
        addressesPicker.setPickupText(trip.getFromLocation().getDisplayName());

        if (trip.getToLocation() != null && !trip.isCurrentRequestUpdate()) {
            addressesPicker.setClearDropOffEnabled(false);
            addressesPicker.setDropOffText(trip.getToLocation().getDisplayName());
        }
    }

    private void updateMap(final TripDetails trip) {
        mapFragment.updateTripDetails(trip);
    }

    @Override
    public void refreshActions() {
        // The presenter calls this when a fetched trip list never contained this trip's id, and
        // the screen simply closes.
        finish();
    }

    @Override
    public void showDropOffLoading(final boolean loading) {
        addressesPicker.setDropOffLoading(loading);
    }

    @Override
    public void showNoHome() {
        // Used for the ENROUTE and ARRIVED statuses.
        addressesPicker.showPickupContainer();
    }

    @Override
    public void showNoWork() {
        // Used for the POB status.
        addressesPicker.showDropOffOnlyView();
    }

    @Override
    public void showRoute(final TripDetails trip) {
        mapFragment.moveCameraToTrip(trip);
    }

    @Override
    public void showBookingError(final String errorMessage) {
        // Non-cancelable, so the user leaves only through OK, which closes the dialog and opens
        // the booking screen. The same pattern applies to the three error dialogs below.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
                .setTitle(R.string.something_went_wrong)
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        returnToBooking();
                    }
                });
        showDialog(dialog);
    }

    @Override
    public void showBookingFailedDialog(final String supplierName) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
                .setTitle(TextUtils.isEmpty(
                        supplierName) ? getString(R.string.title_booking_failed) : getString(R.string.title_booking_failed, supplierName))
                .setMessage(getString(R.string.body_booking_failed))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        returnToBooking();
                    }
                });
        showDialog(dialog);
    }

    @Override
    public void showTitledError(final int titleId, final String errorMessage) {
        AlertDialog.Builder messageBox = new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
                .setTitle(getString(titleId))
                .setCancelable(false)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        returnToBooking();
                    }
                });
        showDialog(messageBox);
    }

    @Override
    public void showErrorDialogRes(final int title, final int error) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
                .setTitle(getString(title))
                .setCancelable(false)
                .setMessage(getString(error))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        returnToBooking();
                    }
                });
        showDialog(dialog);
    }

    /**
     * Opens the booking screen, prefilled with the locations of the launch trip when it is known.
     * setFlags replaces any flags the builder set, and FLAG_ACTIVITY_CLEAR_TOP removes the
     * activities above an existing booking screen in the task instead of stacking a new copy on
     * top.
     */
    private void returnToBooking() {
        BookingActivity.IntentBuilder intentBuilder = BookingActivity.IntentBuilder.create();

        if (tripDetails != null) {
            BookingLocations bookingLocations = new BookingLocations.Builder()
                    .fromTripDetails(tripDetails);
            intentBuilder.withLocations(bookingLocations);
        }

        Intent intent = intentBuilder.build(this);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void openCancellationPolicy(final String tripId, final String cancellationPolicy) {
        // The presenter passes the trip's supplier id as the second argument, which is what
        // reaches setSupplierId here.
        startActivity(CancellationPolicyActivity.CancellationPolicyActivityBuilder
                .create()
                .setTripId(tripId)
                .setSupplierId(cancellationPolicy)
                .build(this));
    }

    @Override
    public void openDialer(final String phoneNumber) {
        // Reached from onMessageDriver through the presenter; the intent comes from
        // IntentUtils.smsIntent, and when it is null nothing is started.
        Intent intent = IntentUtils.smsIntent(phoneNumber);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void promptCallDriver(final String phoneNumber) {
        // The presenter shows this when a trip changes to ACCEPTED with an AIRPORT_US pickup. Each
        // button reports its label through finishWithResult before acting: the positive one then
        // dials, the negative one then calls dismissDialog. This dialog stays cancelable, and
        // cancelling it reports nothing.
        AlertDialog.Builder fiveStarDialog = new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
                .setTitle(R.string.flight_call_driver_title)
                .setMessage(callDriverTweak.get())
                .setPositiveButton(R.string.flight_call_but, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        finishWithResult(MixPanelIntentFactory.createAirportDispatcherIntent(
                                TripActivity.this,
                                getString(R.string.flight_call_but)));
                        dialDriver(phoneNumber);
                    }
                })
                .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        finishWithResult(MixPanelIntentFactory.createAirportDispatcherIntent(
                                TripActivity.this,
                                getString(R.string.cancel)));
                        dismissDialog();
                    }
                });
        showDialog(fiveStarDialog);
    }

    @Override
    public void dialDriver(final String phoneNumber) {
        // Reached from onCallDriver through the presenter and from the call-driver dialog; a null
        // intent starts nothing.
        Intent intent = IntentUtils.dialIntent(phoneNumber);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void setLoading3(final boolean isLoading) {
        // Spinner inside the cancellation dialog, not the full-screen overlay; the presenter turns
        // it on in requestCancel.
        cancellationDialog.setLoading(isLoading);
    }

    @Override
    public void showCancellationError(final String errorCode, final String errorMessage) {
        // OK has no listener, so it only closes the dialog and the user stays on this screen; the
        // error code is not shown.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
                .setTitle(R.string.something_went_wrong)
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null);

        showDialog(dialog);

        // Turned off here because the presenter's onError clears its pending flag but does not
        // touch the spinner.
        cancellationDialog.setLoading(false);
    }

    @Override
    public void showGenericError() {
        // Shown for network, timeout and other errors reported to the presenter.
        showSnackbar(getString(R.string.base_generic_error));
    }

    @Override
    public void onNoAction() {

    }

    /**
     * Left empty, so a forbidden response only stops the spinners through the presenter's
     * stopLoading.
     */
    @Override
    public void onChangeCardClicked() {

    }

    @Override
    public void onCallDriver() {
        ((TripPresenter) getPresenter()).dialDriver();
    }

    @Override
    public void onMessageDriver() {
        ((TripPresenter) getPresenter()).openDialer();
    }

    @Override
    public void onCancelTrip() {
        // Reports the cancel request and opens the confirmation dialog; the cancellation itself
        // starts only in onConfirm.
        finishWithResult(MixPanelIntentFactory.createCancelRequestIntent(this));
        cancellationDialog.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfirm() {
        ((TripPresenter) getPresenter()).requestRebook();
        ((TripPresenter) getPresenter()).requestCancel();
    }

    @Override
    public void rebookTrip(final TripDetails trip) {
        // Reports the confirmed cancellation with the constant "asap" and the trip's current
        // status string.
        finishWithResult(MixPanelIntentFactory.createCancelConfirmationIntent(TripActivity.this,
                "asap", trip.getStatus()));
    }

    @Override
    public void onDismiss2() {
        // Only hides the dialog; a cancellation already sent to the presenter keeps running.
        cancellationDialog.setVisibility(View.GONE);
    }

    @Override
    public void onBodyClick() {
        ((TripPresenter) getPresenter()).openCancellationPolicy();
    }

    @Override
    public void onDropOffClicked(final AddressesPickerView view) {
        // Opens the address screen for a drop-off address, passing the launch trip's pickup
        // coordinates when known. Request code 1 must match the case handled in onActivityResult.
        AddressActivity.AddressIntentBuilder intentBuilder = AddressActivity.AddressIntentBuilder
                .create()
                .setAddressType("dropoff_address");

        if (tripDetails != null) {
            Location location = tripDetails.getFromLocation();
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                intentBuilder.setPickupLocation(latitude, longitude);
            }
        }
        Intent intent = intentBuilder.build(this);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only an OK result for request code 1 is handled: the picked Location is read from the
        // "Constants.Extras.Address" extra and handed to the presenter, which shows the drop-off
        // spinner and sends the update. Every result is still passed on to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Location address =
                            data.getParcelableExtra("Constants.Extras.Address");

                    ((TripPresenter) getPresenter()).updateDropOff(address);
                    break;
                default:
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showLiveIndicator(final ArrayList tripDetails) {
        ((TripPresenter) getPresenter()).onTripsFetched(tripDetails);
    }

    /**
     * Builds the launch intent for this activity; when trip details are set, injectDependencies
     * ignores the trip id extra.
     */
    public static class TripActivityBuilder {
        private final Bundle bundle = new Bundle();

        private TripActivityBuilder() {
        }

        public static TripActivityBuilder newBuilder() {
            return new TripActivityBuilder();
        }

        public TripActivityBuilder setTripId(final String tripId) {
            bundle.putString("com.fensavio.app.presentation.trip.tripId", tripId);
            return this;
        }

        public TripActivityBuilder setTripDetails(final TripDetails tripDetails) {
            bundle.putParcelable("com.fensavio.app.presentation.trip.tripDetails", tripDetails);
            return this;
        }

        public Intent build(final Context context) {
            Intent intent = new Intent(context, TripActivity.class);
            intent.putExtras(bundle);
            return intent;
        }
    }
}
