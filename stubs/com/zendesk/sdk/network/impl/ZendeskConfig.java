// Stand-in for the Zendesk Support SDK 1.x (not served by any registry): ZendeskConfig, the SDK's
// settings (the account's URL and ids) and the identity requests are made as.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;

public enum ZendeskConfig {
    INSTANCE;

    private String zendeskUrl;
    private String applicationId;
    private String oauthClientId;
    private Identity identity;

    /**
     * The context is ignored in this stub, unlike the real SDK's init, which uses it.
     */
    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.zendeskUrl = zendeskUrl;
        this.applicationId = applicationId;
        this.oauthClientId = oauthClientId;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    Identity identity() {
        return identity;
    }

    /** The account's URL requests go to; null until init gives one. */
    String zendeskUrl() {
        return zendeskUrl;
    }
}
