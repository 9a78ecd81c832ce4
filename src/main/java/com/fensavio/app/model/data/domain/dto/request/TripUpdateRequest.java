/*
 * Body for changing a trip's endpoints, schedule and taxi. Unlike most requests here, the
 * constructor is public and three fields have setters, so one object can be created once and
 * adjusted before each send. taxi_id can only be given at construction.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;
import com.fensavio.app.model.data.domain.booking.Location;

public class TripUpdateRequest {

    @SerializedName("from_location")
    private Location fromLocation;
    @SerializedName("to_location")
    private Location toLocation;
    @SerializedName("date_scheduled")
    private String dateScheduled;
    @SerializedName("taxi_id")
    private String taxiId;

    /**
     * Public, so callers may skip the builder. The argument order is fromLocation, toLocation,
     * dateScheduled, taxiId.
     */
    public TripUpdateRequest(Location fromLocation, Location toLocation, String dateScheduled, String taxiId) {
        this.fromLocation = fromLocation;
        this.toLocation = toLocation;
        this.dateScheduled = dateScheduled;
        this.taxiId = taxiId;
    }

    /**
     * This and the next two setters mutate the request in place and return nothing, unlike the
     * chainable builder methods.
     */
    public void setFromLocation(Location fromLocation) {
        this.fromLocation = fromLocation;
    }

    public void setToLocation(Location toLocation) {
        this.toLocation = toLocation;
    }

    public void setDateScheduled(String dateScheduled) {
        this.dateScheduled = dateScheduled;
    }

    public static class TripUpdateBuilder {
        private Location fromLocation;
        private Location toLocation;
        private String dateScheduled;
        private String taxiId;


        /**
         * Passes the builder's current fields to the public constructor. Any field never assigned
         * is null.
         */
        public TripUpdateRequest build() {
            return new TripUpdateRequest(fromLocation, toLocation, dateScheduled, taxiId);
        }
    }
}
