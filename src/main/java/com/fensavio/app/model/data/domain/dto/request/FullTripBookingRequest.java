/*
 * Builds the JSON body for booking a trip with taxi, type, payment card, both endpoints, schedule
 * and notes. Values pass from FullTripBookingBuilder's setters to build(), then positionally into
 * the private constructor. All fields are final, so a built request cannot change, and the
 * Location objects are shared by reference with the caller. Any field left unset is null in the
 * request.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;
import com.fensavio.app.model.data.domain.booking.Location;

public class FullTripBookingRequest {

    @SerializedName("taxi_id")
    private final String taxiId;
    @SerializedName("type")
    private final String type;
    /**
     * Identifier of the payment card, sent under payment_card_id rather than cc_id.
     */
    @SerializedName("payment_card_id")
    private final String paymentCardId;
    @SerializedName("from_location")
    private final Location fromLocation;
    @SerializedName("to_location")
    private final Location toLocation;
    /**
     * Held as a ready-made string. The class neither parses nor checks it, so the caller owns the
     * date format.
     */
    @SerializedName("date_scheduled")
    private final String dateScheduled;
    @SerializedName("extra_notes")
    private final String extraNotes;

    /**
     * Seven positional arguments, several of them adjacent Strings. A swapped pair in build()
     * would still compile and would silently send values under the wrong keys, so keep this order
     * and the call in build() in step.
     */
    private FullTripBookingRequest(String taxiId,
                                   String type,
                                   String paymentCardId,
                                   Location fromLocation,
                                   Location toLocation,
                                   String dateScheduled,
                                   String extraNotes) {
        this.taxiId = taxiId;
        this.type = type;
        this.paymentCardId = paymentCardId;
        this.fromLocation = fromLocation;
        this.toLocation = toLocation;
        this.dateScheduled = dateScheduled;
        this.extraNotes = extraNotes;
    }

    public static class FullTripBookingBuilder {
        private String taxiId;
        private String type;
        private String paymentCardId;
        private Location fromLocation;
        private Location toLocation;
        private String dateScheduled;
        private String extraNotes;

        public FullTripBookingBuilder setTaxiId(String taxiId) {
            this.taxiId = taxiId;
            return this;
        }

        public FullTripBookingBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public FullTripBookingBuilder setPaymentCardId(String paymentCardId) {
            this.paymentCardId = paymentCardId;
            return this;
        }

        public FullTripBookingBuilder setFromLocation(Location fromLocation) {
            this.fromLocation = fromLocation;
            return this;
        }

        public FullTripBookingBuilder setToLocation(Location toLocation) {
            this.toLocation = toLocation;
            return this;
        }

        public FullTripBookingBuilder setDateScheduled(String dateScheduled) {
            this.dateScheduled = dateScheduled;
            return this;
        }

        /**
         * Passes every builder field as it stands. Anything never set reaches the request as null.
         */
        public FullTripBookingRequest build() {
            return new FullTripBookingRequest(taxiId, type, paymentCardId, fromLocation, toLocation,
                                              dateScheduled, extraNotes);
        }
    }


}
