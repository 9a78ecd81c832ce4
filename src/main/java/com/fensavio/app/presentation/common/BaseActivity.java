/*
 * A generic base screen that owns a presenter and reacts to app-wide broadcasts. onCreate inflates
 * the subclass layout, calls the subclass hooks in a fixed order and builds the local action
 * filter. onResume registers a local ActionReceiver plus system connectivity and location-provider
 * receivers and binds SessionService, and onPause undoes each of these. Broadcast actions are
 * routed to snackbar, live indicator, rating, analytics and logged-out dialog helpers, and the
 * trip-related ones act only while the session service is bound. The snackbar helpers share
 * snackbar, snackbarContainer and snackbarShowing, which most of them check so that a new snackbar
 * is not stacked over one already flagged as showing.
 */
package com.fensavio.app.presentation.common;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.TransitionDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.application.FensavioApplication;
import com.fensavio.app.model.analytics.MarketingTracker;
import com.fensavio.app.model.analytics.MixPanelIntentFactory;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.config.ClientConfiguration;
import com.fensavio.app.model.data.domain.PromotionCode;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.animation.AnimationEndListener;
import com.fensavio.app.presentation.bookings.BookingsActivity;
import com.fensavio.app.presentation.common.view.LiveIndicatorView;
import com.fensavio.app.presentation.rating.RatingActivity;
import com.fensavio.app.presentation.splash.SplashActivity;
import com.fensavio.app.presentation.trip.TripActivity;
import com.fensavio.app.receiver.LocationProviderReceiver;
import com.fensavio.app.service.GCMTokenRegistrationService;
import com.fensavio.app.service.SessionService;
import com.fensavio.app.util.CharSequenceUtils;
import com.fensavio.app.util.KeyboardUtils;
import com.fensavio.app.util.LocationServiceUtils;
import com.fensavio.app.util.NetworkUtils;
import com.fensavio.app.format.CurrencyFormat;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity<V extends BasePresenter> extends AppCompatActivity implements ServiceConnection,
        LiveIndicatorView.Listener {

    /**
     * Receives the local broadcasts named in mActionFilter; it is registered with
     * LocalBroadcastManager in onResume and unregistered in onPause, so it only fires while this
     * screen is in the foreground.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action string, so each case must match a string added to
            // mActionFilter in onCreate; an action with no matching case falls to default and is
            // ignored.
            switch (intent.getAction()) {
                case "Constants.IntentFilters.ActionUpcomingTrips":
                    ArrayList<TripDetails> upcomingTrips = intent.getParcelableArrayListExtra(
                            "Constants.Extras.UpcomingTrips");
                    // Requiring mSessionBound drops trip lists that arrive before
                    // onServiceConnected or after onPause; a missing extra is skipped, so
                    // showLiveIndicator never sees null.
                    if (mSessionBound && upcomingTrips != null) {
                        showLiveIndicator(upcomingTrips);
                    }
                    break;
                case "Constants.IntentFilters.ActionUnratedTrips":
                    ArrayList<TripDetails> unratedTrips = intent.getParcelableArrayListExtra(
                            "Constants.Extras.UnratedTrips");
                    if (mSessionBound && unratedTrips != null) {
                        showRatingPrompt(unratedTrips);
                    }
                    break;
                case "Constants.IntentFilters.ActionTrackRideEvent":
                    TripDetails trip = intent.getParcelableExtra("Constants.Extras.AnalyticsTrip");
                    if (mSessionBound && trip != null) {
                        showTripDetails(trip);
                    }
                    break;
                // Location changes matter only to subclasses whose isLocationRequired returns
                // true; for the others both location cases do nothing.
                case "action::location::available":
                    if (BaseActivity.this.isLocationRequired()) {
                        refreshActionsOff();
                    }
                    break;
                case "action::location::unavailable":
                    if (BaseActivity.this.isLocationRequired()) {
                        showLocationSnackbar();
                    }
                    break;
                // Coming back online dismisses any flagged snackbar and, when bound, restarts the
                // session through showNoHome.
                case "action::device::online":
                    showNoHome();
                    break;
                case "action::device::offline":
                    showNoNetworkSnackbar();
                    break;
                case "action::forbidden":
                    onAccountBlocked();
                    break;
                case "action::account::reset":
                    onAccountReset();
                    break;
                // Network, timeout and server errors all share one generic message; showSnackbar
                // still suppresses it while offline or while another snackbar is flagged.
                case "action::network::error":
                case "action::timeout::error":
                case "action::server::error":
                    showSnackbar(getString(R.string.base_generic_error));
                    break;
                // An unauthorised response releases the session and shows the non-cancelable
                // logged-out dialog.
                case "action::unauthorised":
                    showLocationFetchError();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * CHILD has no case in setupToolbar, so it keeps the default title and up arrow.
     */
    public enum ToolbarStyle {
        PARENT,
        DIALOG,
        DIALOG_TRANSPARENT,
        CHILD
    }

    /**
     * Relays the system's connectivity changes as the local online and offline broadcasts.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky replay on registration is skipped: onResume has already checked the
            // network.
            if (!isInitialStickyBroadcast()) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                        NetworkUtils.isNetworkAvailable() ? "action::device::online" : "action::device::offline"));
            }
        }
    };
    private final LocationProviderReceiver locationProviderReceiver = new LocationProviderReceiver();
    /**
     * Valid only while mSessionBound is true; it is set in onServiceConnected and never cleared.
     */
    private SessionService mSessionService;
    private IntentFilter mActionFilter;
    private ActionReceiver mActionReceiver;
    /**
     * Set true in onServiceConnected and false in onPause and onServiceDisconnected; it guards
     * every use of mSessionService.
     */
    private boolean mSessionBound;
    protected Toolbar toolbar;
    protected LiveIndicatorView liveIndicator;
    /**
     * Holds only the most recent dialog from showDialog, which onPause dismisses and clears.
     */
    private Dialog dialog;
    private V presenter;
    private Bundle extras;
    protected Animation liveIndicatorAnimation;
    protected Snackbar snackbar;
    protected LinearLayout snackbarContainer;
    /**
     * True while a snackbar from these helpers is flagged as on screen; showSnackbar,
     * showNoNetworkSnackbar and showActionSnackbar do nothing while it is set.
     */
    protected boolean snackbarShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.getLayoutResId());
        // Caches the launch intent's extras, or null when there is no intent or it carries none.
        this.extras = this.showNoBookmarks();
        // Dependencies are injected before the presenter is created, so createPresenter can use
        // them.
        this.injectDependencies();
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);

        // Without location permission the splash screen is started, but creation still runs to the
        // end below.
        if (!LocationServiceUtils.hasLocationPermission()) {
            navigateToSplash();
        }

        // The presenter exists before initViews and initListeners, so those hooks can reach it
        // through getPresenter.
        this.presenter = this.createPresenter();

        this.initViews();
        this.initListeners();

        // Binds the optional live indicator view, if the layout has one, to this activity's
        // listener.
        this.onConfirm();

        this.liveIndicatorAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_show_live_indicator);

        this.snackbarContainer = (LinearLayout) this.findViewById(R.id.snackbar_container);

        mActionReceiver = new ActionReceiver();

        // Built once here and reused at every onResume registration; its actions must stay in step
        // with ActionReceiver's cases.
        mActionFilter = new IntentFilter("Constants.IntentFilters.ActionUpcomingTrips");
        mActionFilter.addAction("Constants.IntentFilters.ActionUnratedTrips");
        mActionFilter.addAction("Constants.IntentFilters.ActionTrackRideEvent");
        mActionFilter.addAction("action::location::available");
        mActionFilter.addAction("action::location::unavailable");
        mActionFilter.addAction("action::device::online");
        mActionFilter.addAction("action::device::offline");
        mActionFilter.addAction("action::timeout::error");
        mActionFilter.addAction("action::server::error");
        mActionFilter.addAction("action::network::error");
        mActionFilter.addAction("action::forbidden");
        mActionFilter.addAction("action::unauthorised");
        mActionFilter.addAction("action::account::reset");

    }

    protected abstract void injectDependencies();

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract V createPresenter();

    @LayoutRes
    protected abstract int getLayoutResId();

    protected abstract boolean isLocationRequired();

    @Override
    protected void onDestroy() {
        // Detaches only when the view is still attached; the presenter is nulled afterwards, so
        // getPresenter returns null from here on.
        if (presenter != null && presenter.getView() != null) {
            presenter.detachView();
            presenter = null;
        }
        super.onDestroy();
    }

    /**
     * Looks up the live indicator; layouts without R.id.live_indicator leave it null, which
     * showLiveIndicator and hideLiveIndicator tolerate.
     */
    private void onConfirm() {
        this.liveIndicator = (LiveIndicatorView) this.findViewById(R.id.live_indicator);
        if (this.liveIndicator != null) {
            this.liveIndicator.setListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every registration here is paired with an unregistration in onPause, and unregistering a
        // receiver that was never registered throws, so the two methods must change together.
        LocalBroadcastManager.getInstance(this).registerReceiver(mActionReceiver, mActionFilter);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(locationProviderReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        // BIND_AUTO_CREATE starts SessionService if needed; the session is started asynchronously
        // in onServiceConnected.
        bindService(new Intent(this, SessionService.class), this, Context.BIND_AUTO_CREATE);
        // Checks the network at once, which is why connectivityReceiver ignores the sticky replay.
        refreshActions();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getPresenter() != null) {
            getPresenter().onStart();
        }

        // When no config is cached yet, a load is requested for the default locale string, such as
        // en_GB.
        if (ConfigManager.getInstance().getConfig() == null) {
            ConfigManager.getInstance().load(Locale.getDefault().toString(), null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (getPresenter() != null) {
            getPresenter().onStop();
        }
    }

    /**
     * Empty hook for the account reset broadcast; subclasses override it to react.
     */
    protected void onAccountReset() {

    }

    /**
     * Restarts the session, but only while the service is bound.
     */
    private void showNoResults() {
        if (mSessionBound) {
            initSession(mSessionService);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Sets up toolbar based on the style provided
     *
     * @param upEnabled    Whether the layout extends behind a tinted status bar
     * @param toolbarStyle The toolbar style from {@link ToolbarStyle}
     */
    protected final void setupToolbar(boolean upEnabled, ToolbarStyle toolbarStyle) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            ActionBar supportActionBar = getSupportActionBar();

            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);

            // Draws the layout behind the status bar and pads the toolbar down by the bar's height
            // so its content is not covered; the tint applies only on API 19 and above.
            if (upEnabled) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                toolbar.setPadding(0, getStatusBarHeight(), 0, 0);

                if (Build.VERSION.SDK_INT >= 19) {
                    SystemBarTintManager tintManager = new SystemBarTintManager(this);
                    tintManager.setStatusBarTintEnabled(true);
                    tintManager.setNavigationBarTintEnabled(true);
                    tintManager.setTintColor(ContextCompat.getColor(this, R.color.status_bar_tint));
                }
            }

            // PARENT hides the title, DIALOG swaps the up arrow for a close icon, and
            // DIALOG_TRANSPARENT does both with a different icon.
            switch (toolbarStyle) {
                case PARENT:
                    supportActionBar.setDisplayShowTitleEnabled(false);
                    break;
                case DIALOG:
                    supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close_white);
                    break;
                case DIALOG_TRANSPARENT:
                    supportActionBar.setDisplayShowTitleEnabled(false);
                    supportActionBar.setHomeAsUpIndicator(R.drawable.ic_delete_card);
                    break;
            }
        }
    }

    protected Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Hook for the forbidden broadcast (the account is blocked). It hides the live indicator by
     * default.
     */
    protected void onAccountBlocked() {
        hideLiveIndicator();
    }

    protected void hideLiveIndicator() {
        if (liveIndicator != null && liveIndicator.getVisibility() == View.VISIBLE) {
            liveIndicator.setVisibility(View.GONE);
        }
    }

    protected V getPresenter() {
        return presenter;
    }

    /**
     * Returns the launch intent's extras, or null when the intent or its extras are missing.
     */
    private Bundle showNoBookmarks() {
        Intent intent = getIntent();
        return intent != null ? intent.getExtras() : null;
    }

    protected Bundle getExtras() {
        return this.extras;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up button closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the platform for its status_bar_height dimension by name; getIdentifier returns 0 when
     * absent, so the result falls back to 0 pixels.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onPause() {
        // The dialog is dismissed before the window goes to the background, and the field is
        // cleared so a later dismissDialog is a no-op.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mActionReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(locationProviderReceiver);
        unbindService(this);
        // Cleared here as well as in onServiceDisconnected, because unbinding does not trigger
        // that callback.
        mSessionBound = false;
        super.onPause();
    }

    /**
     * Each call replaces the tracked dialog; only the latest one is dismissed by onPause.
     */
    protected void showDialog(AlertDialog.Builder builder) {
        dialog = builder.create();
        dialog.show();
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The bound service must return a SessionBinder, otherwise this cast throws.
        SessionService.SessionBinder sessionBinder = (SessionService.SessionBinder) service;
        mSessionService = sessionBinder.getService();
        mSessionBound = true;
        // The session is started first, then push registration runs, which needs an authorised
        // session.
        initSession(mSessionService);
        registerPushToken();
    }

    /**
     * Once signed in, starts the push token registration with the config's Google sender id. The
     * service does nothing while a token is stored.
     */
    private void registerPushToken() {
        ClientConfiguration config = ConfigManager.getInstance().getConfig();
        if (SessionStore.getInstance().isAuthorised() && config != null && config.getTokens() != null
                && config.getTokens().getGoogle() != null) {
            startService(GCMTokenRegistrationService.createIntent(this,
                    config.getTokens().getGoogle().getIdentifier()));
        }
    }

    /**
     * Overridable hook called on every bind and on reconnect through showNoResults.
     */
    protected void initSession(SessionService sessionService) {
        sessionService.startSession();
    }

    /**
     * Releases the session only while bound; when unbound it does nothing.
     */
    protected void refreshSession() {
        if (mSessionBound) {
            mSessionService.releaseSession();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        mSessionBound = false;
    }

    /**
     * Keeps only the live trips: for three trips with one live, the indicator shows that one. With
     * none live it hides the indicator, and with a null indicator it only logs.
     */
    protected void showLiveIndicator(ArrayList<TripDetails> trips) {
        if (liveIndicator != null) {
            ArrayList<TripDetails> onlyActiveTrips = new ArrayList<>();
            for (TripDetails trip: trips) {
                if (trip.isLive()) {
                    onlyActiveTrips.add(trip);
                }
            }
            if (onlyActiveTrips.isEmpty()) {
                if (liveIndicator.getVisibility() != View.GONE) {
                    liveIndicator.setVisibility(View.GONE);
                }
            } else {
                Log.e("TRIP", onlyActiveTrips.toString());
                liveIndicator.setTrips(onlyActiveTrips);
                // The slide-in runs only when the indicator is not already visible, so repeated
                // updates just refresh the trip list.
                if (liveIndicator.getVisibility() != View.VISIBLE) {
                    liveIndicator.clearAnimation();

                    this.liveIndicatorAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    this.liveIndicatorAnimation.setAnimationListener(new AnimationEndListener() {

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            liveIndicator.setVisibility(View.VISIBLE);
                        }
                    });
                    liveIndicator.startAnimation(this.liveIndicatorAnimation);
                }
            }
        }
        else {
            Log.d("BASE", "Live indicator NOT included in current activity's view.");
        }
    }

    protected void showRatingPrompt(ArrayList<TripDetails> unratedTrips) {
        // Only the first unrated trip gets a rating screen; with two unrated trips, the one at
        // index 0 is shown.
        if (!unratedTrips.isEmpty()) {
            startActivity(RatingActivity.Builder.newBuilder().setTripDetails(unratedTrips.get(0)).build(this));
        }
    }

    protected void navigateToSplash() {
        startActivity(SplashActivity.Builder.builder().createIntent(this));
    }

    /**
     * Releases the session, then shows a non-cancelable logged-out alert whose only way out is the
     * OK button.
     */
    public void showLocationFetchError() {
        if (mSessionBound) {
            mSessionService.releaseSession();
        }

        final SessionStore sessionStore = SessionStore.getInstance();

        showDialog(new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
                .setTitle(R.string.alert_auto_logged_out_title)
                .setCancelable(false)
                .setMessage(R.string.alert_auto_logged_out_body)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Closing the alert goes back to the splash screen only for invite-only
                        // sessions; otherwise the user stays on this screen.
                        if (sessionStore.isInviteOnly()) {
                            Intent splashIntent = SplashActivity.Builder.builder().createIntent(
                                    BaseActivity.this);
                            BaseActivity.this.startActivity(splashIntent);
                        }
                    }
                }));
    }

    /**
     * Several trips open the bookings list in normal mode; exactly one opens that trip's screen.
     * The list must not be empty, because get(0) would throw.
     */
    @Override
    public void onTripsClicked(ArrayList<TripDetails> trips) {
        if (trips.size() > 1) {
            startActivity(BookingsActivity.IntentBuilder.newBuilder().setMode("normal::mode")
                    .build(this));
        }
        else {
            startActivity(TripActivity.TripActivityBuilder.newBuilder()
                    .setTripDetails(trips.get(0)).build(this));
        }
    }

    /**
     * commit() runs the replacement asynchronously and throws if called after the activity's state
     * has been saved.
     */
    protected void replaceFragment(@IdRes int containerId, Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment)
                .commit();
    }

    /**
     * Offers a shortcut to the system location settings; unlike the other helpers it does not
     * check snackbarShowing before showing.
     */
    protected void showLocationSnackbar() {
        String message = getString(R.string.body_no_location);

        if (snackbarContainer != null) {
            snackbar = Snackbar.make(snackbarContainer, message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.settings, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            // The container must have a TransitionDrawable background, otherwise the cast below
            // throws; it fades in over 300 ms and becomes clickable so taps behind it are
            // absorbed.
            snackbarContainer.setClickable(true);
            ((TransitionDrawable) snackbarContainer.getBackground()).startTransition(300);
            snackbar.show();
            // Set the flag true because snackbar is now showing
            snackbarShowing = true;
        }
    }

    /**
     * Undoes the location snackbar: it reverses the background fade and dismisses the snackbar,
     * clearing the flag only when a snackbar reference exists.
     */
    private void refreshActionsOff() {
        if (snackbarShowing && snackbarContainer != null) {
            snackbarContainer.setClickable(false);
            ((TransitionDrawable) snackbarContainer.getBackground()).reverseTransition(300);

            if (snackbar != null) {
                snackbar.dismiss();
                snackbarShowing = false;
            }
        }
    }

    protected void showSnackbar(int textID) {
        String text = getString(textID);

        showSnackbar(text);
    }

    protected void showSnackbar(String text) {
        // Shows nothing when a snackbar is already flagged, when there is no container, or while
        // offline, leaving offline periods to the no-network snackbar.
        if (!snackbarShowing && snackbarContainer != null && NetworkUtils.isNetworkAvailable()) {

            String message = text;

            // The keyboard is hidden first so it does not cover the snackbar.
            if (getWindow() != null && getWindow().getCurrentFocus() != null) {
                KeyboardUtils.hideKeyboard(getWindow().getCurrentFocus());
            }

            snackbar = Snackbar.make(snackbarContainer, message, Snackbar.LENGTH_INDEFINITE);
            View view = snackbar.getView();

            if (view != null) {
                // Allows messages of up to three lines instead of the default shorter limit.
                TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
                if (textView != null) {
                    textView.setMaxLines(3);
                }
            }
            // Dismissing by hand also reverses the fade and clears the flag, so a later message
            // can be shown.
            snackbar.setAction(getString(R.string.dismiss), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbarContainer.setClickable(false);
                    ((TransitionDrawable) snackbarContainer.getBackground()).reverseTransition(300);
                    snackbar.dismiss();
                    snackbarShowing = false;
                }
            });
            snackbarContainer.setClickable(true);
            ((TransitionDrawable) snackbarContainer.getBackground()).startTransition(300);
            snackbar.show();
            snackbarShowing = true;
        }
    }

    /**
     * Shown from onResume and the offline broadcast; the flag check stops a second copy when both
     * fire.
     */
    protected void showNoNetworkSnackbar() {
        if (!snackbarShowing && snackbarContainer != null) {
            snackbar = Snackbar.make(snackbarContainer, R.string.body_no_network, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.settings, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the general settings screen; Snackbar dismisses itself after its
                    // action runs, so here only the background and flag are reset.
                    Intent wifiIntent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(wifiIntent);
                    ((TransitionDrawable) snackbarContainer.getBackground()).reverseTransition(300);
                    snackbarContainer.setClickable(false);
                    snackbarShowing = false;
                }
            });
            snackbarContainer.setClickable(true);
            ((TransitionDrawable) snackbarContainer.getBackground()).startTransition(300);
            snackbar.show();
            snackbarShowing = true;
        }
    }

    /**
     * The snackbar is held in a local variable, not the shared field, so the other helpers cannot
     * dismiss it and snackbarShowing stays as it was.
     */
    protected void showActionSnackbar(int messageID, int actionID) {
        if (!snackbarShowing && snackbarContainer != null) {
            final Snackbar snackbar = Snackbar.make(snackbarContainer, messageID, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(actionID, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                    ((TransitionDrawable) snackbarContainer.getBackground()).reverseTransition(300);
                }
            });
            ((TransitionDrawable) snackbarContainer.getBackground()).startTransition(300);
            snackbar.show();
        }
    }

    /**
     * Runs when the device is online: it dismisses any flagged snackbar, restarts the session and
     * clears the flag only when a snackbar reference exists.
     */
    private void showNoHome() {
        if (snackbarShowing && snackbarContainer != null) {
            snackbarContainer.setClickable(false);
            ((TransitionDrawable) snackbarContainer.getBackground()).reverseTransition(300);
            if (snackbar != null) {
                snackbar.dismiss();
                snackbarShowing = false;
            }
            // Restarts the session only when a snackbar was showing and the service is bound.
            showNoResults();
        }
    }

    /**
     * Picks the snackbar state from the current network: online clears it, offline shows the
     * no-network snackbar.
     */
    private void refreshActions() {
        if (NetworkUtils.isNetworkAvailable()) {
            showNoHome();
        }
        else {
            showNoNetworkSnackbar();
        }
    }

    /**
     * Starts the given intent as a service, as used for the analytics intent in showTripDetails; a
     * null intent is ignored.
     */
    public final void finishWithResult(Intent intent) {
        if (intent != null) {
            startService(intent);
        }
    }

    /**
     * Reads the trip count from the private RatingActivity.PREFS file and adds one; with nothing
     * stored it returns 1.
     */
    private static int onChangeCardClicked() {
        SharedPreferences preferences = FensavioApplication.getInstance().getApplicationContext()
                .getSharedPreferences("RatingActivity.PREFS", 0);
        return preferences.getInt("TripCount", 0) + 1;
    }

    private static void incrementTripCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("RatingActivity.PREFS", 0);
        int tripCount = preferences.getInt("TripCount", 0) + 1;
        // commit() writes synchronously, so the count read right afterwards already includes this
        // increment; for example, a stored 2 becomes 3.
        preferences.edit().putInt("TripCount", tripCount).commit();
    }

    private void showTripDetails(TripDetails details) {
        String fare = null;
        // The fare text comes from the promotion code's currency and amount; with no promotion
        // code it stays null.
        PromotionCode fareQuote = details.getPromotionCode();
        if (fareQuote != null) {
            fare = CurrencyFormat.formatAmount(fareQuote.getCurrency(), fareQuote.getAmount());
        }

        // Send MixPanel analytics tracking event, and increment trip count
        finishWithResult(MixPanelIntentFactory.createRideIntent(getApplicationContext(), fare,
                details.getVehicleType(), details.getTripId()));
        incrementTripCount(getApplicationContext());
        int tripCount = onChangeCardClicked();

        // Marketing tracking
        if (!CharSequenceUtils.isEmpty(details.getCurrencyCode()) && details.getQuote() != null) {
            MarketingTracker.trackRide(details.getTripId(), details.getCurrencyCode(),
                    details.getQuote(), tripCount);
        }
    }
}
