/*
 * Shows a help screen with the user's latest trip, a link to all bookings, a help web page and a
 * support email composer. HelpPresenter, created and attached in onConfirm, calls showTripDetails
 * with the first trip of the journey history, or showNoResults when the history is null. The
 * activity only renders what it is given. showTripDetails keeps the trip, so a tap on the trip row
 * can open ReportIssueActivity for it. The email button goes through the presenter, which builds a
 * footer and calls back sendSupportEmail to open a chooser.
 */
package com.fensavio.app.presentation.help;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.analytics.MixPanelIntentFactory;
import com.fensavio.app.model.data.domain.BookingStatusMapper;
import com.fensavio.app.model.data.domain.FareKind;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.bookings.BookingsActivity;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.common.view.AccountIssueView;
import com.fensavio.app.presentation.report.ReportIssueActivity;
import com.fensavio.app.presentation.web.WebViewActivity;
import com.fensavio.app.util.DensityUtils;
import com.fensavio.app.util.RoundedCornersTransform;
import com.fensavio.app.format.CurrencyFormat;
import com.fensavio.app.format.date.DateFormatters;
import com.squareup.picasso.Picasso;

public class HelpActivity extends BaseActivity
        implements View.OnClickListener, HelpView {

    /**
     * Hidden together with the trip row and the view-all section by showNoResults.
     */
    private TextView issueWithAccount;
    private LinearLayout historyItemContainer;
    private TextView tripDay;
    private TextView tripDatetime;
    private ImageView supplierLogo;
    private TextView vehicleType;
    /**
     * Separator between vehicle type and registration, shown or hidden together with the
     * registration.
     */
    private TextView colonDivider;
    private TextView vehicleRegistration;
    private TextView pickUpAddress;
    private TextView dropOffAddress;
    private TextView tripStatus;
    private TextView tripFare;
    private LinearLayout viewAllBookingsContainer;
    private TextView showAllBookings;
    private TextView showHelpWebView;
    private TextView emailSupport;
    /**
     * Made visible only when a fare exists and its kind is not FareKind.BASE.
     */
    private TextView fareType;
    private ImageView statusIcon;
    private AccountIssueView accountIssueView;
    /**
     * Last trip rendered by showTripDetails and the trip the row tap passes to
     * ReportIssueActivity; it is null until showTripDetails runs.
     */
    private TripDetails tripDetails;

    /**
     * Delegates to onConfirm, so the presenter comes back already attached to this view.
     */
    @Override
    protected BasePresenter createPresenter() {
        return onConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(false, ToolbarStyle.CHILD);
    }

    /**
     * Binds every widget from activity_help; the listeners and render methods use these fields
     * directly and rely on this binding having run first.
     */
    @Override
    protected void initViews() {
        historyItemContainer = findViewById(R.id.history_item_container);
        issueWithAccount = findViewById(R.id.tv_issue_with_account);
        tripDay = findViewById(R.id.tv_trip_day);
        tripDatetime = findViewById(R.id.tv_trip_datetime);
        supplierLogo = findViewById(R.id.iv_supplier_logo);
        vehicleType = findViewById(R.id.tv_vehicle_type);
        colonDivider = findViewById(R.id.colon_divider);
        vehicleRegistration = findViewById(R.id.tv_vehicle_registration);
        pickUpAddress = findViewById(R.id.tv_trip_pick_up_address);
        dropOffAddress = findViewById(R.id.tv_trip_drop_off_address);
        tripStatus = findViewById(R.id.tv_trip_status);
        tripFare = findViewById(R.id.tv_trip_fare);
        viewAllBookingsContainer = findViewById(R.id.view_all_bookings_container);
        showAllBookings = findViewById(R.id.show_all_bookings);
        showHelpWebView = findViewById(R.id.show_help_web_view);
        emailSupport = findViewById(R.id.email_support);
        fareType = findViewById(R.id.tv_fare_type);
        statusIcon = findViewById(R.id.status_icon);
        accountIssueView = findViewById(R.id.account_issue_view);
    }

    @Override
    protected void initListeners() {
        // Each of these four views is matched by identity in onClick.
        historyItemContainer.setOnClickListener(this);
        showAllBookings.setOnClickListener(this);
        showHelpWebView.setOnClickListener(this);
        emailSupport.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_help;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    /**
     * Besides the base behaviour, fills the account issue banner with its title and two body
     * strings and makes it visible.
     */
    @Override
    protected void hideLiveIndicator() {
        super.hideLiveIndicator();
        accountIssueView.setContent(getString(R.string.account_issue_title),
                getString(R.string.account_issue_body_1),
                getString(R.string.account_issue_body_2));
        accountIssueView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates a fresh HelpPresenter and attaches this activity as its HelpView, so the presenter's
     * isViewAttached checks pass when it later renders.
     */
    protected HelpPresenter onConfirm() {
        HelpPresenter presenter = new HelpPresenter();
        presenter.attachView(this);
        return presenter;
    }

    /**
     * Nothing is read from the intent, because HelpIntentBuilder only ever puts an empty bundle.
     */
    @Override
    public void injectDependencies() {
    }

    /**
     * Fills the summary row from one trip and makes the row visible last, so it never appears half
     * filled.
     */
    @Override
    public void showTripDetails(TripDetails trip) {
        this.tripDetails = trip;
        Resources resources = getResources();
        // Picasso loads the logo asynchronously, resizes it to a 48dp square and rounds its
        // corners with RoundedCornersTransform(12).
        int size = DensityUtils.dpToPx(48.0F);
        Picasso.with(this)
                .load(trip.getSupplierImageUrl())
                .resize(size, size)
                .transform(new RoundedCornersTransform(12))
                .into(supplierLogo);

        // The raw API status string is mapped to an enum, and that enum's label resource becomes
        // the status text.
        final BookingStatusMapper.BookingStatus bookingStatus = BookingStatusMapper.fromApiValue(trip.getStatus());
        tripStatus.setText(resources.getString(bookingStatus.getLabelResId()));

        // Completed trips get a tick and green text, and cancelled or declined trips share the
        // cancelled icon and action colour. Any other status leaves the icon and text colour as
        // they already were.
        if (bookingStatus == BookingStatusMapper.BookingStatus.COMPLETED) {
            Picasso.with(this).load(R.drawable.ic_tick).into(statusIcon);
            tripStatus.setTextColor(ContextCompat.getColor(this, R.color.text_green));
            statusIcon.setVisibility(View.VISIBLE);
        } else if (bookingStatus == BookingStatusMapper.BookingStatus.CANCELLED
                || bookingStatus == BookingStatusMapper.BookingStatus.DECLINED) {
            Picasso.with(this).load(R.drawable.ic_booking_cancelled).into(statusIcon);
            tripStatus.setTextColor(ContextCompat.getColor(this, R.color.text_action));
            statusIcon.setVisibility(View.VISIBLE);
        }

        // A null or empty vehicle type falls back to the upper-cased unknown string.
        vehicleType.setText(!TextUtils.isEmpty(trip.getVehicleType()) ?
                trip.getVehicleType() :
                getResources().getString(R.string.unknown).toUpperCase());

        // For live trips the registration and colon are shown, with the same unknown fallback.
        // Otherwise both are GONE, so no dangling colon is left after the vehicle type.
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

        Location fromLocation = trip.getFromLocation();
        // Only a null pickup falls back to unknown; a present location with an empty long name is
        // shown as it is.
        if (fromLocation != null) {
            pickUpAddress.setText(fromLocation.getLongName());
        } else {
            pickUpAddress.setText(getResources().getString(R.string.unknown));
        }

        Location toLocation = trip.getToLocation();

        // The drop-off falls back to unknown_destination both for a null location and for an empty
        // long name.
        if (toLocation != null && !TextUtils.isEmpty(toLocation.getLongName())) {
            dropOffAddress.setText(toLocation.getLongName());
        } else {
            dropOffAddress.setText(getResources().getString(R.string.unknown_destination));
        }

        tripDay.setText(trip.getSupplierName());
        tripDay.setTextColor(ContextCompat.getColor(this, R.color.text_primary));

        // Future trips show their scheduled date through the ISO formatter, and every other trip
        // type shows the creation time through the short formatter.
        if (trip.getTripType() == TripDetails.TripType.FUTURE) {
            tripDatetime.setText(DateFormatters.isoDateFormatter().format(trip.getDateScheduled()));
        } else {
            tripDatetime.setText(DateFormatters.shortDateFormatter().format(trip.getCreatedDateTime()));
        }

        // With a fare, the amount is formatted in the trip currency. A non-BASE fare kind adds its
        // type in brackets, so a fare type "Metered" shows as "(Metered)". Without a fare the text
        // reads tbc, and the fare type view keeps its current visibility.
        if (trip.getFare() != null) {
            String fare = CurrencyFormat.formatAmount(trip.getCurrency(), trip.getFare());
            tripFare.setText(fare);
            if (trip.getFareKind() != FareKind.BASE) {
                fareType.setText(String.format("(%s)", trip.getFareType()));
                fareType.setVisibility(View.VISIBLE);
            }
        } else {
            tripFare.setText(getResources().getString(R.string.tbc));
        }
        historyItemContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the trip row, the account issue link and the view-all section, and disables the
     * show-all button so it cannot open bookings while hidden.
     */
    @Override
    public void showNoResults() {
        historyItemContainer.setVisibility(View.GONE);
        issueWithAccount.setVisibility(View.GONE);
        viewAllBookingsContainer.setVisibility(View.GONE);
        showAllBookings.setClickable(false);
        showAllBookings.setEnabled(false);
    }

    /**
     * The email button does not build the email here: it asks the presenter, which builds the
     * footer and calls back sendSupportEmail.
     */
    @Override
    public void onClick(View view) {
        // Reports an issue for the trip kept by showTripDetails.
        if (view.equals(historyItemContainer)) {
            startActivity(ReportIssueActivity.Builder.builder()
                                                     .withTripDetails(tripDetails).createIntent(this));
        } else if (view.equals(showAllBookings)) {
            // Opens the bookings list in issue-reporting mode and names this class as the sender.
            startActivity(BookingsActivity.IntentBuilder.newBuilder().setSender(HelpActivity.class.getName())
                                                        .setMode("issue::reporting::mode")
                                                        .build(this));
        } else if (view.equals(showHelpWebView)) {
            // Hands an analytics intent for "tap faq support" to finishWithResult, then opens the
            // help web page with its title shown.
            finishWithResult(MixPanelIntentFactory.createNoDataEventIntent(this, "tap faq support"));
            startActivity(WebViewActivity.WebViewIntentBuilder.newBuilder()
                                                              .setUrl("https://helpdesk.example")
                                                              .setShowTitle(true).build(this));
        } else if (view.equals(emailSupport)) {
            ((HelpPresenter) getPresenter()).requestSupportEmail();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        int id = item.getItemId();

        // The toolbar's home button just finishes this activity; every other item goes to the base
        // class.
        if (id == android.R.id.home) {
            finish();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Hands a "tap email support" analytics intent to finishWithResult, then sends the user to an
     * app chooser for an ACTION_SEND email.
     */
    @Override
    public void sendSupportEmail(String footer) {
        finishWithResult(MixPanelIntentFactory.createNoDataEventIntent(this, "tap email support"));
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Customer Support");
        // Four leading newlines leave blank space above the footer for the user's own message.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n" + footer);
        startActivity(Intent.createChooser(emailIntent, getString(R.string.title_activity_intent_chooser_send_email)));
    }

    /**
     * Builds the launch intent for this screen; it has no setters, so the extras bundle it
     * attaches is always empty.
     */
    public static class HelpIntentBuilder {
        private final Bundle extras;

        /**
         * Private, so instances come only from create().
         */
        private HelpIntentBuilder() {
            extras = new Bundle();
        }

        public static HelpIntentBuilder create() {
            return new HelpIntentBuilder();
        }

        public Intent createIntent(Context context) {
            Intent intent = new Intent(context, HelpActivity.class);

            intent.putExtras(extras);

            return intent;
        }
    }
}
