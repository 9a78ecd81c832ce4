/*
 * Reply type of searchAirlines: the Airline list under the airlines key, next to the success and
 * error fields from BaseResponse.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.fensavio.app.model.data.domain.Airline;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Airlines matching a search term.
 */
public class AirlineDetailsResponse extends BaseResponse {

    @SerializedName("airlines")
    private List<Airline> airlines;

    public List<Airline> getAirlines() {
        return airlines;
    }
}
