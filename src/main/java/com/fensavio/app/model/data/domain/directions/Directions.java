/*
 * Gson target for a Directions JSON reply; the routes array maps straight to Route objects and
 * stays null if the key is absent.
 */
package com.fensavio.app.model.data.domain.directions;

import com.google.gson.annotations.SerializedName;

/**
 * Google Directions reply: the routes found between origin and destination.
 */
public class Directions {

    @SerializedName("routes")
    private Route[] routes;

    public Route[] getRoutes() {
        return routes;
    }
}
