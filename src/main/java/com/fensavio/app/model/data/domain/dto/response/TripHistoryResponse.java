/*
 * Gson model for trip history, read from the same "trip_details" key as TripDetailsResponse and
 * holding a list of TripDetails.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.google.gson.annotations.SerializedName;
import com.fensavio.app.model.data.domain.TripDetails;

import java.util.List;

public class TripHistoryResponse extends BaseResponse {

    @SerializedName("trip_details")
    private List<TripDetails> tripDetails;

    public List<TripDetails> getTripDetails() {
        return tripDetails;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            // This requires the same concrete class, then the base check, then a null-safe list
            // comparison; list equality compares the elements in order.
            return true;
        } else if (o != null && getClass() == o.getClass() && super.equals(o)) {

            TripHistoryResponse that = (TripHistoryResponse) o;

            return tripDetails != null ? tripDetails.equals(that.tripDetails) :
                   that.tripDetails == null;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // This combines the base hash with the list's hash, which depends on element order.
        int result = super.hashCode();
        result = 31 * result + (tripDetails != null ? tripDetails.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TripHistoryResponse{" +
               "tripDetails=" + tripDetails +
               '}';
    }
}
