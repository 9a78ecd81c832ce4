// Stand-in for the Zendesk Support SDK 1.x (not served by any registry): ZendeskRequestProvider,
// the support-request service. Here the service is in memory: a created request is given an id
// and kept, with its subject, description, tags and custom fields as they were when sent. A
// request needs the SDK initialised with its account URL (ZendeskConfig.init), the identity set on
// ZendeskConfig and a subject; without any of them it fails through onError.
package com.zendesk.sdk.network.impl;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

public class ZendeskRequestProvider {

    /** Every request created in this process, oldest first. */
    private static final List<CreateRequest> requests = new ArrayList<>();
    private static long lastId = 0;

    private final Gson gson = new Gson();

    /**
     * In this stub the callback is answered at once on the calling thread, whereas the real SDK
     * sends the request to the account's server and answers later, once the server responds.
     */
    public void createRequest(CreateRequest request, ZendeskCallback<CreateRequest> callback) {
        if (TextUtils.isEmpty(ZendeskConfig.INSTANCE.zendeskUrl())) {
            if (callback != null) {
                callback.onError(new ErrorResponseAdapter("Zendesk is not initialised"));
            }
            return;
        }
        Identity identity = ZendeskConfig.INSTANCE.identity();
        if (identity == null) {
            if (callback != null) {
                callback.onError(new ErrorResponseAdapter("No identity set on ZendeskConfig"));
            }
            return;
        }
        if (request == null || TextUtils.isEmpty(request.getSubject())
                || request.getSubject().trim().isEmpty()) {
            if (callback != null) {
                callback.onError(new ErrorResponseAdapter("Subject is required"));
            }
            return;
        }

        // The request is kept as sent: a copy (through its JSON form, as a server would read it)
        // that later changes to the caller's lists do not reach.
        CreateRequest created;
        synchronized (requests) {
            JsonObject json = gson.toJsonTree(request).getAsJsonObject();
            json.addProperty("id", String.valueOf(++lastId));
            created = gson.fromJson(json, CreateRequest.class);
            requests.add(created);
        }
        if (callback != null) {
            callback.onSuccess(created);
        }
    }
}
