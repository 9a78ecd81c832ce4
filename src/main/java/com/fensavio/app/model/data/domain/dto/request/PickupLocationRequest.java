/*
 * Request body holding only a pickup Location under from_location. It is created through
 * PickupLocationBuilder but stays mutable through its own setter, so one instance can be
 * re-pointed and sent again.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;
import com.fensavio.app.model.data.domain.booking.Location;

public class PickupLocationRequest {

    @SerializedName("from_location")
    private Location fromLocation;


    private PickupLocationRequest(Location fromLocation) {
        this.fromLocation = fromLocation;
    }

    public static class PickupLocationBuilder {
        private Location fromLocation;

        public PickupLocationBuilder setFromLocation(Location fromLocation) {
            this.fromLocation = fromLocation;
            return this;
        }


        public PickupLocationRequest build() {
            return new PickupLocationRequest(fromLocation);
        }
    }

    /**
     * Replaces the pickup on an existing request without rebuilding it. The new Location is stored
     * by reference.
     */
    public void setFromLocation(Location fromLocation) {
        this.fromLocation = fromLocation;
    }
}
