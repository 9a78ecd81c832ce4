/*
 * An address picker screen: typed text goes to the presenter as query changes, and the presenter
 * calls back view methods to fill lists, show bookmarks, open the refinement panel or return a
 * result. One RecyclerView shows either recent locations or search matches, and setLoading swaps
 * which adapter it uses. Every tap on a list item, bookmark or refined match ends in
 * presenter.onLocationSelected. The presenter then answers through selectLocation, which returns
 * the choice and finishes, or through showAirportLocation, which opens the flight number screen.
 * Launch options travel as Bundle extras written by AddressIntentBuilder and read back in
 * injectDependencies under the same keys. Child screens for home, work and flight number reply
 * through request codes 100, 200 and 747.
 */
package com.fensavio.app.presentation.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.fensavio.app.R;
import com.fensavio.app.model.analytics.MixPanelIntentFactory;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.data.domain.CarDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.address.adapter.LocationItemAdapter;
import com.fensavio.app.presentation.address.adapter.LocationListAdapter;
import com.fensavio.app.presentation.address.view.LocationRefinementView;
import com.fensavio.app.presentation.animation.AnimationEndListener;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.presentation.flightnumber.FlightNumberActivity;
import com.fensavio.app.presentation.view.bookmarks.BookmarkedAddressesView;
import com.fensavio.app.util.KeyboardUtils;
import com.fensavio.app.util.LocationProvider;
import com.fensavio.app.util.SimpleTextWatcher;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AddressActivity
        extends BaseActivity<AddressPresenter>
        implements
        AddressView,
        LocationRefinementView.LocationRefinementListener {

    private static final String TAG = AddressActivity.class.getSimpleName();

    /**
     * Holds resultsAdapter at first; setLoading later swaps it between resultsAdapter and
     * searchAdapter.
     */
    private RecyclerView locationsRecycler;
    private LocationRefinementView refinementView;

    private ImageView clearButton;
    private TextView instructionView;

    private EditText searchView;
    private BookmarkedAddressesView bookmarksView;
    private View fullScreenContainer;
    private ProgressBar progressBar;
    private FrameLayout poweredByGoogle;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * Filled by showLocations with matches for the current query, and emptied when the clear
     * button is tapped.
     */
    private LocationListAdapter searchAdapter;
    /**
     * Filled by showRecentLocations.
     */
    private LocationItemAdapter resultsAdapter;

    private String searchQuery;
    private String addressType;
    private boolean destinationRequired;
    private boolean forCarSorting;
    private CarDetails carDetails;
    private boolean preBooking;
    /**
     * Taken from the user's authorisation state rather than from the launch extras.
     */
    private boolean featureEnabled;
    private boolean isAirport;
    /**
     * A pair of 0.0 values means no pickup point is known; see injectDependencies and
     * buildPresenter.
     */
    private double pickupLatitude;
    private double pickupLongitude;

    @Nullable
    @Override
    protected AddressPresenter createPresenter() {
        // The presenter is built from fields filled by injectDependencies. If those are still
        // unset it gets null, false and 0.0 values, and the constructor without coordinates.
        return buildPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // createPresenter is declared @Nullable, so the presenter is checked before use.
        if (getPresenter() != null) {
            getPresenter().updateTitleAndActions();
        }
    }

    @Override
    protected void initViews() {
        setupToolbar(false, ToolbarStyle.CHILD);

        searchView = (EditText) findViewById(R.id.search_view);
        clearButton = (ImageView) findViewById(R.id.search_clear);
        instructionView = (TextView) findViewById(R.id.tv_instruction);

        locationsRecycler = (RecyclerView) findViewById(R.id.rv_locations);
        bookmarksView = (BookmarkedAddressesView) findViewById(R.id.bookmarks_view);
        refinementView = (LocationRefinementView) findViewById(R.id.location_refinement);

        fullScreenContainer = findViewById(R.id.full_screen_container);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        poweredByGoogle = (FrameLayout) findViewById(R.id.powered_by_google);

        // SRC_IN keeps the spinner's shape but paints it white.
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);

        searchAdapter = new LocationListAdapter(this);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        resultsAdapter = new LocationItemAdapter(this);

        locationsRecycler.setLayoutManager(linearLayoutManager);
        locationsRecycler.setAdapter(resultsAdapter);

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
    }

    @Override
    protected void initListeners() {
        refinementView.setActions(this);

        // Both adapters route clicks through chooseLocation, so the keyboard is hidden before the
        // presenter sees the selection.
        searchAdapter.setClickListener(new ItemAdapter.ItemClickListener<Location>() {
            @Override
            public void onItemClick(View view, Location item) {
                chooseLocation(item);
            }
        });

        resultsAdapter.setClickListener(new ItemAdapter.ItemClickListener<Location>() {
            @Override
            public void onItemClick(View view, Location item) {
                chooseLocation(item);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the Editable also fires the text watcher below, so the presenter gets
                // an empty query change as well as onSearchCleared.
                searchView.getText().clear();
                searchAdapter.setItems(Collections.<Location>emptyList());
                getPresenter().onSearchCleared();
            }
        });

        searchView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit. An empty query dims the clear button to 0.2 alpha and makes
                // it unclickable.
                searchQuery = s.toString();
                setClearVisible(!TextUtils.isEmpty(searchQuery));
                getPresenter().onSearchQueryChanged(searchQuery);
            }
        });

        bookmarksView.setHomeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A saved home address is chosen at once. Otherwise a nested AddressActivity is
                // opened with request code 100, and its reply is saved in onActivityResult.
                if (bookmarksView.getHomeAddress() != null) {
                    chooseLocation(bookmarksView.getHomeAddress());
                } else {
                    openSearchForResult("home_address", 100);
                }
            }
        });

        bookmarksView.setWorkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bookmarksView.getWorkAddress() != null) {
                    chooseLocation(bookmarksView.getWorkAddress());
                } else {
                    openSearchForResult("work_address", 200);
                }
            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter only hides the keyboard. Returning true consumes every editor action, so
                // the IME performs no default action of its own.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    KeyboardUtils.hideKeyboard(getCurrentFocus());
                }
                return true;
            }
        });

        // The container background must be a TransitionDrawable, or this cast throws. The forward
        // fade starts only after the panel has finished sliding in.
        slideInAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ((TransitionDrawable) fullScreenContainer.getBackground())
                        .startTransition(getResources()
                                .getInteger(R.integer.animation_duration_slide_out_or_in));
            }
        });

        // The reverse fade starts as the slide-out begins. The panel becomes GONE only at the end,
        // so it stays visible while it slides.
        slideOutAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                refinementView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                ((TransitionDrawable) fullScreenContainer.getBackground())
                        .reverseTransition(getResources()
                                .getInteger(R.integer.animation_duration_slide_out_or_in));
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_address_search;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    /**
     * Attaches this activity as the view before returning, so the presenter can call back at once.
     */
    protected AddressPresenter buildPresenter() {
        AddressPresenter presenter;
        // Pass the pickup coordinates only when they are known
        if (pickupLatitude != 0.0 || pickupLongitude != 0.0) {
            // Only both values at 0.0 count as unknown. For example, latitude 0.0 with longitude
            // 12.5 still takes this branch.
            presenter = new AddressPresenter(addressType, destinationRequired, preBooking,
                    forCarSorting, carDetails, featureEnabled, pickupLatitude, pickupLongitude,
                    isAirport, SessionStore.getInstance());
        } else {
            presenter = new AddressPresenter(addressType, destinationRequired, preBooking,
                    forCarSorting, carDetails, featureEnabled, isAirport, SessionStore.getInstance());
        }
        presenter.attachView(this);

        return presenter;
    }

    @Override
    public void injectDependencies() {
        Bundle extras = getExtras();
        if (extras != null) {
            // Keys must match AddressIntentBuilder. Missing booleans read as false, and a missing
            // string or parcelable reads as null.
            addressType = extras.getString("address::type");
            destinationRequired = extras.getBoolean("destination::required");
            forCarSorting = extras.getBoolean("for::car::sorting");
            carDetails = extras.getParcelable("car");
            preBooking = extras.getBoolean("is::pre::book");
            featureEnabled = UserManager.getInstance().isAuthorised();
            isAirport = extras.getBoolean("is::airport");
            pickupLatitude = extras.getDouble("com.fensavio.app.presentation.address.AddressActivity.pickupLatitude", 0.0);
            pickupLongitude = extras.getDouble("com.fensavio.app.presentation.address.AddressActivity.pickupLongitude", 0.0);

            // Falls back to the last known device location when no pickup point was passed. If
            // that is also null, both stay 0.0 and buildPresenter uses the constructor without
            // coordinates.
            if (pickupLatitude == 0.0 && pickupLongitude == 0.0) {
                LatLng lastKnownLocation = LocationProvider.getInstance().getLastKnownLocation();
                if (lastKnownLocation != null) {
                    pickupLatitude = lastKnownLocation.latitude;
                    pickupLongitude = lastKnownLocation.longitude;
                }
            }
        }
    }

    private void openSearchForResult(String addressType, int requestCode) {
        // The nested screen gets only the address type, so its other flags default to false and
        // null.
        startActivityForResult(AddressIntentBuilder.create().setAddressType(addressType).build(this), requestCode);
    }

    @Override
    public void showSearchEmpty() {
        // The bookmarks row is hidden and made unclickable while a search is empty.
        bookmarksView.setVisibility(View.GONE);
        bookmarksView.setClickable(false);
    }

    @Override
    public void showNoBookmarks() {
    }

    @Override
    public void showBookmarks() {
        bookmarksView.setVisibility(View.VISIBLE);
        bookmarksView.setClickable(true);
    }

    @Override
    public void showHomeLocation(Location location) {
        bookmarksView.setHomeAddress(location);
    }

    @Override
    public void showWorkLocation(Location location) {
        bookmarksView.setWorkAddress(location);
    }

    @Override
    public void showSearching() {
        // refreshActions hides the bar again with INVISIBLE, which keeps its layout space.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLocations(List<Location> collection) {
        searchAdapter.setItems(collection);
        // The adapter is told to redraw after its items are replaced.
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMultipleResults(List<Location> locations) {
        refinementView.setLocations(locations);
        // The panel must be visible before the animation starts, or the slide would not be seen.
        refinementView.setVisibility(View.VISIBLE);
        refinementView.startAnimation(slideInAnimation);
    }

    @Override
    public void refreshActions() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideRefinement() {
        // The panel turns GONE only when slideOutAnimation ends.
        refinementView.startAnimation(slideOutAnimation);
    }

    @Override
    public void selectRefinedLocation(Location item) {
        // Called from LocationRefinementView when the user picks one of several matches.
        getPresenter().onLocationSelected(item);
    }

    @Override
    public void showNoHome() {
        // Same path as tapping an empty home bookmark, using request code 100.
        openSearchForResult("home_address", 100);
    }

    @Override
    public void showNoWork() {
        openSearchForResult("work_address", 200);
    }

    private void setClearVisible(boolean show) {
        clearButton.setAlpha(show ? 1f : 0.2f);
        clearButton.setClickable(show);
    }

    private void chooseLocation(Location item) {
        // getCurrentFocus may return no view when nothing has focus; KeyboardUtils receives that
        // value as it is.
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        getPresenter().onLocationSelected(item);
    }

    @Override
    public void setLoading(final boolean show) {
        // Posts to the UI thread, so the presenter may call it from any thread. true shows
        // resultsAdapter and hides the powered-by frame; false shows searchAdapter and shows the
        // frame.
        runOnUiThread(new Runnable() {
            public void run() {
                locationsRecycler.setAdapter(show ? resultsAdapter : searchAdapter);
                poweredByGoogle.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void showRecentLocations(List<Location> results) {
        // The results are copied before posting, so the adapter gets a snapshot that later changes
        // to the caller's list don't reach.
        final CopyOnWriteArrayList<Location> items = new CopyOnWriteArrayList<>(results);
        runOnUiThread(new Runnable() {
            public void run() {
                resultsAdapter.setItems(items);
                resultsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setTitle2(int resId) {
        // Sets the search field hint, not the toolbar title.
        String hint = getString(resId);
        searchView.setHint(hint);
    }

    @Override
    public void showNoResults() {
        // An empty search result is reported with the generic error text.
        showSnackbar(getString(R.string.base_generic_error));
    }

    @Override
    public void showError(@NonNull String message) {
        // Stores the Snackbar in the inherited snackbar field, shown on the inherited
        // snackbarContainer.
        snackbar = Snackbar.make(snackbarContainer, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void showErrorResource(@StringRes int message) {
        String errorString = getString(message);
        snackbar = Snackbar.make(snackbarContainer, errorString, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void showAirportLocation(Location item) {
        // finishWithResult from the base activity is called with the analytics intent first. The
        // flight number reply then comes back under request code 747 and goes to
        // onLocationConfirmed.
        finishWithResult(MixPanelIntentFactory.createAirportPickupStartedIntent(this));
        Intent fnIntent = FlightNumberActivity.FlightNumberIntentBuilder.create().setLocation(item).build(this);
        startActivityForResult(fnIntent, 747);
    }

    @Override
    public void showMessage(@StringRes int messageRes, String suffix) {
        // A null or empty suffix uses the plain string. Otherwise the suffix fills the string's
        // format argument.
        String text = TextUtils.isEmpty(suffix) ? getString(messageRes) :
                getString(messageRes, suffix);
        instructionView.setText(text);
        instructionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void selectLocation(Location location, String addressReason, CarDetails carDetails) {
        Intent data = new Intent();
        // The casts pick the Parcelable overload of putExtra. carDetails may be null when the
        // activity was started without a car.
        data.putExtra("Constants.Extras.Address", (Parcelable) location);
        data.putExtra("Constants.Extras.AddressReason", addressReason);
        data.putExtra("Constants.Extras.Car", (Parcelable) carDetails);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // While the refinement panel is showing, Back slides it away instead of leaving. A second
        // press during the slide starts the slide-out again.
        if (refinementView.getVisibility() == View.VISIBLE) {
            refinementView.startAnimation(slideOutAnimation);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled, and their data intent is read without a null check.
        // Unknown request codes are ignored, and super is called in every case.
        if (resultCode == Activity.RESULT_OK) {
            Location location = data.getParcelableExtra("Constants.Extras.Address");

            switch (requestCode) {
                case 100:
                    onHomeAddressSet(location);
                    break;
                case 200:
                    onWorkAddressSet(location);
                    break;
                case 747:
                    onFlightNumberReceived(location);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        // The toolbar Up button finishes without a result and skips the refinement handling in
        // onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            KeyboardUtils.hideKeyboard(getCurrentFocus());
            finish();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    private void onFlightNumberReceived(Location location) {
        getPresenter().onLocationConfirmed(location);
    }

    private void onHomeAddressSet(Location location) {
        // The address is logged and saved through the presenter, and the bookmark row is updated
        // at once.
        Log.i(TAG, location.toString());
        getPresenter().saveHomeBookmark(location);
        bookmarksView.setHomeAddress(location);
    }

    private void onWorkAddressSet(Location location) {
        Log.i(TAG, location.toString());
        getPresenter().saveWorkBookmark(location);
        bookmarksView.setWorkAddress(location);
    }

    public static class AddressIntentBuilder {

        /**
         * Every setter writes into this one Bundle and returns the builder for chaining; build
         * copies the extras into a new Intent.
         */
        private final Bundle extras = new Bundle();

        private AddressIntentBuilder() {
        }

        public static AddressIntentBuilder create() {
            return new AddressIntentBuilder();
        }

        public AddressIntentBuilder setAddressType(String addressType) {
            // Each key must match the one read in injectDependencies.
            extras.putString("address::type", addressType);
            return this;
        }

        public AddressIntentBuilder requireDestination() {
            extras.putBoolean("destination::required", true);
            return this;
        }

        public AddressIntentBuilder enableCarSorting() {
            extras.putBoolean("for::car::sorting", true);
            return this;
        }

        public AddressIntentBuilder setCarDetails(CarDetails carDetails) {
            extras.putParcelable("car", carDetails);
            return this;
        }

        public AddressIntentBuilder enablePreBooking() {
            extras.putBoolean("is::pre::book", true);
            return this;
        }

        public AddressIntentBuilder setPickupLocation(double latitude, double longitude) {
            // Passing 0.0 for both values is treated as no pickup point, and the last known
            // location is used instead.
            extras.putDouble("com.fensavio.app.presentation.address.AddressActivity.pickupLatitude", latitude);
            extras.putDouble("com.fensavio.app.presentation.address.AddressActivity.pickupLongitude", longitude);
            return this;
        }

        public AddressIntentBuilder setAirport(boolean isAirport) {
            // Unlike the enable methods, this can also write false explicitly.
            extras.putBoolean("is::airport", isAirport);
            return this;
        }

        public Intent build(Context context) {
            // The Intent targets AddressActivity, so it must be started from a Context that can
            // launch activities.
            Intent intent = new Intent(context, AddressActivity.class);
            intent.putExtras(extras);
            return intent;
        }
    }
}
