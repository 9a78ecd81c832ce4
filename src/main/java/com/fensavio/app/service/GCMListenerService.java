/*
 * Turns incoming push messages into notifications, choosing the path by the "push_type" extra.
 * Trip pushes and trip warning pushes each carry a "trip_id", which is added to the shared
 * NotificationIdStore singleton when it is not already there; the notification is then shown
 * through the NotificationHelper singleton. Warning pushes also read an "actions" JSON string,
 * from which parseCallAction takes the "Call" value. Any other type, or no type at all, is treated
 * as a plain message read from "mp_message".
 */
package com.fensavio.app.service;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.fensavio.app.presentation.notifications.NotificationHelper;
import com.fensavio.app.presentation.notifications.NotificationIdStore;

public class GCMListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        String action = bundle.getString("push_type");

        // A switch on a null String throws NullPointerException, so a missing type becomes "" and
        // reaches the default branch.
        if (action == null) {
            action = "";
        }

        switch (action) {
            case "push-booking-confirmed":
            case "push-booking-failed":
            case "push-driver-arrived":
            case "push-immediate-booking-declined":
            case "push-driver-en-route":
            case "push-pre-booking-declined":
                handleTripPush(bundle);
                break;
            case "push-future-trip-warn":
            case "push-future-trip-notify":
            case "push-trip-airport-standby-due":
                handleTripWarningPush(bundle);
                break;
            // Unrecognised types and the missing-type case both end here, so they show nothing
            // unless "mp_message" is set.
            default:
                handleMessagePush(bundle);
                break;
        }
    }

    private void handleTripPush(Bundle data) {
        String id = data.getString("trip_id");
        // A push without a trip id shows nothing and leaves the id store unchanged.
        if (!TextUtils.isEmpty(id)) {
            String payload = data.getString("payload");
            // The contains check means register is called only for ids not already stored.
            if (!NotificationIdStore.getInstance().contains(id)) {
                NotificationIdStore.getInstance().register(id);
            }
            // Unlike the warning path, the payload is not checked here and may be null.
            NotificationHelper.getInstance().showTripNotification(payload, id);
        }
    }

    private void handleTripWarningPush(Bundle data) {
        String id = data.getString("trip_id");
        if (!TextUtils.isEmpty(id)) {
            String payload = data.getString("payload");
            String actions = data.getString("actions");
            if (!NotificationIdStore.getInstance().contains(id)) {
                NotificationIdStore.getInstance().register(id);
            }
            // An empty payload skips the notification, but the trip id has already been registered
            // above.
            if (!TextUtils.isEmpty(payload)) {
                NotificationHelper.getInstance().showTripNotificationWithCall(payload, id, parseCallAction(actions));
            }
        }
    }

    private void handleMessagePush(Bundle data) {
        String message = data.getString("mp_message");
        if (!TextUtils.isEmpty(message)) {
            NotificationHelper.getInstance().showNotification(message);
        }
    }

    /**
     * Reads the "Call" entry from the actions JSON, or returns an empty string when there are no actions
     */
    private String parseCallAction(String actionsJson) {
        // A null or empty actions string falls through to the final empty result.
        if (!TextUtils.isEmpty(actionsJson)) {
            JsonParser parser = new JsonParser();
            try {
                JsonElement parsed = parser.parse(actionsJson);
                // Only an object such as {"Call": "x"} can yield a value, and that would return
                // "x"; a top-level array, primitive or JSON null returns "".
                if (parsed.isJsonObject()) {
                    JsonObject actions = parsed.getAsJsonObject();
                    // A "Call" that is an object, an array or JSON null is ignored; a numeric
                    // primitive is returned in its string form.
                    if (actions.has("Call") && actions.get("Call").isJsonPrimitive()) {
                        return actions.get(
                                "Call").getAsString();
                    }
                }
            } catch (JsonParseException e) {
                // Malformed JSON gives the same empty result as having no actions.
                return "";
            }
        }
        return "";
    }
}
