/*
 * Holds a flight's identifiers, airline, origin and destination locations, and departure and
 * arrival times as Gson maps them from JSON, and compares flights by value across all eight
 * fields. getFullFlightNumber builds the displayed number from the nested airline, so it depends
 * on airline being present.
 */
package com.fensavio.app.model.data.domain;

import com.google.gson.annotations.SerializedName;

public class FlightInfo {
    /**
     * This field, like originalFlightNumber, origin, arrivalTime and departureTime, has no getter
     * here and is read only by equals, hashCode and toString.
     */
    @SerializedName("ident_flight_number")
    private String identFlightNumber;

    @SerializedName("destination")
    private FlightLocation destination;

    @SerializedName("original_flight_number")
    private String originalFlightNumber;

    @SerializedName("airline")
    private Airline airline;

    @SerializedName("flight_number_part")
    private String flightNumberPart;

    @SerializedName("arrival_time")
    private String arrivalTime;

    @SerializedName("origin")
    private FlightLocation origin;

    @SerializedName("departure_time")
    private String departureTime;

    public FlightLocation getDestination() {
        return destination;
    }

    public Airline getAirline() {
        return airline;
    }

    /**
     * Concatenates with no separator, so IATA "XY" and part "123" give "XY123". A null airline
     * throws NullPointerException, and a null IATA code or number part appears as the text "null".
     */
    public String getFullFlightNumber() {
        return airline.getIata() + getFlightNumberPart();
    }

    public String getFlightNumberPart() {
        return flightNumberPart;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            // The exact class check means subclass instances never compare equal. Every field must
            // match, the nested Airline and FlightLocation values through their own equals, with
            // null matching only null.
            FlightInfo that = (FlightInfo) o;
            return !(identFlightNumber != null
                    ? !identFlightNumber.equals(that.identFlightNumber)
                    : that.identFlightNumber != null)
                    && !(destination != null
                    ? !destination.equals(that.destination)
                    : that.destination != null)
                    && !(originalFlightNumber != null
                    ? !originalFlightNumber.equals(that.originalFlightNumber)
                    : that.originalFlightNumber != null)
                    && !(airline != null ? !airline.equals(that.airline) : that.airline != null)
                    && !(flightNumberPart != null
                            ? !flightNumberPart.equals(that.flightNumberPart)
                            : that.flightNumberPart != null)
                    && !(arrivalTime != null
                            ? !arrivalTime.equals(that.arrivalTime)
                            : that.arrivalTime != null)
                    && !(origin != null ? !origin.equals(that.origin) : that.origin != null)
                    && !(departureTime != null
                            ? !departureTime.equals(that.departureTime)
                            : that.departureTime != null);
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals, using the multiplier 31 and 0 for null, so
        // equal flights hash alike. The nested objects contribute their own hashCode.
        int result = identFlightNumber != null ? identFlightNumber.hashCode() : 0;
        result = 31 * result + (destination != null ? destination.hashCode() : 0);
        result = 31 * result + (originalFlightNumber != null ? originalFlightNumber.hashCode() : 0);
        result = 31 * result + (airline != null ? airline.hashCode() : 0);
        result = 31 * result + (flightNumberPart != null ? flightNumberPart.hashCode() : 0);
        result = 31 * result + (arrivalTime != null ? arrivalTime.hashCode() : 0);
        result = 31 * result + (origin != null ? origin.hashCode() : 0);
        result = 31 * result + (departureTime != null ? departureTime.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // For log output only. The first field appears under the label indentFlightNumber and is
        // printed without quotes, while the other string fields are quoted.
        return "FlightInfo{"
                + "indentFlightNumber=" + identFlightNumber
                + ", destination=" + destination
                + ", originalFlightNumber='" + originalFlightNumber + '\''
                + ", airline=" + airline
                + ", flightNumberPart='" + flightNumberPart + '\''
                + ", arrivalTime='" + arrivalTime + '\''
                + ", origin=" + origin
                + ", departureTime='" + departureTime + '\''
                + '}';
    }
}
