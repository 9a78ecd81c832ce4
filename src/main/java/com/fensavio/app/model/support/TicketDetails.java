/*
 * Value object with no setters, holding what a user wants to report: a subject, a description, a
 * passenger count and an optional trip. It is created only through the nested Builder, whose
 * defaults are an empty subject and description, zero passengers and no trip. equals requires the
 * exact same class and compares all four fields, and hashCode folds the same four fields.
 */
package com.fensavio.app.model.support;

import com.fensavio.app.model.data.domain.TripDetails;

public class TicketDetails {

    private String subject;
    private String description;
    private int passengerCount;
    private TripDetails tripDetails;

    /**
     * Copies the builder's current values, so later builder calls do not change an object that is
     * already built.
     */
    private TicketDetails(Builder builder) {
        subject = builder.subject;
        description = builder.description;
        passengerCount = builder.passengerCount;
        tripDetails = builder.tripDetails;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public int getPassengerCount() {
        return passengerCount;
    }

    public TripDetails getTripDetails() {
        return tripDetails;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TicketDetails that = (TicketDetails) o;

        return passengerCount == that.passengerCount
            && (subject != null ? subject.equals(that.subject) : that.subject == null)
            && (description != null ? description.equals(that.description)
            : that.description == null)
            && (tripDetails != null ? tripDetails.equals(that.tripDetails)
            : that.tripDetails == null);

    }

    @Override
    public int hashCode() {
        int result = subject != null ? subject.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + passengerCount;
        result = 31 * result + (tripDetails != null ? tripDetails.hashCode() : 0);
        return result;
    }

    /**
     * Each with-method overwrites one field and returns the same builder for chaining; passing
     * null replaces the empty-string default with null.
     */
    public static class Builder {
        private TripDetails tripDetails;
        /**
         * Zero is the default, and ZendeskTicketSubmitter leaves out the passenger field when the
         * count is 0.
         */
        private int passengerCount = 0;
        private String subject = "";
        private String description = "";

        public Builder() {}

        public Builder withTripDetails(TripDetails tripDetails) {
            this.tripDetails = tripDetails;
            return this;
        }

        public Builder withSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder withPassengerCount(int passengerCount) {
            this.passengerCount = passengerCount;
            return this;
        }

        /**
         * Can be called more than once; each call returns a new TicketDetails holding the
         * builder's values at that moment.
         */
        public TicketDetails build() {
            return new TicketDetails(this);
        }
    }
}
