/*
 * Shows the splash animation and the lock-screen states, and once the presenter delivers a
 * location it hands off to the booking screen through a PendingIntent that the host activity
 * sends. The host must implement SplashActions; it shows every dialog built here and starts
 * onboarding. On resume the locks are reset and, once onboarding has been shown, a one-second wait
 * leads to the permission check, which either asks the presenter to request permission or goes
 * straight to onReadyToProceed. onPause cancels that wait and tells the presenter to skip
 * location, so a pending handoff does nothing while paused.
 */
package com.fensavio.app.presentation.splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.android.gms.common.GoogleApiAvailability;
import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.config.RegistrationType;
import com.fensavio.app.presentation.authentication.AuthenticationActivity;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.common.BaseFragment;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.registration.RegistrationActivity;
import com.fensavio.app.presentation.splash.view.AnimatedRingsView;
import com.fensavio.app.presentation.splash.view.lockscreen.LockScreenView;
import com.fensavio.app.util.LocationServiceUtils;
import com.fensavio.app.util.StateFlags;

public class SplashFragment extends BaseFragment implements SplashView.Actions, LockScreenView.LockScreenListener {

    public interface SplashActions {
        void launchPendingIntent(PendingIntent pendingIntent);

        void showDialog(AlertDialog.Builder builder);

        void showOnboarding();
    }

    /**
     * Static, so it is shared by every SplashFragment. onPause clears all of its callbacks, which
     * cancels a pending redirect.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SessionStore session;
    private Intent launchIntent;
    private StateFlags prefs;

    /**
     * locationHandled stays true for the life of this instance, so the handoff is sent at most
     * once. permissionsSkipped is cleared on each resume and set when the lock screen reports its
     * generic lock.
     */
    private boolean locationHandled;
    private boolean permissionsSkipped;
    private SplashActions actions;

    private LockScreenView lockScreen;
    private AnimatedRingsView rings;

