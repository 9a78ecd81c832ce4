/*
 * Holds the navigator callback SplashActivity implements to show the splash fragment.
 */
package com.fensavio.app.presentation.splash;

interface SplashCallbacks {
    interface SplashNavigator {
        void showSplash();
    }
}
