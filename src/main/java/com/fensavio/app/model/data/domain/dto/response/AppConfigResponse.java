/*
 * Reply type of loadApplicationConfiguration: a locale string and a ClientConfiguration object,
 * both bound by Gson beside the BaseResponse fields.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.fensavio.app.model.config.ClientConfiguration;
import com.google.gson.annotations.SerializedName;

/**
 * The app configuration for the user's locale.
 */
public class AppConfigResponse extends BaseResponse {

    /**
     * Raw locale text; nothing here parses it into a Locale.
     */
    @SerializedName("user_locale")
    private String userLocale;

    @SerializedName("client_configuration")
    private ClientConfiguration clientConfiguration;

    public String getUserLocale() {
        return userLocale;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }
}