    public static SplashFragment newInstance(Intent mainIntent) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra::launch::intent", mainIntent);
        SplashFragment fragment = new SplashFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionStore.getInstance();
        prefs = new StateFlags();
        readLaunchIntent();
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachActions(context);
    }

    /**
     * This overload binds actions only below API 23, while onAttach(Context) binds
     * unconditionally.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT < 23) {
            attachActions(activity);
        }
    }

    /**
     * Fails at attach time with a ClassCastException naming the context when the host does not
     * implement SplashActions.
     */
    protected void attachActions(Context context) {
        try {
            this.actions = (SplashActions) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement Actions");
        }
    }

    private void readLaunchIntent() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            launchIntent = arguments.getParcelable("extra::launch::intent");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag on each resume means a generic lock shown before a pause no longer
        // blocks the handoff.
        permissionsSkipped = false;
        if (this.getPresenter() != null) {
            ((SplashPresenter) this.getPresenter()).onStart();
        }
        resetLockScreen();
        // The redirect is scheduled only after onboarding has been shown. Otherwise the
        // presenter's own five-second timer leads to requestNextScreen and onboarding.
        if (session.isOnBoardingShown()) {
            scheduleRedirect();
        }
        rings.startAnimations();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the pending redirect. setSkipLocation(true) makes the presenter's delayed
        // handoff Runnable do nothing if it fires while paused.
        mainHandler.removeCallbacksAndMessages(null);
        ((SplashPresenter) getPresenter()).setSkipLocation(true);
    }

    /**
     * Runs checkLocationServices 1000 ms later on the main thread, unless onPause removes it
     * first.
     */
    private void scheduleRedirect() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkLocationServices();
            }
        }, 1000);
    }

    @Override
    protected void bindViews(View view) {
        lockScreen = (LockScreenView) view.findViewById(R.id.lock_screens);
        rings = (AnimatedRingsView) view.findViewById(R.id.animated_rings);
    }

    @Override
    protected void initViews() {
        lockScreen.setLockScreenListener(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_splash;
    }

    private void resetLockScreen() {
        lockScreen.hideLocks();
    }

    protected SplashPresenter buildPresenter() {
        SplashPresenter presenter = new SplashPresenter(ConfigManager.getInstance(),
                SessionStore.getInstance());
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void skipUpdate() {
        ((SplashPresenter) getPresenter()).skipUpdate();
    }

    @Override
    public void openSettings() {
        ((SplashPresenter) getPresenter()).handleConfigResult();
    }

    @Override
    public void proceed() {
        ((SplashPresenter) getPresenter()).handleAuthRequired();
    }

    @Override
    public boolean shouldOpenAppSettings() {
        // True when the location-permission flag (the user refused) is stored in the session.
        // isLoggedIn reads that flag.
        return ((SplashPresenter) getPresenter()).isLoggedIn();
    }

    /**
     * blocking is passed through unchanged. The version check sends true below the minimum version
     * and false below the preferred one.
     */
    @Override
    public void showLockState(boolean blocking) {
        lockScreen.showLock(3, blocking);
    }

    @Override
    public void showLoadingState() {
        lockScreen.showLock(1, false);
    }

    @Override
    public void showIdleState() {
        lockScreen.showLock(0, false);
    }

    @Override
    public void showErrorState() {
        lockScreen.showLock(4, false);
    }

    @Override
    public void showLocationPrompt() {
        lockScreen.showLock(2, false);
    }

    @Override
    public void navigateToAuthentication() {
        startActivity(AuthenticationActivity.AuthenticationIntentBuilder
                .newBuilder()
                .setInviteOnly(session.isInviteOnly())
                .build(getContext()));
    }

    @Override
    public void navigateToRegistration(String configId, RegistrationType type) {
        startActivity(RegistrationActivity.Builder.newBuilder()
                .setUserLocale(configId)
                .setRegistrationType(type)
                .setInvitationRegistration(session.isInviteOnly())
                .build(getContext()));
    }

    /**
     * Once set, onLocationReceived ignores every location until the next resume clears the flag.
     */
    @Override
    public void onGenericLockShown() {
        permissionsSkipped = true;
    }

    @Override
    public void onLocationReceived(Location location) {
        // All four conditions must hold. locationHandled limits the handoff to once per fragment
        // instance, and on an invite-only config only a logged-in user reaches it.
        if (LocationServiceUtils.hasLocationPermission() && !locationHandled && (!session.isInviteOnly() || session.isAuthorised()) && !permissionsSkipped) {
            // The flag is set before the intent is built, so a second location arriving during the
            // send is ignored.
            locationHandled = true;
            PendingIntent pendingIntent = buildPendingIntent(location);
            actions.launchPendingIntent(pendingIntent);
        }
    }

    /**
     * Returns null when detached. Without a launch intent the stack holds only the booking screen.
     * With one, the booking screen and its parent stack sit beneath launchIntent, so the target
     * opens on top and back leads to booking. Request code 0 with FLAG_UPDATE_CURRENT reuses a
     * matching PendingIntent and updates its extras.
     */
    private PendingIntent buildPendingIntent(Location location) {
        PendingIntent pendingIntent = null;
        if (!isDetached()) {
            TaskStackBuilder builder = TaskStackBuilder.create(getActivity());
            if (launchIntent == null) {
                builder.addNextIntent(createBookingIntent(location));
                pendingIntent = builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                builder.addNextIntentWithParentStack(createBookingIntent(location));
                builder.addNextIntent(launchIntent);
                pendingIntent = builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
        return pendingIntent;
    }

    private Intent createBookingIntent(Location location) {
        return BookingActivity.IntentBuilder.create().withLocation(location).build(getActivity());
    }

    /**
     * Hands the decision to the presenter, whose readiness checks decide whether a handoff is
     * posted.
     */
    private void retryLocationCheck() {
        if (getPresenter() != null) {
            ((SplashPresenter) getPresenter()).onReadyToProceed();
        }
    }

    @Override
    public void onPlayServicesError(int errorCode, int errorRequestCode) {
        if (!isDetached()) {
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode, errorRequestCode).show();
        }
    }

    @Override
    public void requestNextScreen() {
        actions.showOnboarding();
    }

    @Override
    public boolean shouldShowPermissionRationale() {
        // A detached fragment has no activity, and then no rationale is reported.
        return getActivity() != null &&
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void requestLocationPermission() {
        if (getActivity() != null) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    public void checkLocationServices() {
        // Without the permission the presenter chooses between the rationale dialog, the system
        // request or the loading lock. With the permission the flow goes straight to the readiness
        // check.
        if (!LocationServiceUtils.hasLocationPermission()) {
            ((SplashPresenter) getPresenter()).checkLocationPermission();
        } else {
            retryLocationCheck();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, used by requestLocationPermission, is handled here.
        // promptLocationPermission asks through the activity with code 0, so its result goes to
        // the activity instead.
        switch (requestCode) {
            case 1:
                // prefs is set active after every result. A denial therefore stores the session
                // flag only when an earlier result has already arrived.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    retryLocationCheck();
                } else {
                    if (prefs.isActive()) {
                        ((SplashPresenter) getPresenter()).persistPermissionGranted();
                    }
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
        }
        prefs.setActive(true);
    }

    @Override
    public void showPermissionDialog() {
        // Allow asks for the permission again. Deny stores the session flag and shows the loading
        // lock.
        showLocationDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestLocationPermission();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((SplashPresenter) getPresenter()).persistPermissionGranted();
                showLoadingState();
            }
        });
    }

    @Override
    public String getDefaultLatitude() {
        return getString(R.string.default_latitude);
    }

    @Override
    public String getDefaultLongitude() {
        return getString(R.string.default_longitude);
    }

    @Override
    public StateFlags getLaunchPreferences() {
        return prefs;
    }

    public void promptLocationPermission() {
        // Unlike showPermissionDialog, Deny here only closes the dialog, and Allow requests the
        // permission through the activity with code 0.
        showLocationDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void showLocationDialog(DialogInterface.OnClickListener positive,
                                    DialogInterface.OnClickListener negative) {
        // The dialog cannot be cancelled, so it closes only through one of its two buttons. The
        // activity shows the dialog and keeps it so that onPause can dismiss it.
        actions.showDialog(new AlertDialog.Builder(getContext(), R.style.FensavioAlertDefault)
                .setMessage(getString(R.string.location_permission_msg))
                .setTitle(getString(R.string.location_services_title))
                .setPositiveButton(getString(R.string.allow), positive)
                .setNegativeButton(getString(R.string.deny), negative)
                .setCancelable(false));
    }
}
