/*
 * Gson model for a reverse-geocode reply: the base response fields plus one Location read from the
 * "location" key, compared by value.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.google.gson.annotations.SerializedName;
import com.fensavio.app.model.data.domain.booking.Location;

public class ReverseGeocodeResponse extends BaseResponse {

    @SerializedName("location")
    private Location location;

    public Location getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (this == o) {
            result = true;
        } else {
            if (o instanceof ReverseGeocodeResponse && super.equals(o)) {
                ReverseGeocodeResponse response = (ReverseGeocodeResponse) o;
                // Both equals and hashCode call methods on location directly, so they need it to
                // be set.
                result = location.equals(response.location);
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Mixing the base hash with the location hash using 31 covers the same two parts that
        // equals compares.
        int result = super.hashCode();
        result = 31 * result + location.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ReverseGeocodeResponse{" +
               "location=" + location +
               "} " + super.toString();
    }
}
