/*
 * Reply type of getFlightDetails: four plain strings bound by Gson beside the BaseResponse fields.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.google.gson.annotations.SerializedName;

/**
 * Details of a flight looked up by its number.
 */
public class FlightDetailsResponse extends BaseResponse {

    /**
     * Free text, bound as it arrives.
     */
    @SerializedName("description")
    private String description;

    /**
     * arrival_code and airport_code are separate keys, kept apart here with no check that they
     * agree.
     */
    @SerializedName("arrival_code")
    private String arrivalCode;

    @SerializedName("flight_number")
    private String flightNumber;

    @SerializedName("airport_code")
    private String airportCode;

    public String getDescription() {
        return description;
    }

    public String getArrivalCode() {
        return arrivalCode;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getAirportCode() {
        return airportCode;
    }
}
