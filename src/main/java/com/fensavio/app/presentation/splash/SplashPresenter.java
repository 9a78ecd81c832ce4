/*
 * Decides when the splash may hand off. onStart either waits five seconds for the next screen,
 * when onboarding has not been shown, or starts location updates and loads the client
 * configuration. onReadyToProceed goes ahead only when Play Services and the network are available
 * and two readiness flags are set: locationReady, from the first location or a ten-second timeout,
 * and configLoaded, once the version and invitation checks pass. When location services are on, a
 * 2.5-second delayed Runnable then either shows the error lock or passes the last location to the
 * view. handoffScheduled and skipLocation, both reset in onStart, keep that handoff from repeating
 * or from firing after a pause.
 */
package com.fensavio.app.presentation.splash;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fensavio.app.application.FensavioApplication;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.config.ClientConfiguration;
import com.fensavio.app.model.config.Settings2;
import com.fensavio.app.model.config.RegistrationType;
import com.fensavio.app.model.config.Versions;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.util.AppVersion;
import com.fensavio.app.util.LocationProvider;
import com.fensavio.app.util.LocationServiceUtils;
import com.fensavio.app.util.NetworkUtils;

import java.util.Locale;

public class SplashPresenter extends BasePresenter<SplashView.Actions> implements LocationProvider.LocationUpdateListener, ConfigManager.ConfigListener {

    private static final String TAG = SplashPresenter.class.getSimpleName();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static, so each new presenter replaces the manager used by every instance, including the
     * delayed Runnables of an older one.
     */
    private static ConfigManager configManager;
    private Location lastLocation;

    private boolean locationReady;
    private boolean configLoaded;
    private boolean skipLocation;
    private boolean updateSkipped;
    /**
     * Set once a handoff Runnable is posted, which stops onReadyToProceed from posting another
     * until onStart resets it.
     */
    private boolean handoffScheduled;

    public SplashPresenter(ConfigManager configManager, SessionStore session) {
        SplashPresenter.configManager = configManager;
        this.sessionStore = session;
    }

    @Override
    public void onStart() {
        skipLocation = false;
        handoffScheduled = false;
        if (sessionStore.isOnBoardingShown()) {
            loadConfig();
        } else {
            scheduleNextScreen();
        }
    }

    @Override
    public void onStop() {

    }

