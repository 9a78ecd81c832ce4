package com.fensavio.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.fensavio.app.model.bootstrap.SessionStore;

import java.io.IOException;

/**
 * Fetches a GCM token once and keeps it in SessionStore. Later intents do nothing while a token is
 * stored.
 */
public class GCMTokenRegistrationService extends IntentService {

    private static final String TAG = GCMTokenRegistrationService.class.getSimpleName();

    /**
     * Prefixed with the class name so the key does not clash with other extras on the intent.
     */
    private static final String EXTRA_GCM_SENDER_ID = TAG + ".extraGcmSenderId";

    private SessionStore preferences;

    public GCMTokenRegistrationService() {
        super(TAG);
    }

    /**
     * Creates the defaults Intent to start and register for GCM push notifications
     * @param context Application context
     * @param gcmSenderId application GCM Sender ID
     * @return the created Intent
     */
    public static Intent createIntent(Context context, String gcmSenderId) {
        Intent intent = new Intent(context, GCMTokenRegistrationService.class);
        intent.putExtra(EXTRA_GCM_SENDER_ID, gcmSenderId);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = SessionStore.getInstance();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle data = intent.getExtras();

        // An intent with no extras carries no sender id, so there is nothing to register with.
        if (data == null) {
            return;
        }

        // A stored token is never refreshed here. Clearing it in SessionStore is what triggers a
        // new fetch.
        if (!isTokenRegistered()) {
            String senderId = data.getString(EXTRA_GCM_SENDER_ID);
            if (TextUtils.isEmpty(senderId)) {
                return;
            }
            try {
                String token = fetchToken(senderId);
                saveToken(token);
            } catch (IOException e) {
                Log.e(TAG, "Failed to register for GCM", e);
            }
        }
    }

    /**
     * Checks if a GCM token has already been stored
     * @return true if the gcm token has been stored in the prefs
     */
    private boolean isTokenRegistered() {
        return !TextUtils.isEmpty(preferences.getGcmToken());
    }

    /**
     * Attempt to retrieve a valid GCM token
     * @param senderId the GCM sender ID
     * @return the token
     * @throws IOException when the token cannot be generated
     */
    private String fetchToken(String senderId)
            throws IOException {
        InstanceID instanceID = InstanceID.getInstance(getApplicationContext());

        return instanceID.getToken(senderId,
                "GCM", null);
    }

    /**
     * Store the retrieved token in the prefs for future reference
     */
    private void saveToken(String token) {
        preferences.setGcmToken(token);
    }
}
