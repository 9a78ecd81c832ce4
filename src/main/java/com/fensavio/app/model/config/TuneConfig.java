/*
 * Holds the advertiserId from the tune token; it compares by reference.
 */
package com.fensavio.app.model.config;

import com.google.gson.annotations.SerializedName;

public class TuneConfig {

    @SerializedName("advertiserId")
    private String advertiserId;

    public String getAdvertiserId() {
        return advertiserId;
    }
}
