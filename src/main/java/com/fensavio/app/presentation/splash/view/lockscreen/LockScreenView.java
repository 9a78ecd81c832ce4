/*
 * Hosts the splash lock panels over a background image and logo, and swaps in at most one panel at
 * a time, chosen by priority. showLock maps an integer code to a panel and calls scheduleLock,
 * which checks priority now and again when a delayed swap runs on the main thread. The swap fades
 * the previous panel out and the new one in. Clicks on a panel come back through the listener
 * interfaces this view implements. Each is either handled here by starting a settings or store
 * activity or passed on to the LockScreenListener. hideLocks resets the panels, background,
 * pending swaps and current lock.
 */
package com.fensavio.app.presentation.splash.view.lockscreen;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fensavio.app.R;
import com.fensavio.app.presentation.animation.AnimationEndListener;
import com.fensavio.app.util.LocationServiceUtils;

/**
 * Lockscreen for handling updates, invite only access and enable location
 */
public class LockScreenView extends FrameLayout
        implements InviteOnlyLockView.InviteOnlyListener,
                   LocationLockView.LocationListener,
                   NetworkLockView.NetworkListener,
                   VersionLockView.VersionListener,
                   LockScreenCallbacks.UriListener {

    /**
     * Static, so one handler serves every instance. Swaps are posted with this view as the token,
     * so hideLocks cancels only this view's pending swaps.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());


    private ImageView logoImage;
    private ImageView backgroundImage;
    private VersionLockView versionLock;
    private LocationLockView locationLock;
    private NetworkLockView networkLock;
    private GenericLockView genericLock;
    private InviteOnlyLockView inviteOnlyLock;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * The lock most recently swapped in, or null when none is showing; isHigherPriority compares
     * new locks against its tag.
     */
    private View currentLock;
    private LockScreenPresenter presenter;
    private LockScreenListener listener;

    public LockScreenView(Context context) {
        super(context);
        init(context);
    }

    public LockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LockScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * setTags must run before any showLock, because isHigherPriority unboxes the tags. The
     * presenter is attached to this view so that openStore can call back into openUri.
     */
    private void init(Context context) {
        View rootView = inflate(context, R.layout.view_splash_locks, this);
        bindViews(rootView);
        setTags();
        setListeners();

        presenter = new LockScreenPresenter();
        presenter.attachView(this);
    }


    private void bindViews(View rootView) {
        logoImage = (ImageView) rootView.findViewById(R.id.logo);
        backgroundImage = (ImageView) rootView.findViewById(R.id.splash_lock_screen);
        versionLock = (VersionLockView) rootView.findViewById(R.id.version_lock);
        locationLock = (LocationLockView) rootView.findViewById(R.id.location_lock);
        networkLock = (NetworkLockView) rootView.findViewById(R.id.network_lock);
        genericLock = (GenericLockView) rootView.findViewById(R.id.generic_lock);
        inviteOnlyLock = (InviteOnlyLockView) rootView.findViewById(R.id.invitation_lock);
        // Both animations are loaded once and reused for every swap, so their interpolator, offset
        // and listener are set again on each use.
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_1);
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
    }

    // A lower tag value means a higher priority lock
    private void setTags() {
        // With these values, network (0) outranks location (1), invite-only (2), version (3) and
        // generic (4). Asking for the version lock while location is current does nothing, since 3
        // is not below 1.
        versionLock.setTag(3);
        locationLock.setTag(1);
        networkLock.setTag(0);
        inviteOnlyLock.setTag(2);
        genericLock.setTag(4);
    }

    /**
     * Makes the panels invisible, shows the logo, makes the background transparent, drops any swap
     * still pending for this view and clears currentLock. After this, the next showLock of any
     * kind passes the priority check, and animateLockIn will fade a panel in again because it is
     * no longer VISIBLE.
     */
    public void hideLocks() {
        logoImage.setVisibility(VISIBLE);
        versionLock.setVisibility(INVISIBLE);
        locationLock.setVisibility(INVISIBLE);
        networkLock.setVisibility(INVISIBLE);
        genericLock.setVisibility(INVISIBLE);
        inviteOnlyLock.setVisibility(INVISIBLE);
        backgroundImage.setAlpha(0f);
        mainHandler.removeCallbacksAndMessages(this);
        currentLock = null;
    }

    private void setListeners() {
        versionLock.setListener(this);
        locationLock.setListener(this);
        networkLock.setListener(this);
        inviteOnlyLock.setListener(this);
    }

    public void setLockScreenListener(LockScreenListener listener) {
        this.listener = listener;
    }

    /**
     * Codes 0 to 4 map to the network, location, invite-only, version and generic locks; any other
     * value matches no case and nothing happens. flag is used only for code 3. netStatus must not
     * be null, because the switch unboxes it.
     */
    public void showLock(Integer netStatus, boolean flag) {
        switch (netStatus) {
            case 0:
                scheduleLock(networkLock);
                break;
            case 1:
                scheduleLock(locationLock);
                break;
            case 2:
                scheduleLock(inviteOnlyLock);
                break;
            case 3:
                // A blocking version lock offers no skip.
                versionLock.findViewById(R.id.tv_skip_update).setVisibility(flag ? GONE : VISIBLE);
                scheduleLock(versionLock);
                break;
            case 4:
                // The listener is told before the priority check, so it hears of a generic lock
                // even when a higher-priority lock keeps it from showing.
                listener.onGenericLockShown();
                scheduleLock(genericLock);
                break;
        }
    }

    /**
     * Looks up the store package to detect the store app. NameNotFoundException leaves the flag
     * false, so the presenter falls back to the web link.
     */
    @Override
    public void onUpdate() {
        boolean isPlayStoreInstalled = false;
        try {
            getContext().getPackageManager().getPackageInfo("com.android.vending", 0);
            isPlayStoreInstalled = true;
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }

        presenter.openStore(isPlayStoreInstalled);
    }

    @Override
    public void onSkipUpdate() {
        listener.skipUpdate();
    }

    /**
     * There are three outcomes: the app details settings when the listener asks for them, a
     * permission request when fine location is not granted, and otherwise the system location
     * settings. NEW_TASK is added because the activity is started from the view's context.
     */
    @Override
    public void onEnableLocation() {
        if (listener.shouldOpenAppSettings()) {
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                listener.requestLocationPermission();
            } else {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void onCreateAccount() {
        listener.openSettings();
    }


    /**
     * Without location permission, this schedules the location lock instead of proceeding. The
     * flag argument has no effect for code 1.
     */
    @Override
    public void onLogin() {
        if (!LocationServiceUtils.hasLocationPermission()) {
            showLock(1, false);
        } else {
            listener.proceed();
        }
    }

    @Override
    public void onEnableNetwork() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Priority is checked now against the lock showing now, and again when the swap runs 1000 ms
     * later, so a lower-priority call inside that window does not replace a higher one.
     */
    private void scheduleLock(final View view) {
        if (isHigherPriority(view)) {
            // The swap runs on the main thread 1000 ms after this call, with this view as the
            // token that hideLocks removes.
            mainHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    // Example: with nothing showing, location (1) and then network (0) are
                    // scheduled 200 ms apart. Location swaps in first, and network then passes
                    // with 0 < 1. In the reverse order, the location swap returns here, because 1
                    // is not below 0.
                    if (!isHigherPriority(view)) {
                        return;
                    }
                    // currentLock must still hold the old lock here; it is replaced only after the
                    // fade-out has started.
                    fadeOutPrevious(currentLock, view);
                    currentLock = view;
                    animateLockIn(view);
                }
            }, LockScreenView.this, SystemClock.uptimeMillis() + 1000l);
        }
    }

    /**
     * Does nothing when no lock was showing or when the same view is shown again. It only starts
     * the shared fade-out on the old panel and leaves that panel's visibility as it is.
     */
    private void fadeOutPrevious(View currentLock, View view) {
        if (currentLock != null) {
            if (currentLock != view) {
                fadeOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                currentLock.startAnimation(fadeOutAnimation);
            }
        }
    }

    /**
     * Runs only for a panel that is not already VISIBLE. It fades in the background, clears any
     * animation running on the panel and starts the shared fade-in after 200 ms. The panel becomes
     * VISIBLE, and the logo is shown (invite-only) or removed (all other panels), when the
     * animation starts rather than when this method runs.
     */
    private void animateLockIn(final View lock) {
        if (lock.getVisibility() != VISIBLE) {
            fadeInLogo();
            lock.clearAnimation();
            fadeInAnimation.setStartOffset(200);
            fadeInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeInAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (lock instanceof InviteOnlyLockView) {
                        logoImage.setVisibility(VISIBLE);
                    } else {
                        logoImage.setVisibility(GONE);
                    }
                    lock.setVisibility(VISIBLE);
                }
            });
            lock.startAnimation(fadeInAnimation);
        }
    }

    /**
     * A null currentLock accepts any lock. Otherwise the tags are compared strictly, so a lock of
     * equal priority, including the one already showing, is rejected.
     */
    private boolean isHigherPriority(View lock) {
        if (currentLock == null
                || (Integer) lock.getTag() < (Integer) currentLock.getTag()) {
            return true;
        }
        return false;
    }

    /**
     * Fades the background from 0 to 1 over 1000 ms unless it is already fully opaque, so later
     * swaps do not replay the fade. A value partway, as during a running fade, starts it again
     * from 0.
     */
    private void fadeInLogo() {
        if (backgroundImage.getAlpha() != 1f) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(backgroundImage, "alpha", 0f, 1f);
            animator.setDuration(1000L);
            animator.start();
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK clears the task the viewer starts in before the viewer launches.
     */
    @Override
    public void openUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Host callbacks for actions this view does not handle itself. It must be set before any panel
     * is clicked or code 4 is shown, because its methods are called without null checks.
     */
    public interface LockScreenListener {
        void skipUpdate();

        void openSettings();

        void proceed();

        boolean shouldOpenAppSettings();

        void onGenericLockShown();

        void requestLocationPermission();
    }
}
