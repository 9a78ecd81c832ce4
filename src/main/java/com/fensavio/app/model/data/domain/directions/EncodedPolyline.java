/*
 * Holds the polyline's points string exactly as received; nothing here decodes it into
 * coordinates.
 */
package com.fensavio.app.model.data.domain.directions;

import com.google.gson.annotations.SerializedName;

/**
 * A line in Google's encoded polyline format.
 */
public class EncodedPolyline {

    @SerializedName("points")
    private String points;

    public String getPoints() {
        return points;
    }
}