    private void loadConfig() {
        startLocationUpdates();
        // Without a cached config the load is asynchronous and onConfigLoaded runs the checks.
        // With a cached config the checks run after 1000 ms.
        if (configManager.getConfig() == null) {
            configManager.load(Locale.getDefault().toString(), this);
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkVersionAndLoad();
                }
            }, 1000);
        }
    }

    private void scheduleNextScreen() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached()) {
                    getView().requestNextScreen();
                }
            }
        }, 5000);
    }

    public void handleAuthRequired() {
        if (isViewAttached()) {
            getView().navigateToAuthentication();
        }
    }

    public void handleConfigResult() {
        if (isViewAttached()) {
            // A loaded config is expected here. A null registration type shows the error lock
            // instead of opening registration.
            RegistrationType type = configManager.getConfig().getRegistrationType();
            if (type == null) {
                getView().showErrorState();
            } else {
                getView().navigateToRegistration(configManager.getConfigId(), type);
            }
        }
    }

    /**
     * Skipping the optional update goes on with the remaining config checks.
     */
    public void skipUpdate() {
        // updateSkipped bypasses only the preferred-version check; an app below the minimum
        // version still gets the blocking lock.
        updateSkipped = true;
        checkVersionAndLoad();
    }

    public void onReadyToProceed() {
        // Location, the timeout and the config each call this method, so whichever finishes last
        // triggers the handoff. The Play Services check runs only while no handoff is scheduled,
        // and it can show its error dialog on each such call.
        if (!handoffScheduled && isPlayServicesAvailable() && locationReady && NetworkUtils.isNetworkAvailable() && configLoaded) {
            checkLocationAndProceed();
        }
    }

    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int result = instance.isGooglePlayServicesAvailable(FensavioApplication.getInstance()
                .getApplicationContext());

        if (result == ConnectionResult.SUCCESS) {
            return true;
        } else {
            if (isViewAttached()) {
                // 10 is the request code for the Play Services error dialog
                getView().onPlayServicesError(result, 10);
            }
            return false;
        }
    }

    private void checkLocationAndProceed() {
        // With location services off the view shows only the loading lock and handoffScheduled
        // stays false, so a later onReadyToProceed can try again.
        if (!LocationServiceUtils.isLocationEnabled() && isViewAttached()) {
            getView().showLoadingState();
        } else {
            handoffScheduled = true;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // skipLocation, set on pause, cancels the handoff. A config without a
                    // registration type shows the error lock, while a null config still passes
                    // lastLocation on.
                    if (isViewAttached() && !skipLocation) {
                        ClientConfiguration config = configManager.getConfig();
                        if (config != null && config.getRegistrationType() == null) {
                            getView().showErrorState();
                        } else {
                            getView().onLocationReceived(lastLocation);
                        }
                    }
                }
            }, 2500);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void checkVersionAndLoad() {
        ClientConfiguration config = configManager.getConfig();
        if (config != null) {
            Settings2 settings = config.getSettings();

            Versions versions = config.getVersions();
            // Both version strings must be integers, since a non-numeric value throws
            // NumberFormatException. Example: with minimum 40, preferred 45 and version code 42,
            // the non-blocking lock is shown unless the update was skipped.
            int minVer = Integer.parseInt(versions.getMinimum());
            int prefVer = Integer.parseInt(versions.getPreferred());

            Integer version = AppVersion.getVersionCode(FensavioApplication.getInstance().getApplicationContext());
            if (version == null) {
                return;
            }
            if (version < minVer && isViewAttached()) {
                getView().showLockState(true);
            } else if (version < prefVer && !updateSkipped && isViewAttached()) {
                getView().showLockState(false);
            } else {
                Boolean loggedIn = sessionStore.isAuthorised();
                String token = sessionStore.getSessionToken();

                if (settings != null) {
                    sessionStore.setInviteOnly(settings.getInvitationPolicyActive());

                    // With the invitation policy active, a user who is neither authorised nor
                    // holds a session token gets the location-prompt lock and the flow stops
                    // there; anyone else marks the config loaded. Null settings end the checks
                    // without either outcome.
                    if (settings.getInvitationPolicyActive() && !loggedIn && TextUtils.isEmpty(token) && isViewAttached()) {
                        getView().showLocationPrompt();
                    } else {
                        configLoaded = true;
                        onReadyToProceed();
                    }
                }
            }
        }
    }

    private void startLocationUpdates() {
        if (isViewAttached()) {
            // Seeds lastLocation with the default coordinates parsed from the view's strings, so a
            // handoff after the timeout still has a location.
            lastLocation = new Location("");
            lastLocation.setLatitude(Double.parseDouble(getView().getDefaultLatitude()));
            lastLocation.setLongitude(Double.parseDouble(getView().getDefaultLongitude()));
            LocationProvider.getInstance().start(this);
            scheduleLocationTimeout();
        }
    }

    private void scheduleLocationTimeout() {
        // After 10000 ms the flow goes on with whatever location is held, which is the default
        // when no update has arrived.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locationReady = true;
                onReadyToProceed();
            }
        }, 10000);
    }

    @Override
    public void onLocationReceived(Location location) {
        Log.e(TAG, "Location Accuracy: " + location.getAccuracy());
        lastLocation = location;
        locationReady = true;
        onReadyToProceed();
    }

    public void checkLocationPermission() {
        if (isViewAttached()) {
            // isLoggedIn returns the stored location-permission flag, and when that flag is set
            // the loading lock is shown instead of asking. The rationale dialog is shown only
            // while the launch preference is not yet enabled, and enabling it stops repeats.
            if (!isLoggedIn()) {
                if (getView().shouldShowPermissionRationale()) {
                    if (!getView().getLaunchPreferences().isEnabled()) {
                        getView().getLaunchPreferences().setEnabled(true);
                        getView().showPermissionDialog();
                    }
                } else {
                    getView().requestLocationPermission();
                }
            } else {
                getView().showLoadingState();
            }
        }
    }

    public boolean isLoggedIn() {
        return sessionStore.isLocationPermission();
    }

    public void persistPermissionGranted() {
        sessionStore.setLocationPermission(true);
    }

    public void setSkipLocation(boolean skip) {
        skipLocation = skip;
    }

    @Override
    public void onConfigLoaded(ClientConfiguration configuration) {
        checkVersionAndLoad();
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        Log.e(TAG, errorCode + " -> " + errorMessage);
        // Only error code "117" shows the blocking lock; any other error is only logged.
        if (TextUtils.equals(errorCode, "117") && isViewAttached()) {
            getView().showLockState(true);
        }
    }

    @Override
    public void onProgress(int photo, int total) {
        if (isViewAttached()) {
            getView().showLockState(true);
        }
    }

    @Override
    public void onLoadFinished() {
        if (isViewAttached()) {
            getView().showErrorState();
        }
    }

    @Override
    public void onLoadStarted() {
        if (isViewAttached()) {
            getView().showIdleState();
        }
    }

    @Override
    public void onLoadFailed() {
        if (isViewAttached()) {
            getView().showErrorState();
        }
    }
}
