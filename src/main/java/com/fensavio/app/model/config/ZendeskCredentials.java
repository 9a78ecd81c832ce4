/*
 * Gson-mapped value object for three strings read from the url, appId and clientId keys, exposed
 * through getters only.
 */
package com.fensavio.app.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * The "zendesk" block under tokens: what the support SDK is initialised with.
 */
public class ZendeskCredentials {

    @SerializedName("url")
    private String url;

    @SerializedName("appId")
    private String appId;

    @SerializedName("clientId")
    private String clientId;

    public String getUrl() {
        return url;
    }

    public String getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ZendeskCredentials)) {
            return false;
        }

        final ZendeskCredentials that = (ZendeskCredentials) o;

        return (url != null ? url.equals(that.url) : that.url == null)
            && (appId != null ? appId.equals(that.appId) : that.appId == null)
            && (clientId != null ? clientId.equals(that.clientId) : that.clientId == null);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination, with 0 for a null field. For url null, appId "a" and
        // clientId null: 0, then 31·0 + 97 = 97, then 31·97 + 0 = 3007. equals compares each field
        // null-safely, so equal objects always hash alike.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (appId != null ? appId.hashCode() : 0);
        result = 31 * result + (clientId != null ? clientId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Zendesk{"
            + "url=" + url
            + ", appId=" + appId
            + ", clientId=" + clientId
            + '}';
    }
}
