/*
 * Builds a latitude/longitude request body whose coordinates are sent as JSON strings, not
 * numbers. The builder takes primitive doubles and converts each one to text as it is set. Unset
 * coordinates stay null.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class CoordinatesRequest {

    @SerializedName("latitude")
    private final String latitude;
    @SerializedName("longitude")
    private final String longitude;

    private CoordinatesRequest(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static class CoordinatesBuilder {
        private String latitude;
        private String longitude;


        public CoordinatesBuilder setLatitude(double latitude) {
            // Double.toString gives "51.5" for 51.5, but for magnitudes below 0.001 it switches to
            // scientific form, so 0.0001 becomes "1.0E-4". The receiving side must accept that
            // form.
            this.latitude = Double.toString(latitude);
            return this;
        }

        public CoordinatesBuilder setLongitude(double longitude) {
            this.longitude = Double.toString(longitude);
            return this;
        }


        public CoordinatesRequest build() {
            return new CoordinatesRequest(latitude, longitude);
        }
    }

}
