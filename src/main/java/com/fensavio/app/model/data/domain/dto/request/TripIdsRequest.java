/*
 * Request body with a trip_ids list. The builder passes the caller's List to the request as the
 * same object, so edits to that list after build() show up in the JSON.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripIdsRequest {

    @SerializedName("trip_id")
    private final String tripId;
    /**
     * Serialized as a JSON array of strings. An empty list gives [].
     */
    @SerializedName("trip_ids")
    private final List<String> tripIds;

    private TripIdsRequest(String tripId, List<String> tripIds) {
        this.tripId = tripId;
        this.tripIds = tripIds;
    }

    public static class TripIdsBuilder {
        private String tripId;
        private List<String> tripIds;

        public TripIdsBuilder setTripIds(List<String> tripIds) {
            this.tripIds = tripIds;
            return this;
        }

        public TripIdsRequest build() {
            return new TripIdsRequest(tripId, tripIds);
        }
    }
}
