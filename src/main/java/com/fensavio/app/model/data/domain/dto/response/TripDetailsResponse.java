/*
 * Gson model wrapping the list of trip details found under the "trip_details" key, with value
 * equality over the base fields and that list.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.google.gson.annotations.SerializedName;
import com.fensavio.app.model.data.domain.TripDetails;

import java.util.List;

public class TripDetailsResponse extends BaseResponse {

    @SerializedName("trip_details")
    private List<TripDetails> tripDetails;

    public List<TripDetails> getTripDetails() {
        return tripDetails;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && getClass() == o.getClass() && super.equals(o)) {
            TripDetailsResponse that = (TripDetailsResponse) o;

            return tripDetails != null
                   ? tripDetails.equals(that.tripDetails)
                   : that.tripDetails == null;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null list hashes to 0, which matches equals, where a null list only equals another
        // null list.
        result = 31 * result + (tripDetails != null ? tripDetails.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TripDetailsResponse{" +
               "tripDetails=" + tripDetails +
               '}';
    }
}
