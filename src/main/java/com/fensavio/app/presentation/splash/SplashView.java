/*
 * Declares the contract SplashPresenter drives and SplashFragment implements. It covers the
 * default coordinates and launch flags the presenter reads, the lock-screen states it shows, the
 * navigation targets, and the location-permission steps.
 */
package com.fensavio.app.presentation.splash;

import android.location.Location;

import com.fensavio.app.model.config.RegistrationType;
import com.fensavio.app.util.StateFlags;

interface SplashView {
    interface Actions {
        String getDefaultLatitude();

        String getDefaultLongitude();

        /**
         * The presenter enables these flags so the rationale dialog is shown only once.
         */
        StateFlags getLaunchPreferences();

        void onLocationReceived(Location location);

        void showLoadingState();

        void showLockState(boolean blocking);

        void showIdleState();

        void showErrorState();

        void showLocationPrompt();

        void requestNextScreen();

        void navigateToAuthentication();

        void navigateToRegistration(String configId, RegistrationType type);

        void onPlayServicesError(int resultCode, int errorRequestCode);

        boolean shouldShowPermissionRationale();

        void requestLocationPermission();

        void showPermissionDialog();
    }
}
