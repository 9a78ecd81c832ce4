/*
 * Screen where the user types an airline, picks it from a search list, enters a flight number and
 * taps the button to check the flight. FlightDetailsView reports edits through its Listener, and
 * this activity forwards searches to FlightNumberPresenter and shows the presenter's results. A
 * successful check stores the response in the presenter, and 500 ms later the screen closes with
 * the completed Location as its result. The origin Location from the launch intent is shared
 * state: the click writes the flight number into it and buildResultIntent fills in the rest.
 */
package com.fensavio.app.presentation.flightnumber;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.analytics.MixPanelIntentFactory;
import com.fensavio.app.model.api.AirlineSearchService;
import com.fensavio.app.model.data.domain.Airline;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.dto.response.FlightDetailsResponse;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.presentation.flightnumber.adapter.AirlineAdapter;
import com.fensavio.app.presentation.flightnumber.widget.FlightDetailsView;
import com.fensavio.app.presentation.view.LoadingButtonView;
import com.fensavio.app.presentation.view.RecyclerWithEmptyAndLoadingStateView;
import com.fensavio.app.util.KeyboardUtils;

import java.util.List;

public class FlightNumberActivity extends BaseActivity implements View.OnClickListener, ItemAdapter.ItemClickListener<Airline>, FlightNumberContract.View2, FlightDetailsView.Listener {

