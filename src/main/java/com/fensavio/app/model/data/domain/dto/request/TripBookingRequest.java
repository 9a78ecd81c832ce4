/*
 * Immutable body for booking against an existing trip id with endpoints, schedule and notes.
 * TripBookingBuilder collects values, and build() forwards them positionally to the private
 * constructor. Unlike FullTripBookingRequest, it carries no taxi, type or payment card.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;
import com.fensavio.app.model.data.domain.booking.Location;

public class TripBookingRequest {

    @SerializedName("trip_id")
    private final String tripId;
    @SerializedName("from_location")
    private final Location fromLocation;
    @SerializedName("to_location")
    private final Location toLocation;
    /**
     * A preformatted string that is passed through unchecked. The caller supplies the format.
     */
    @SerializedName("date_scheduled")
    private final String dateScheduled;
    @SerializedName("extra_notes")
    private final String extraNotes;

    /**
     * Order is tripId, fromLocation, toLocation, dateScheduled, extraNotes. Keep build() aligned
     * with it, since the two Location and three String parameters could be swapped unnoticed.
     */
    private TripBookingRequest(String tripId, Location fromLocation, Location toLocation,
                               String dateScheduled, String extraNotes) {
        this.tripId = tripId;
        this.fromLocation = fromLocation;
        this.toLocation = toLocation;
        this.dateScheduled = dateScheduled;
        this.extraNotes = extraNotes;
    }


    public static class TripBookingBuilder {
        private String tripId;
        private Location fromLocation;
        private Location toLocation;
        private String dateScheduled;
        private String extraNotes;

        public TripBookingBuilder setTripId(String tripId) {
            this.tripId = tripId;
            return this;
        }

        public TripBookingBuilder setFromLocation(Location fromLocation) {
            this.fromLocation = fromLocation;
            return this;
        }

        public TripBookingBuilder setToLocation(Location toLocation) {
            this.toLocation = toLocation;
            return this;
        }

        public TripBookingBuilder setDateScheduled(String dateScheduled) {
            this.dateScheduled = dateScheduled;
            return this;
        }

        public TripBookingBuilder setExtraNotes(String extraNotes) {
            this.extraNotes = extraNotes;
            return this;
        }

        public TripBookingRequest build() {
            return new TripBookingRequest(tripId, fromLocation, toLocation, dateScheduled,
                                          extraNotes);
        }
    }

}
