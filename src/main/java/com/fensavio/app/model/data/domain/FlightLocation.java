/*
 * Gson-mapped value object for a flight pickup location, with its six string fields filled from
 * the JSON keys named in the annotations. Only code and name have getters. equals, hashCode and
 * toString all use all six fields, each handled null-safely. As a result, two instances are equal
 * only when every field is equal or is null on both sides.
 */
package com.fensavio.app.model.data.domain;

import com.google.gson.annotations.SerializedName;

public class FlightLocation {

    /**
     * None of the fields has a setter, so values come only from Gson's reflective deserialisation.
     */
    @SerializedName("pickup_type")
    private String pickupType;

    @SerializedName("code")
    private String code;

    @SerializedName("flight_number")
    private String flightNumber;

    @SerializedName("name")
    private String name;

    @SerializedName("meeting_point")
    private String meetingPoint;

    @SerializedName("terminal")
    private String terminal;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FlightLocation)) return false;

        FlightLocation that = (FlightLocation) o;

        // Each check uses equals when this side's field is non-null; otherwise it requires the
        // other side's field to be null as well.
        if (pickupType != null ? !pickupType.equals(that.pickupType) : that.pickupType != null)
            return false;
        if (code != null ? !code.equals(that.code) : that.code != null) return false;
        if (flightNumber != null ? !flightNumber.equals(that.flightNumber) : that.flightNumber != null) {
            return false;
        }
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (meetingPoint != null ? !meetingPoint.equals(that.meetingPoint) : that.meetingPoint != null) {
            return false;
        }
        return terminal != null ? terminal.equals(that.terminal) : that.terminal == null;

    }

    @Override public int hashCode() {
        // Folds the fields in the same order equals compares them, multiplying by 31 and using 0
        // for null, so equal objects hash alike; when every field is null the result is 0.
        int result = pickupType != null ? pickupType.hashCode() : 0;
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (flightNumber != null ? flightNumber.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (meetingPoint != null ? meetingPoint.hashCode() : 0);
        result = 31 * result + (terminal != null ? terminal.hashCode() : 0);
        return result;
    }

    /**
     * Each value is wrapped in single quotes, so a null field prints as 'null'.
     */
    @Override public String toString() {
        return "FlightLocation{" +
                "pickupType='" + pickupType + '\'' +
                ", code='" + code + '\'' +
                ", flightNumber='" + flightNumber + '\'' +
                ", name='" + name + '\'' +
                ", meetingPoint='" + meetingPoint + '\'' +
                ", terminal='" + terminal + '\'' +
                '}';
    }
}