    /**
     * Static and bound to the main looper, so the delayed close runs on the UI thread; until it
     * fires, the pending Runnable keeps this activity reachable.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private LoadingButtonView searchButton;
    private FlightDetailsView detailsView;
    private RecyclerWithEmptyAndLoadingStateView airlineList;
    private View focusThiefView;
    private TextView invalidFlightText;
    private AirlineAdapter adapter;
    private Location origin;

    @Override
    protected BasePresenter createPresenter() {
        // The base class calls this to get its presenter; onConfirm wires in the flight details
        // interactor and the airline search service.
        return onConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(false, ToolbarStyle.CHILD);
        getToolbar().setTitle(R.string.flight_details);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is attached again on every resume so presenter callbacks reach this instance;
        // the list spinner is then switched off, clearing any spinner left from a search started
        // before the pause.
        if (getPresenter() != null) {
            ((FlightNumberPresenter) getPresenter()).attachView(this);
        }
        airlineList.setLoading(false);
    }

    @Override
    protected void initViews() {
        searchButton = (LoadingButtonView) findViewById(R.id.flight_search_but);
        detailsView = (FlightDetailsView) findViewById(R.id.flight_details_view);
        airlineList = (RecyclerWithEmptyAndLoadingStateView) findViewById(R.id.airline_list);
        focusThiefView = findViewById(R.id.focus_thief);
        invalidFlightText = (TextView) findViewById(R.id.invalid_flight);

        adapter = new AirlineAdapter(this);
        adapter.setClickListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false);
        airlineList.setLayoutManager(mLayoutManager);
        airlineList.setAdapter(adapter);
        airlineList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        searchButton.setOnClickListener(this);
    }

    protected FlightNumberPresenter onConfirm() {
        return new FlightNumberPresenter(new FlightDetailsInteractor(), new AirlineSearchService());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_flight_numbers;
    }

    @Override
    public void showNoResults() {
        // Shows the button with the check_flight label, but only when it is GONE or still reads
        // flight_confirm. onClick acts only on the check_flight label, so this is what re-arms a
        // search. A visible or INVISIBLE button that already reads check_flight is left as it is.
        if (searchButton.getVisibility() == View.GONE
                || (TextUtils.equals(searchButton.getText(), getString(R.string.flight_confirm)))) {
            searchButton.setLoading(false);
            searchButton.setButtonText(R.string.check_flight);
            invalidFlightText.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    protected void injectDependencies() {
        // With no extras, origin stays null. The search click writes into it, so callers must pass
        // it through FlightNumberIntentBuilder.setLocation.
        if (getExtras() != null) {
            // This key must match the one FlightNumberIntentBuilder.setLocation writes.
            origin = (Location) getExtras().getParcelable("extra::origin");
        }
    }

    @Override
    public void showAirlines(List<Airline> airlines) {
        searchButton.setLoading(false);
        airlineList.setLoading(false);
        adapter.setItems(airlines);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showFlightDetails(FlightDetailsResponse flightDetails) {
        searchButton.setLoading(false);
        // INVISIBLE rather than GONE keeps the button out of the GONE test in showNoResults.
        searchButton.setVisibility(View.INVISIBLE);
        focusThiefView.requestFocus();
        detailsView.setValidColor();
        // The keyboard is hidden from whichever view now holds focus. The response is then stored
        // in the presenter, because buildResultIntent reads it when the Runnable runs 500 ms
        // later.
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        ((FlightNumberPresenter) getPresenter()).setFlightDetails(flightDetails);

        // Return the updated location after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithResult(MixPanelIntentFactory.createAirportPickupActiveIntent(FlightNumberActivity.this));
                setResult(RESULT_OK, ((FlightNumberPresenter) getPresenter()).buildResultIntent(origin));
                FlightNumberActivity.this.finish();
            }
        }, 500L);
    }

    @Override
    public void showNoBookmarks() {
        // A failed lookup hides the button entirely and shows the invalid-flight text; because the
        // button is then GONE, the next showNoResults call restores it.
        searchButton.setLoading(false);
        searchButton.setVisibility(View.GONE);
        invalidFlightText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSearching() {
        // Timeouts here, and network and other failures in refreshActions, re-arm the button
        // through showNoResults without showing any message.
        searchButton.setLoading(false);
        showNoResults();
    }

    @Override
    public void refreshActions() {
        searchButton.setLoading(false);
        showNoResults();
    }

    @Override
    public void showNoHome() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flight_search_but:
                // Acts only while the button reads check_flight. The flight number written into
                // origin is the picked airline's ICAO code plus the typed digits, so an airline
                // must already be picked.
                if (TextUtils.equals(searchButton.getText(), getString(R.string.check_flight))) {
                    searchButton.setLoading(true);
                    origin.setFlightNumber(detailsView.getFlightNumber());
                    ((FlightNumberPresenter) getPresenter()).loadFlightDetails(origin);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithResult(MixPanelIntentFactory.createAirportPickupCancelledIntent(this));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow reports the same cancelled event as back, then super handles the item.
            case android.R.id.home:
                finishWithResult(MixPanelIntentFactory.createAirportPickupCancelledIntent(this));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(getCurrentFocus());
    }

    @Override
    public void filterAirlines(String prefix) {
        ((FlightNumberPresenter) getPresenter()).searchAirlines(prefix);
        // Called on each airline keystroke. The spinner stays on until showAirlines, which the
        // presenter calls on success and, with an empty list, on failure.
        airlineList.setLoading(true);
        if (invalidFlightText.getVisibility() != View.GONE) {
            invalidFlightText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoWork() {
        // INVISIBLE hides the list but keeps its space in the layout; onChangeCardClicked shows it
        // again.
        airlineList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onChangeCardClicked() {
        airlineList.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSearchButton() {
        searchButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSearchButton() {
        searchButton.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View view, Airline airline) {
        detailsView.setAirline(airline);
    }

    /**
     * Builds the launch intent; its only extra is the origin, stored under the key that
     * injectDependencies reads.
     */
    public static class FlightNumberIntentBuilder {

        private Bundle extras;

        private FlightNumberIntentBuilder() {
            extras = new Bundle();
        }

        public static FlightNumberIntentBuilder create() {
            return new FlightNumberIntentBuilder();
        }

        public FlightNumberIntentBuilder setLocation(Location origin) {
            extras.putParcelable("extra::origin", origin);
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, FlightNumberActivity.class);
            intent.putExtras(extras);
            return intent;
        }
    }
}
