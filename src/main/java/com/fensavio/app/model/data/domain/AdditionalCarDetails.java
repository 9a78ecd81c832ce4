/*
 * Gson-mapped car position: a type string plus latitude and longitude. The coordinates are
 * primitives, so a position missing from the JSON reads as 0.0, not null.
 */
package com.fensavio.app.model.data.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Position of one car near the pickup, drawn on the map.
 */
public class AdditionalCarDetails implements Serializable {

    @SerializedName("type")
    private String type;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    public String getType() {
        return type;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
