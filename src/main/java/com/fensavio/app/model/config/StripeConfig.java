/*
 * Holds the key string from the stripe token; it compares by reference.
 */
package com.fensavio.app.model.config;

import com.google.gson.annotations.SerializedName;

public class StripeConfig {

    @SerializedName("key")
    private String key;

    public String getKey() {
        return key;
    }
}
