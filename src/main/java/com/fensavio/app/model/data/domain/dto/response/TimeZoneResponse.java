/*
 * Gson model for a time zone reply that holds a name and an offset string. It is also
 * Serializable, so it can be written through Java object streams.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeZoneResponse extends BaseResponse implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("offset")
    private String offset;

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (this == o) {
            result = true;
        } else {
            if (o instanceof TimeZoneResponse && super.equals(o)) {
                TimeZoneResponse timeZone = (TimeZoneResponse) o;
                // Name and offset are compared null-safely after the base check. The offset is
                // compared as text, so two equal offsets written in different formats do not
                // match.
                result = (name != null ? name.equals(timeZone.name) : timeZone.name == null)
                         &&
                         (offset != null ? offset.equals(timeZone.offset) : timeZone.offset == null);
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (offset != null ? offset.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The label reads TimeZone, not the class name.
        return "TimeZone{" +
               "name='" + name + '\'' +
               ", offset='" + offset + '\'' +
               "} " + super.toString();
    }
}
