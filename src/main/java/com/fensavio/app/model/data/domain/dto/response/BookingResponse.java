/*
 * Reply type of createBooking and updateBooking; unlike the cancel reply, trip_details here is
 * bound as a single object, not an array.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.fensavio.app.model.data.domain.TripDetails;
import com.google.gson.annotations.SerializedName;

/**
 * The trip a booking was made or changed on.
 */
public class BookingResponse extends BaseResponse {

    @SerializedName("trip_details")
    private TripDetails tripDetails;

    public TripDetails getTripDetails() {
        return tripDetails;
    }
}
