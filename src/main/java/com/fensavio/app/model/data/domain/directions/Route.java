/*
 * Maps one route object of a Directions reply; only the overview_polyline key is bound, so Gson
 * drops every other route field.
 */
package com.fensavio.app.model.data.domain.directions;

import com.google.gson.annotations.SerializedName;

/**
 * One route of a Google Directions reply; only its overview line is read.
 */
public class Route {

    @SerializedName("overview_polyline")
    private EncodedPolyline overviewPolyline;

    public EncodedPolyline getOverviewPolyline() {
        return overviewPolyline;
    }
}
