/*
 * Holds an airline's callsign, IATA code, ICAO code and name as Gson maps them from the JSON keys
 * in the annotations, and compares airlines by value across all four fields.
 */
package com.fensavio.app.model.data.domain;

import com.google.gson.annotations.SerializedName;

public class Airline {

    /**
     * No getter reads this field, so it is used only by equals, hashCode and toString.
     */
    @SerializedName("callsign")
    private String callsign;

    @SerializedName("iata")
    private String iata;

    @SerializedName("icao")
    private String icao;

    @SerializedName("name")
    private String name;

    public String getIata() {
        return iata;
    }

    public String getName() {
        return name;
    }

    public String getIcao() {
        return icao;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof Airline) {
            Airline airline = (Airline) o;
            return (callsign != null ? callsign.equals(airline.callsign) : airline.callsign == null)
                    && (iata != null ? iata.equals(airline.iata) : airline.iata == null)
                    && (icao != null ? icao.equals(airline.icao) : airline.icao == null)
                    && (name != null ? name.equals(airline.name) : airline.name == null);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals, using the multiplier 31 and 0 for null, so
        // equal airlines always give equal hashes.
        int result = callsign != null ? callsign.hashCode() : 0;
        result = 31 * result + (iata != null ? iata.hashCode() : 0);
        result = 31 * result + (icao != null ? icao.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Airline{"
                + "callsign='" + callsign + '\''
                + ", iata='" + iata + '\''
                + ", icao='" + icao + '\''
                + ", name='" + name + '\''
                + '}';
    }
}
