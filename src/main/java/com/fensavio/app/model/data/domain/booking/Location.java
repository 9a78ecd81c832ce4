/*
 * Location model deserialised by Gson, with address and airport kept as raw JsonElement trees
 * rather than typed objects. Airport details are therefore read and written through string keys
 * inside that tree. Setters add properties to the airport JSON object in place and getters read
 * them back. When the element is not an object, the IllegalStateException Gson throws is logged
 * instead of propagated. getLocationType picks STANDARD, AIRPORT_US or AIRPORT_UK from the airport
 * data, the type, the pickup type and the address country. Parcelling turns both trees into
 * strings and parses them back with Gson, while equals and hashCode use only the coordinates.
 */
package com.fensavio.app.model.data.domain.booking;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.fensavio.app.model.data.domain.dto.response.TimeZoneResponse;

import java.io.Serializable;

public class Location implements Parcelable, Serializable {

    private static final String TAG = Location.class.getSimpleName();


    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("address")
    private JsonElement address;
    @SerializedName("airport")
    private JsonElement airport;
    @SerializedName("name")
    private String name;
    @SerializedName("place_id")
    private String placeId;
    private String displayNameOverride;
    @SerializedName("is_final")
    private boolean isFinal;
    @SerializedName("short_name_line1")
    private String shortNameLine1;
    @SerializedName("short_name_line2")
    private String shortNameLine2;
    @SerializedName("long_name")
    private String longName;
    @SerializedName("type")
    private String type;
    @SerializedName("tz")
    private TimeZoneResponse timeZone;



    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPlaceId() {
        return placeId;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public String getDisplayName() {
        // An empty override counts as absent, so the result falls back to shortNameLine1, which
        // may itself be null.
        return !TextUtils.isEmpty(displayNameOverride) ? displayNameOverride : shortNameLine1;
    }

    public String getShortNameLine2() {
        return shortNameLine2;
    }

    public String getLongName() {
        return longName;
    }

    public boolean isAirport() {
        // Only the exact lowercase value "airport" counts.
        return "airport".equals(type);
    }

    public void setFlightNumber(String flightNumber) {
        // Does nothing unless the type is "airport", airport data exists and the value is
        // non-empty. getAsJsonObject throws IllegalStateException when airport is JSON null, an
        // array or a primitive, and that exception is logged.
        if (isAirport() && airport != null && !TextUtils.isEmpty(flightNumber)) {
            try {
                airport.getAsJsonObject().addProperty("flight_number", flightNumber);
            } catch (IllegalStateException e) {
                Log.e(TAG, "Airport was not JsonObject");
            }
        }
    }

    public void setAirlineName(String airlineName) {
        // Unlike the other airport setters, this one does not require the "airport" type.
        if (airport != null && !TextUtils.isEmpty(airlineName)) {
            try {
                airport.getAsJsonObject().addProperty("airline_name", airlineName);
            } catch (IllegalStateException e) {
                Log.e(TAG, "Airport was not JsonObject");
            }
        }
    }

    public void setAirportName(String airportName) {
        if (isAirport() && airport != null && !TextUtils.isEmpty(airportName)) {
            try {
                airport.getAsJsonObject().addProperty("name", airportName);
            } catch (IllegalStateException e) {
                Log.e(TAG, "Airport was not JsonObject");
            }
        }
    }

    public void setAirportLabel(String airportLabel) {
        if (isAirport() && airport != null && !TextUtils.isEmpty(airportLabel)) {
            try {
                // The label is stored under the "code" key of the airport object.
                airport.getAsJsonObject().addProperty("code", airportLabel);
            } catch (IllegalStateException e) {
                Log.e(TAG, "Airport was not JsonObject");
            }
        }
    }

    public String getFlightNumber() {
        return getAirportProperty("flight_number");
    }

    public String getAirlineName() {
        return getAirportProperty("airline_name");
    }

    public String getAirportName() {
        return getAirportProperty("name");
    }

    /**
     * If the key is present, JSON null gives "" and any other element its string value. If the key
     * is absent, the result comes from getNestedAirlineName whatever property was asked for. For
     * example, getAirportName on an airport object without "name" returns airline.name, or "".
     */
    private String getAirportProperty(String property) {
        if (airport != null) {
            try {
                JsonElement element = airport.getAsJsonObject().get(property);

                if (element != null) {
                    return element.isJsonNull() ? "" : element.getAsString();
                } else {
                    return getNestedAirlineName();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "Airport or field incorrect types");
            }
        }

        return "";
    }

    public String getNestedAirlineName() {
        if (airport != null) {
            try {
                // Reads airport.airline.name and returns "" when airline is missing, JSON null or
                // not an object, or when its name is missing or null.
                JsonElement element = airport.getAsJsonObject().get("airline");

                if (element != null) {
                    if (element.isJsonNull()) {
                        return "";
                    } else if (element.isJsonObject()) {
                        JsonObject obj = element.getAsJsonObject();
                        JsonElement airlineName = obj.get("name");
                        return (airlineName == null || airlineName.isJsonNull()) ? "" : airlineName.getAsString();
                    }
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "Airport or field incorrect types");
            }
        }

        return "";
    }

    public void setDisplayNameOverride(String displayNameOverride) {
        this.displayNameOverride = displayNameOverride;
    }

    public LocationType getLocationType() {
        // Without airport data and without the airport type this is a standard location
        if ((airport == null || airport.isJsonNull()) && !isAirport()) {
            return LocationType.STANDARD;
        }

        // Reached only with airport data or the airport type. Without an address, only a "standby"
        // pickup type is classed as a US airport.
        if (address == null || address.isJsonNull()) {
            // getPickupType never returns null, so calling equals on its result cannot throw a
            // NullPointerException.
            if (getPickupType().equals("standby")) {
                return LocationType.AIRPORT_US;
            } else {
                return LocationType.STANDARD;
            }

        } else {
            // Only a country of exactly "US" gives AIRPORT_US; any other country value gives
            // AIRPORT_UK.
            return "US".equals(address.getAsJsonObject().get("country").getAsString()) ?
                    LocationType.AIRPORT_US : LocationType.AIRPORT_UK;
        }
    }

    private String getPickupType() {
        // Checking isJsonObject first avoids the IllegalStateException that getAsJsonObject would
        // throw for other shapes.
        if (airport == null || !airport.isJsonObject()) {
            return "";
        }
        JsonObject as = airport.getAsJsonObject();
        JsonElement pickupType = as.get("pickup_type");
        return (pickupType == null || pickupType.isJsonNull()) ? "" : pickupType.getAsString();
    }

    public TimeZoneResponse getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZoneResponse timeZone) {
        this.timeZone = timeZone;
    }

