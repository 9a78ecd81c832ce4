/*
 * Builds a body for scheduling a trip with taxi, type, both endpoints, a Date and notes.
 * ScheduledTripBuilder collects values, and the private constructor copies them from the builder.
 * Fields are not final, but there are no setters on the request.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;
import com.fensavio.app.model.data.domain.booking.Location;

import java.util.Date;

public class ScheduledTripRequest {

    @SerializedName("taxi_id")
    private String taxiId;
    @SerializedName("type")
    private String type;
    @SerializedName("from_location")
    private Location fromLocation;
    @SerializedName("to_location")
    private Location toLocation;
    /**
     * A java.util.Date rather than a string. Its JSON text therefore depends on the date format of
     * the Gson instance that serializes it.
     */
    @SerializedName("date_scheduled")
    private Date dateScheduled;
    /**
     * Sent under "notes", whereas the booking requests use "extra_notes".
     */
    @SerializedName("notes")
    private String notes;

    private ScheduledTripRequest(ScheduledTripBuilder builder) {
        this.taxiId = builder.taxiId;
        this.type = builder.type;
        this.fromLocation = builder.fromLocation;
        this.toLocation = builder.toLocation;
        this.dateScheduled = builder.dateScheduled;
        this.notes = builder.notes;
    }

    public static class ScheduledTripBuilder {
        private String taxiId;
        private String type;
        private Location fromLocation;
        private Location toLocation;
        private Date dateScheduled;
        private String notes;

        public ScheduledTripBuilder setTaxiId(String taxiId) {
            this.taxiId = taxiId;
            return this;
        }

        public ScheduledTripBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public ScheduledTripBuilder setFromLocation(Location fromLocation) {
            this.fromLocation = fromLocation;
            return this;
        }

        public ScheduledTripBuilder setToLocation(Location toLocation) {
            this.toLocation = toLocation;
            return this;
        }

        /**
         * Stores the caller's Date object itself, not a copy. Mutating that Date before
         * serialization changes what is sent.
         */
        public ScheduledTripBuilder setDateScheduled(Date dateScheduled) {
            this.dateScheduled = dateScheduled;
            return this;
        }

        public ScheduledTripBuilder setNotes(String notes) {
            this.notes = notes;
            return this;
        }

        /**
         * Hands the builder to the constructor, which reads its current field values.
         */
        public ScheduledTripRequest build() {
            return new ScheduledTripRequest(this);
        }
    }
}
