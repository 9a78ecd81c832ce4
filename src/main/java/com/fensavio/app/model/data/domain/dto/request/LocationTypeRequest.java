/*
 * Request body pairing a type string with a Location. The builder hands both to the private
 * constructor, and the Location is kept by reference, not copied.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;
import com.fensavio.app.model.data.domain.booking.Location;

public class LocationTypeRequest {

    /**
     * Fields are not final, but the class exposes no setters, so in practice they keep their
     * build-time values.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("location")
    private Location location;


    private LocationTypeRequest(String type, Location location) {
        this.type = type;
        this.location = location;
    }

    public static class LocationTypeBuilder {
        private String type;
        private Location location;


        public LocationTypeBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public LocationTypeBuilder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public LocationTypeRequest build() {
            return new LocationTypeRequest(type, location);
        }
    }
}