    public String getCountry() {
        if (address != null && !address.isJsonNull()) {
            // An empty country is normalised to null, so callers only have to test for null.
            String country = address.getAsJsonObject().get("country").getAsString();
            if (TextUtils.isEmpty(country)) {
                return null;
            }
            return country;
        }

        return null;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. An empty string written
     * for a null tree comes back from Gson.fromJson as null.
     */
    protected Location(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        Gson gson = new Gson();
        address = gson.fromJson(in.readString(), JsonElement.class);
        airport = gson.fromJson(in.readString(), JsonElement.class);
        name = in.readString();
        placeId = in.readString();
        displayNameOverride = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false.
        isFinal = in.readInt() == 1;
        shortNameLine1 = in.readString();
        shortNameLine2 = in.readString();
        longName = in.readString();
        type = in.readString();
        // Read through Java serialisation, mirroring writeSerializable.
        timeZone = (TimeZoneResponse) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // A null tree is written as an empty string so the read side can turn it back into null.
        if (address == null) {
            dest.writeString("");
        } else {
            dest.writeString(address.toString());
        }
        if (airport == null) {
            dest.writeString("");
        } else {
            dest.writeString(airport.toString());
        }
        dest.writeString(name);
        dest.writeString(placeId);
        dest.writeString(displayNameOverride);
        dest.writeInt(isFinal ? 1 : 0);
        dest.writeString(shortNameLine1);
        dest.writeString(shortNameLine2);
        dest.writeString(longName);
        dest.writeString(type);
        dest.writeSerializable(timeZone);
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    /**
     * Two locations at the same coordinates are equal even if their names or airport data differ.
     * Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Location)) return false;

        Location location = (Location) o;

        if (Double.compare(location.latitude, latitude) != 0) return false;
        return Double.compare(location.longitude, longitude) == 0;

    }

    @Override public int hashCode() {
        int result;
        long temp;
        // Folds each coordinate's 64 bits into 32 by XOR-ing the high half into the low half. The
        // results are then combined with 31, which stays consistent with the Double.compare-based
        // equals.
        temp = Double.doubleToLongBits(latitude);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
