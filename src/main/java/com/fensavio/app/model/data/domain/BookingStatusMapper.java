/*
 * Converts booking status strings from the API into BookingStatus constants, each of which carries
 * its API string and a string-resource id for its display label. fromApiValue never returns null:
 * it falls back to REQUESTED for null input and for any string it does not recognise. Because
 * toString returns the API value, string concatenation and logging show the wire form rather than
 * the constant name.
 */
package com.fensavio.app.model.data.domain;

import com.fensavio.app.R;

public class BookingStatusMapper {

    public static BookingStatus fromApiValue(String value) {
        BookingStatus status;

        // A missing status is treated as a booking that has only been requested, not as an error.
        if (value == null) {
            status = BookingStatus.REQUESTED;
        }
        else {
            // Matching is exact and case-sensitive, so "Accepted" or "pob " reaches the default
            // branch and yields REQUESTED.
            switch (value) {
                case "accepted":
                    status = BookingStatus.ACCEPTED;
                    break;
                case "enroute":
                    status = BookingStatus.ENROUTE;
                    break;
                case "arrived":
                    status = BookingStatus.ARRIVED;
                    break;
                case "pob":
                    status = BookingStatus.POB;
                    break;
                case "completed":
                    status = BookingStatus.COMPLETED;
                    break;
                case "failed":
                    status = BookingStatus.FAILED;
                    break;
                case "declined":
                    status = BookingStatus.DECLINED;
                    break;
                case "cancelled":
                    status = BookingStatus.CANCELLED;
                    break;
                // Listing "requested" next to default keeps the explicit value and every unknown
                // value on the same result.
                case "requested":
                default:
                    status = BookingStatus.REQUESTED;
                    break;
            }
        }

        return status;
    }

    public enum BookingStatus {
        REQUESTED("requested", R.string.requested),
        ACCEPTED("accepted", R.string.accepted),
        ENROUTE("enroute", R.string.enroute),
        ARRIVED("arrived", R.string.arrived),
        POB("pob", R.string.pob),
        /**
         * The label resource for COMPLETED is R.string.complete; every other constant's resource
         * name matches its API value.
         */
        COMPLETED("completed", R.string.complete),
        DECLINED("declined", R.string.declined),
        CANCELLED("cancelled", R.string.cancelled),
        FAILED("failed", R.string.failed);

        /*
         * Status value as sent by the api
         */
        private final String apiValue;
        /*
         * Label for booking status, used for display purposes
         */
        private final int labelResId;

        BookingStatus(final String apiValue,
                      final int labelResId) {
            this.apiValue = apiValue;
            this.labelResId = labelResId;
        }

        /**
         * Returns the API value rather than name(), so POB prints as "pob".
         */
        @Override
        public String toString() {
            return apiValue;
        }

        public String getApiValue() {
            return apiValue;
        }

        public int getLabelResId() {
            return labelResId;
        }
    }
}
