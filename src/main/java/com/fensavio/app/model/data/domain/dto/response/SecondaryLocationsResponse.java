/*
 * Reply type of searchPlaces; same shape as LocationsResponse, but its own class so each call has
 * a distinct reply type.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.fensavio.app.model.data.domain.booking.Location;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Locations found for a search term.
 */
public class SecondaryLocationsResponse extends BaseResponse {

    @SerializedName("locations")
    private List<Location> locations;

    public List<Location> getLocations() {
        return locations;
    }
}
