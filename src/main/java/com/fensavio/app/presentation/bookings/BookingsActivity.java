/*
 * Hosts the bookings screen in one of three layouts chosen by the mode extra: a two-tab pager of
 * upcoming and past trips, or a single fragment for either upcoming trips or trip history.
 * injectDependencies reads the sender and mode extras, and initViews then builds the views from
 * mode. The activity is the listener for both fragments and routes a selected trip to the next
 * screen. It forwards upcoming trips passed to showLiveIndicator to UpcomingTripsFragment by a
 * local broadcast. IntentBuilder writes the same extra keys that injectDependencies reads.
 */
package com.fensavio.app.presentation.bookings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.bookings.adapter.BookingsPagerAdapter;
import com.fensavio.app.presentation.bookings.fragment.TripHistoryFragment;
import com.fensavio.app.presentation.bookings.fragment.UpcomingTripsFragment;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.details.TripDetailsActivity;
import com.fensavio.app.presentation.help.HelpActivity;
import com.fensavio.app.presentation.history.TripHistoryDetailsActivity;
import com.fensavio.app.presentation.report.ReportIssueActivity;
import com.fensavio.app.presentation.trip.TripActivity;

import java.util.ArrayList;

public class BookingsActivity extends BaseActivity implements TripHistoryFragment.Listener, UpcomingTripsFragment.Listener {

    private final static String LOG_TAG = BookingsActivity.class.getSimpleName();

    /**
     * Class name of the launching screen, or null when no extras were given; only HelpActivity's
     * name changes what a history tap opens.
     */
    private String sender;
    private String mode;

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
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.vp_bookings);
        FrameLayout fragmentContainer = findViewById(R.id.bookings_fragment_container);
        LinearLayout tabContainer = findViewById(R.id.tab_container);

        // mode must already be set by injectDependencies. For example "upcoming::mode" hides the
        // tabs and shows only UpcomingTripsFragment in the container, while a mode matching none
        // of the three strings shows an empty container.
        if (mode.equals("normal::mode")) {
            tabLayout.setVisibility(View.VISIBLE);
            tabContainer.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            // The pager adapter supplies both tab fragments and their titles, which
            // setupWithViewPager turns into tabs.
            viewPager.setAdapter(new BookingsPagerAdapter(this, getSupportFragmentManager()));
            tabLayout.setupWithViewPager(viewPager);
        } else {
            tabLayout.setVisibility(View.GONE);
            tabContainer.setVisibility(View.GONE);
            fragmentContainer.setVisibility(View.VISIBLE);
            if (mode.equals("upcoming::mode")) {
                replaceFragment(R.id.bookings_fragment_container, UpcomingTripsFragment.newInstance());
            } else if (mode.equals("issue::reporting::mode")) {
                replaceFragment(R.id.bookings_fragment_container, TripHistoryFragment.newInstance());
            }
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bookings;
    }

    @Override
    protected boolean isLocationRequired() {
        return true;
    }

    /**
     * Builds a fresh presenter with this activity already attached as its view; createPresenter
     * returns it.
     */
    protected BookingsPresenter onConfirm() {
        BookingsPresenter bookingsPresenter = new BookingsPresenter();
        bookingsPresenter.attachView(this);

        return bookingsPresenter;
    }

    @Override
    public void injectDependencies() {
        // With no extras, mode falls back to the tabbed layout and sender stays null.
        if (getExtras() != null) {
            Bundle bundle = getExtras();
            sender = bundle.getString("sender");
            mode = bundle.getString("mode");
        } else {
            mode = "normal::mode";
        }
    }

    @Override
    public void showLiveIndicator(ArrayList upcomingTrips) {
        // The list is also broadcast under the action UpcomingTripsFragment registers for, so an
        // UpcomingTripsFragment whose receiver is registered shows it, whether it sits in a tab or
        // stands alone.
        super.showLiveIndicator(upcomingTrips);

        Intent intent = new Intent("upcoming::trips");
        intent.putExtra("extra_upcoming_trips", upcomingTrips);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void showTripDetails(TripDetails tripDetails) {
        Log.d(LOG_TAG, "TRIP: " + tripDetails.toString());
        // A live trip opens the live trip screen; any other trip opens the static details screen.
        if (tripDetails.isLive()) {
            startActivity(TripActivity.TripActivityBuilder.newBuilder()
                    .setTripDetails(tripDetails)
                    .build(this));
        } else {
            startActivity(TripDetailsActivity.Builder.builder()
                    .setTrip(tripDetails)
                    .build(this));
        }
    }

    @Override
    public void onHistoryTripSelected(TripDetails tripDetails) {

        // With no sender, a past trip opens its history details. When the screen was opened from
        // HelpActivity, the trip opens issue reporting instead, and any other non-empty sender
        // starts nothing.
        if (!TextUtils.isEmpty(sender)) {
            if (TextUtils.equals(sender, HelpActivity.class.getName())) {
                startActivity(ReportIssueActivity.Builder.builder()
                        .withTripDetails(tripDetails)
                        .createIntent(this));
            }
        } else {
            startActivity(TripHistoryDetailsActivity.TripHistoryDetailsIntentBuilder.create()
                    .withTripDetails(tripDetails)
                    .createIntent(this));
        }
    }

    /**
     * Builds the launch intent, and its keys "sender" and "mode" must match those read in
     * injectDependencies. For example, setMode("issue::reporting::mode") with
     * setSender(HelpActivity.class.getName()) gives a history-only screen whose taps open issue
     * reporting.
     */
    public static class IntentBuilder {

        private final Bundle extras;

        private IntentBuilder() {
            extras = new Bundle();
        }

        public static IntentBuilder newBuilder() {
            return new IntentBuilder();
        }

        public IntentBuilder setSender(String sender) {
            this.extras.putString("sender", sender);
            return this;
        }

        public IntentBuilder setMode(String mode) {
            this.extras.putString("mode", mode);
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, BookingsActivity.class);
            intent.putExtras(this.extras);
            return intent;
        }
    }
}
