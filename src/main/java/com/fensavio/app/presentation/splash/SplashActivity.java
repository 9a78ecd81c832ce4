/*
 * Runs the launch sequence. It turns an optional launch target in its Intent extras into
 * nextIntent, starts the marketing session, and fetches any deferred app link; a link with a
 * target URI is opened in a new task. showOnboarding, reached from the fragment's
 * requestNextScreen, shows onboarding only when a remote flag allows it, and the cancel path, the
 * done path and the skip path all end in finishLaunch, which swaps in a SplashFragment carrying
 * nextIntent. The fragment relies on this activity to send its PendingIntent and to show its
 * dialogs, and onPause dismisses the last dialog shown.
 */
package com.fensavio.app.presentation.splash;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.FrameLayout;

import com.facebook.applinks.AppLinkData;
import com.fensavio.app.R;
import com.fensavio.app.model.analytics.MarketingTracker;
import com.fensavio.app.model.analytics.MixPanelIntentFactory;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.presentation.bookings.BookingsActivity;
import com.fensavio.app.presentation.help.HelpActivity;
import com.fensavio.app.presentation.splash.onboarding.OnBoardingFragment;
import com.fensavio.app.presentation.trip.TripActivity;
import com.fensavio.app.util.CharSequenceUtils;
import com.fensavio.app.util.FragmentNavigator;
import com.fensavio.app.util.XorCipher;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;

