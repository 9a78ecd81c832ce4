/*
 * Immutable request body holding one trip identifier under trip_id, set through TripIdBuilder.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class TripIdRequest {

    @SerializedName("trip_id")
    private final String tripId;

    private TripIdRequest(String tripId) {
        this.tripId = tripId;
    }

    public static class TripIdBuilder {
        private String tripId;

        public TripIdBuilder setTripId(String tripId) {
            this.tripId = tripId;
            return this;
        }

        public TripIdRequest build() {
            return new TripIdRequest(tripId);
        }
    }
}
