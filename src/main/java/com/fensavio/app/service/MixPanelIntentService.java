/*
 * Sends analytics to Mixpanel from a background IntentService. Each time the service is created it
 * registers profile super properties and identifies the user before handling any intents.
 * onHandleIntent reads the event name from one of two tag keys: a bundle with exactly one extra is
 * a bare event, and any other bundle sends its remaining extras as event properties. Some event
 * names also increment counters on the people profile. onDestroy flushes the queue once the
 * IntentService has no more work.
 */
package com.fensavio.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.fensavio.app.application.FensavioApplication;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.config.ClientConfiguration;
import com.fensavio.app.model.config.Driver;
import com.fensavio.app.model.config.Tokens;
import com.fensavio.app.model.config.TuneConfig;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service to handle tracking events with Mixpanel. Other parts of the app send it
 * events so that they are sent to Mixpanel asynchronously and the primary workflow isn't held up.
 */
public class MixPanelIntentService extends IntentService {
    private static final String TAG = MixPanelIntentService.class.getSimpleName();

    /**
     * These three singletons are set in onCreate and must be assigned before sendUserProfile and
     * identifyUser read them.
     */
    private UserManager profile;
    private ConfigManager bookingManager;
    private SessionStore userPreferences;

    public MixPanelIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        profile = UserManager.getInstance();
        bookingManager = ConfigManager.getInstance();
        userPreferences = SessionStore.getInstance();
        // Runs on every creation, so the super properties and identity are refreshed each time the
        // service restarts after stopping.
        sendUserProfile();
        identifyUser();
    }

    @Override
    public void onDestroy() {
        // The flush comes before super.onDestroy so events queued by the last intents are pushed
        // out.
        FensavioApplication.getInstance().getMixpanel().flush();
        super.onDestroy();
    }

    /**
     * Sends profile data to Mixpanel
     */
    private void sendUserProfile() {
        try {
            JSONObject properties = new JSONObject();

            // SparseArray indices 0, 1 and 2 hold first name, last name and email; a missing index
            // gives null, and putting null removes that key.
            if (profile != null && profile.getUserDetails() != null) {
                SparseArray<String> userDetails = profile.getUserDetails();
                properties.put("$first_name", userDetails.get(0));
                properties.put("$last_name", userDetails.get(1));
                properties.put("$email", userDetails.get(2));
            }

            // Sent as "yes" or "no" through booleanToYesNo, not as a JSON boolean.
            properties.put("User account blocked", booleanToYesNo(userPreferences.isFraudulent()));


            ClientConfiguration clientConfiguration = bookingManager.getConfig();

            // Any missing link in the config, tokens and tune chain simply leaves
            // "tune_campaign_id" out.
            if (clientConfiguration != null) {
                Tokens tokens = clientConfiguration.getTokens();
                if (tokens != null) {
                    TuneConfig tune = tokens.getTune();
                    if (tune != null) {
                        properties.put("tune_campaign_id", tune.getAdvertiserId()
                        );
                    }
                }

            }

            // This timestamp is set when the service is created, so later events carry that same
            // value until the next creation.
            properties.put("timestamp", DateTime.now().toString());

            // Super properties are attached to every later track call, including the events
            // handled in onHandleIntent.
            FensavioApplication.getInstance().getMixpanel().registerSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends Mixpanel an indication to assume that usage events since installation should be
     * assumed as linked to the distinct identifier sent
     */
    private void identifyUser() {
        ClientConfiguration clientConfiguration = ConfigManager.getInstance().getConfig();

        // Identification needs the full config, tokens and google chain; if any part is null,
        // identify is skipped, but the people properties below can still be set.
        if (clientConfiguration != null) {
            Tokens tokens = clientConfiguration.getTokens();
            if (tokens != null) {
                Driver google = tokens.getGoogle();
                if (google != null) {
                    String identifier = google.getIdentifier();
                    FensavioApplication.getInstance().getMixpanelPeople().identify(identifier);
                }
            }
        }

        try {
            JSONObject properties = new JSONObject();

            if (profile != null && profile.getUserDetails() != null) {
                SparseArray<String> userDetails = profile.getUserDetails();
                properties.put("$first_name", userDetails.get(0));
                properties.put("$last_name", userDetails.get(1));
                properties.put("$email", userDetails.get(2));
                // An empty join date puts null, which leaves "$created" out of the object.
                properties.put("$created", !TextUtils.isEmpty(userPreferences.getJoined()) ? userPreferences.getJoined() : null);
                // People properties are sent only when user details exist.
                FensavioApplication.getInstance().getMixpanelPeople().set(properties);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();

            // Exactly one extra marks a bare event. A lone extra stored under "mix::panel::event"
            // instead tracks nothing, because only the no-data key is read here.
            if (extras.size() == 1) {
                String eventName = extras.getString("mix::panel::event::no::data");
                if (!TextUtils.isEmpty(eventName)) {
                    FensavioApplication.getInstance().getMixpanel().track(eventName);
                }
            } else {
                String eventKey = extras.getString("mix::panel::event");

                if (!TextUtils.isEmpty(eventKey)) {
                    // For example, {"mix::panel::event": "Ride", "type": "asap"} tracks "Ride"
                    // with properties {"type": "asap"}.
                    JSONObject eventData = bundleToJson(extras);

                    FensavioApplication.getInstance().getMixpanel().track(eventKey, eventData);

                    // These increments are added on top of the track call above, one per matching
                    // event.
                    switch (eventKey) {
                        case "Car Requested":
                            FensavioApplication.getInstance().getMixpanelPeople().increment("Number of rides booked", 1.0);
                            break;
                        case "Set Prebook Date/Time":
                            FensavioApplication.getInstance().getMixpanelPeople().increment("Number of prebooked rides", 1.0);
                            break;
                        case "Cancel Button Confirmation":
                            // Only "asap" and "prebook" update a counter; any other type is
                            // tracked but not counted.
                            if (extras.containsKey("type")) {
                                String type = extras.getString("type");
                                if (!TextUtils.isEmpty(type)) {
                                    if (TextUtils.equals(type, "asap")) {
                                        FensavioApplication.getInstance().getMixpanelPeople().increment("Number of rides cancelled", 1.0);
                                    } else if (TextUtils.equals(type, "prebook")) {
                                        FensavioApplication.getInstance().getMixpanelPeople().increment("Number of prebooked cancellations", 1.0);
                                    }
                                }
                            }
                            break;
                        case "Promo Code Added":
                            FensavioApplication.getInstance().getMixpanelPeople().increment("Number of promos used", 1.0);
                            break;
                        case "Ride":
                            FensavioApplication.getInstance().getMixpanelPeople().increment(("Number of rides completed"), 1.0);
                            break;
                    }
                }
            }
        } else {
            Log.e(TAG, "No Intent to Handle");
        }
    }

    /**
     * Convert a bundle into a JSONObject so that the tags are no longer contained
     * @param bundle the bundle to parse
     * @return a JSONObject with the object data, not containing any app specific tags
     */
    private JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();

        try {
            // Both tag keys are skipped. A JSONException ends the loop early, so keys after the
            // failing one are lost, but the partial object is still returned.
            if (!bundle.isEmpty()) {
                for (String key : bundle.keySet()) {
                    if (!TextUtils.equals(key, "mix::panel::event") &&
                            !TextUtils.equals(key, "mix::panel::event::no::data")) {
                        json.put(key, bundle.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Gives the "yes"/"no" strings used for Mixpanel properties.
     */
    public static String booleanToYesNo(boolean bool) {
        return bool ? "yes" : "no";
    }

    /**
     * Gives the "valid"/"invalid" strings for flag-style properties.
     */
    public static String booleanToValidity(boolean bool) {
        return bool ? "valid" : "invalid";
    }
}
