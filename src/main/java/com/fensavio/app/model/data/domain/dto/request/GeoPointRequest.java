/*
 * Latitude/longitude request body that sends both values as JSON numbers, unlike
 * CoordinatesRequest's strings. It can be created through GeoPointBuilder, and its fields stay
 * mutable afterwards through its own setters.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class GeoPointRequest {

    /**
     * Boxed Double, so a missing coordinate can be null rather than a default 0.0.
     */
    @SerializedName("latitude")
    private Double latitude;
    @SerializedName("longitude")
    private Double longitude;

    private GeoPointRequest(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static class GeoPointBuilder {
        private Double latitude;
        private Double longitude;

        public GeoPointBuilder setLatitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        public GeoPointBuilder setLongitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        public GeoPointRequest build() {
            return new GeoPointRequest(latitude, longitude);
        }
    }

    /**
     * Unlike the builder's chainable setters, this returns nothing and changes an already built
     * request in place. A caller can therefore reuse one object for a new point.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
