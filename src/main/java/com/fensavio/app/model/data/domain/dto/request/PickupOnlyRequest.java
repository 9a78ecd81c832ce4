/*
 * Immutable request body with only a from_location. The private constructor reads the value
 * straight from the builder it receives.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;
import com.fensavio.app.model.data.domain.booking.Location;

public class PickupOnlyRequest {

    @SerializedName("from_location")
    private final Location fromLocation;

    /**
     * Copies the builder's field at construction. Changing the builder later does not affect
     * requests already built.
     */
    private PickupOnlyRequest(PickupOnlyBuilder builder) {
        this.fromLocation = builder.fromLocation;
    }

    public static class PickupOnlyBuilder {
        private Location fromLocation;

        public PickupOnlyBuilder setFromLocation(Location fromLocation) {
            this.fromLocation = fromLocation;
            return this;
        }

        public PickupOnlyRequest build() {
            return new PickupOnlyRequest(this);
        }
    }
}
