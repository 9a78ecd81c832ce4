/*
 * Persists the session's flags and values in a private SharedPreferences file named
 * "SessionStore", with one key per getter and setter pair, read and written through the Prefs
 * helper. The single instance is built lazily from the application context. The session token is
 * copied into ApiConstants both at construction and on each setSessionToken, so the two stay
 * equal. Absent keys read as false for flags and as null for strings.
 */
package com.fensavio.app.model.bootstrap;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fensavio.app.application.FensavioApplication;
import com.fensavio.app.network.ApiConstants;
import com.fensavio.app.util.Prefs;

public final class SessionStore {

    /* Constants */
    private static final String TAG = SessionStore.class.getSimpleName();

    /* Singleton */
    private static SessionStore instance = null;

    /* Dependencies */
    private SharedPreferences preferences;

    private SessionStore(Context context) {
        this.preferences = context.getSharedPreferences("SessionStore", Context.MODE_PRIVATE);
        // Copies the stored token, or null if none was saved, into both ApiConstants fields, so
        // requests made after startup carry the persisted session.
        ApiConstants.sessionToken = ApiConstants.authToken = getSessionToken();
    }

    /**
     * FensavioApplication's instance must exist on the first call, since that call opens the
     * preferences from its context.
     */
    public static SessionStore getInstance() {
        if (instance == null) {
            Log.i(TAG, "Initialising Session Store");
            instance = new SessionStore(FensavioApplication.getInstance().getApplicationContext());
        }

        return instance;
    }

    public boolean isInviteOnly() {
        return Prefs.getBoolean(preferences, "isInviteOnly", false);
    }

    public void setInviteOnly(boolean value) {
        Prefs.setBoolean(preferences, "isInviteOnly", value);
    }

    public boolean isAuthorised() {
        return Prefs.getBoolean(preferences, "isAuthorised", false);
    }

    /**
     * Checked by SessionManager before each upcoming-trips poll and by UserManager before
     * fetching; logout writes false.
     */
    public void setAuthorised(boolean value) {
        Prefs.setBoolean(preferences, "isAuthorised", value);
    }

    public boolean isFraudulent() {
        return Prefs.getBoolean(preferences, "isFraudulent", false);
    }

    /**
     * SessionManager.onTripIdsLoaded broadcasts an account reset when this reads true, then writes
     * false.
     */
    public void setFraudulent(boolean value) {
        Prefs.setBoolean(preferences, "isFraudulent", value);
    }

    public void setEmailAddress(String value) {
        Prefs.setString(preferences, "emailAddress", value);
    }

    public String getSessionToken() {
        return Prefs.getString(preferences, "sessionToken", null);
    }

    public void setSessionToken(String value) {
        Prefs.setString(preferences, "sessionToken", value);
        // Writing null, as logout does, clears both ApiConstants fields as well as the stored
        // value.
        ApiConstants.sessionToken = ApiConstants.authToken = value;
    }

    public String getGcmToken() {
        return Prefs.getString(preferences, "gcmToken", null);
    }

    public void setGcmToken(String value) {
        Prefs.setString(preferences, "gcmToken", value);
    }

    public String getJoined() {
        return Prefs.getString(preferences, "joined", null);
    }

    public void setJoined(String value) {
        Prefs.setString(preferences, "joined", value);
    }

    public String getDefaultCard() {
        return Prefs.getString(preferences, "defaultCard", null);
    }

    /**
     * Written by UserManager.onCardsLoaded with the default id from each card load.
     */
    public void setDefaultCard(String value) {
        Prefs.setString(preferences, "defaultCard", value);
    }

    public boolean isOnBoardingShown() {
        return Prefs.getBoolean(preferences, "onBoardingShown", false);
    }

    public void setOnBoardingShown(boolean value) {
        Prefs.setBoolean(preferences, "onBoardingShown", value);
    }

    public boolean isLocationPermission() {
        return Prefs.getBoolean(preferences, "locationPermission", false);
    }

    public void setLocationPermission(boolean value) {
        Prefs.setBoolean(preferences, "locationPermission", value);
    }
}
