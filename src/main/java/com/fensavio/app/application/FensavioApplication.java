/*
 * Process-wide Application subclass. onCreate stores the instance in a static field, then
 * initialises Joda-Time for Android, the Calligraphy default font and the notification id store,
 * in that order. After that, getInstance gives any code a Context; before onCreate runs it returns
 * null. The Mixpanel client is built from the token string resource on first request and then
 * reused. getDeviceKey reads the device's ANDROID_ID.
 */
package com.fensavio.app.application;

import android.app.Application;
import android.provider.Settings;

import com.fensavio.app.R;
import com.fensavio.app.presentation.notifications.NotificationIdStore;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import net.danlew.android.joda.JodaTimeAndroid;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: the Context every singleton of the app takes, and the libraries' set-up.
 */
public class FensavioApplication extends Application {

    private static FensavioApplication instance;

    private MixpanelAPI mixpanel;

    public static FensavioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initialisers below, so any of them that reaches getInstance gets this
        // object rather than null.
        instance = this;
        JodaTimeAndroid.init(this);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        NotificationIdStore.getInstance().initialise();
    }

    public MixpanelAPI getMixpanel() {
        if (mixpanel == null) {
            mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token));
        }
        return mixpanel;
    }

    public MixpanelAPI.People getMixpanelPeople() {
        return getMixpanel().getPeople();
    }

    /**
     * @return the key that identifies this device in support e-mails
     */
    public String getDeviceKey() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