public class SplashActivity extends AppCompatActivity implements
        SplashFragment.SplashActions, SplashCallbacks.SplashNavigator, OnBoardingFragment.OnBoardingActions {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Static and shared by every instance, so the removeCallbacksAndMessages call in onDestroy
     * clears all pending posts on it, including posts from another instance.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Remotely tunable values whose second argument is the default. screenOrderTweak reaches
     * OnBoardingFragment as one comma-separated string.
     */
    private static final Tweak<Boolean> allowCancelTweak = MixpanelAPI.booleanTweak("tweak.welcomeflow.allowcancel", true);
    private static final Tweak<Boolean> newUserFlag = MixpanelAPI.booleanTweak("flag.welcomeflow.fornewusers", true);
    private static final Tweak<Boolean> updatesFlag = MixpanelAPI.booleanTweak("flag.welcomeflow.forupdates", false);
    private static final Tweak<String> screenOrderTweak = MixpanelAPI.stringTweak("tweak.welcomeflow.screenorder", "choice, fixed_prices, flexible_booking");

    /**
     * Screen to open after the splash, set from the launch extras. It stays null for a missing or
     * unknown target, and SplashFragment then builds its task stack from the booking screen alone.
     */
    private Intent nextIntent;
    private SplashPresenter2 presenter;

    private FrameLayout fragmentContainer;
    private AlertDialog alertDialog;
    private Bundle launchExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        bindViews();
        // readExtras also assigns launchExtras itself. It must run before handleLaunchExtras,
        // which would otherwise see null and pick no target.
        launchExtras = readExtras();
        handleLaunchExtras();
        presenter = new SplashPresenter2(SessionStore.getInstance());
        presenter.attachView(this);
        MarketingTracker.startSession(this,
                XorCipher.xorDecode(getString(R.string.tune_advertiser_id), getString(R.string.encryption_key)),
                XorCipher.xorDecode(getString(R.string.tune_conversion_key), getString(R.string.encryption_key)));

        // The post defers the deferred app-link fetch until onCreate has returned, and the fetch
        // starts on the main thread because the Handler uses the main looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLinkData.fetchDeferredAppLinkData(SplashActivity.this, new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        // Nothing is opened when no link data or no target URI comes back.
                        // Otherwise the URI becomes an ACTION_VIEW intent started in a new task
                        // with CLEAR_TOP.
                        if (appLinkData != null) {
                            Uri targetUrl = appLinkData.getTargetUri();
                            if (targetUrl != null) {
                                Log.d(TAG, "targetUri: " + targetUrl.toString());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(appLinkData.getTargetUri());
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (presenter != null && presenter.getView() != null) {
            presenter.detachView();
        }
        // Removes the app-link Runnable if it has not run yet, so no fetch starts for a destroyed
        // activity.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void bindViews() {
        fragmentContainer = (FrameLayout) findViewById(R.id.splash_fragment_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    protected void onPause() {
        // The dialog is dismissed and the reference cleared before the pause, so no dialog stays
        // over a hidden screen and a later showDialog starts fresh.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        super.onPause();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    private void handleLaunchExtras() {
        if (launchExtras != null) {
            String value = launchExtras.getString("extra::launch");
            // A missing or empty value becomes the empty string, because a switch on a null String
            // throws; the empty string falls to the default case.
            if (CharSequenceUtils.isEmpty(value)) {
                value = "";
            }
            // For example, extras built with withLaunchTarget("launch::help::activity") set
            // nextIntent to the help screen, while any other value leaves it null.
            switch (value) {
                case "launch::upcoming::bookings":
                    launchBookings();
                    break;
                case "launch::trip::activity":
                    launchTripActivity();
                    break;
                case "launch::help::activity":
                    launchHelp();
                    break;
                default:
                    break;
            }
        }
    }

    private Bundle readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            this.launchExtras = intent.getExtras();
            return this.launchExtras;
        }
        return null;
    }

    private void launchTripActivity() {
        // A trip target without a non-empty trip id leaves nextIntent null, so the splash
        // continues to the booking screen alone.
        String tripId = launchExtras.getString("extra::trip::id");
        if (!CharSequenceUtils.isEmpty(tripId)) {
            nextIntent = TripActivity.TripActivityBuilder.newBuilder().setTripId(tripId).build(this);
        }
    }

    private void launchBookings() {
        nextIntent = BookingsActivity.IntentBuilder.newBuilder().setMode("normal::mode").build(this);
    }

    private void launchHelp() {
        nextIntent = HelpActivity.HelpIntentBuilder.create().createIntent(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super forwards results of fragment-issued requests, such as SplashFragment's, to that
        // fragment before the presenter's launched flag is set.
        presenter.setLaunched(true);
    }

    @Override
    public void onAttached() {
        startService(MixPanelIntentFactory.createWelcomeStartedIntent(this));
    }

    /**
     * Cancel and done each record their own analytics event and then call finishLaunch, so either
     * exit leads to the splash fragment. from names the point where the cancel happened.
     */
    @Override
    public void onCancel(String from) {
        startService(MixPanelIntentFactory.createWelcomeCancelledIntent(this, from));
        finishLaunch();
    }

    @Override
    public void onDone() {
        startService(MixPanelIntentFactory.createWelcomeCompletedIntent(this));
        finishLaunch();
    }

    @Override
    public void showOnboarding() {
        // Onboarding needs a live activity, the bound container and at least one of the two flags.
        // For example, with newUserFlag and updatesFlag both false, the flow goes straight to
        // finishLaunch as if onboarding had ended.
        if (!isFinishing() && fragmentContainer != null && (newUserFlag.get() || updatesFlag.get())) {
            FragmentNavigator.replaceFragment(OnBoardingFragment.newInstance(allowCancelTweak.get(), screenOrderTweak.get()),
                    this, R.anim.fragment_fade_in, R.anim.fragment_fade_out, false);
        } else {
            finishLaunch();
        }
    }

    private void finishLaunch() {
        presenter.markOnBoardingShown();
        showSplash();
    }

    @Override
    public void showSplash() {
        // The swap is skipped while finishing or without a container. The fragment receives
        // nextIntent even when it is null.
        if (!isFinishing() && fragmentContainer != null) {
            FragmentNavigator.replaceFragment(SplashFragment.newInstance(nextIntent), this, R.anim.fade_in_1, R.anim.fragment_fade_out, false);
        }
    }

    @Override
    public void launchPendingIntent(PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDialog(AlertDialog.Builder builder) {
        createAndShowDialog(builder);
    }

    /**
     * Keeps the created dialog in alertDialog so that onPause can dismiss it.
     */
    protected void createAndShowDialog(AlertDialog.Builder builder) {
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds the launch Intent whose keys match the ones read in handleLaunchExtras and
     * launchTripActivity. NEW_TASK lets the Intent be started from a non-activity context, and
     * CLEAR_TOP brings an existing splash back to the top.
     */
    public static class Builder {
        private final Bundle extras;

        private Builder() {
            extras = new Bundle();
        }

        public static Builder builder() {
            return new Builder();
        }

        public Builder withLaunchTarget(String activityExtra) {
            extras.putString("extra::launch", activityExtra);
            return this;
        }

        public Builder withTripId(String tripId) {
            extras.putString("extra::trip::id", tripId);
            return this;
        }

        public Intent createIntent(Context context) {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(extras);
            return intent;
        }
    }
}
