/*
 * Reply type of cancelConfirmedTrip; Gson binds the trip_details array to a list, which stays null
 * when the key is missing.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.fensavio.app.model.data.domain.TripDetails;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The trips a cancellation applied to.
 */
public class BookCarCompatResponse extends BaseResponse {

    @SerializedName("trip_details")
    private List<TripDetails> tripDetailsList;

    public List<TripDetails> getTripDetailsList() {
        return tripDetailsList;
    }
}
