/*
 * Pairs a booking's pickup and dropoff Locations, built through the nested Builder or restored
 * from a Parcel. writeToParcel and the Parcel constructor both handle pickup first and dropoff
 * second. That order must stay in step, because values are read back by position.
 * Builder.fromTripDetails copies a TripDetails' from and to locations and builds in a single call.
 */
package com.fensavio.app.model.data.domain.booking;

import android.os.Parcel;
import android.os.Parcelable;

import com.fensavio.app.model.data.domain.TripDetails;

public class BookingLocations implements Parcelable {
    private Location pickup;
    private Location dropoff;

    /**
     * build performs no checks, so either location may be null.
     */
    private BookingLocations(Builder builder) {
        pickup = builder.pickup;
        dropoff = builder.dropoff;
    }

    public Location getPickup() {
        return pickup;
    }

    public Location getDropoff() {
        return dropoff;
    }

    protected BookingLocations(Parcel in) {
        // Passing Location's class loader lets readValue find Location's CREATOR; the read order
        // mirrors writeToParcel.
        pickup = (Location) in.readValue(Location.class.getClassLoader());
        dropoff = (Location) in.readValue(Location.class.getClassLoader());
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so a null location is written as null and read
        // back as null.
        dest.writeValue(getPickup());
        dest.writeValue(getDropoff());
    }

    public static class Builder {
        private Location pickup;
        private Location dropoff;

        public Builder() {
        }

        public Builder pickup(Location pickup) {
            this.pickup = pickup;
            return this;
        }

        public Builder dropoff(Location dropoff) {
            this.dropoff = dropoff;
            return this;
        }

        public BookingLocations build() {
            return new BookingLocations(this);
        }

        /**
         * Sets the fields on this builder itself, so a builder reused afterwards still holds these
         * locations.
         */
        public BookingLocations fromTripDetails(TripDetails tripDetails) {
            return this.pickup(tripDetails.getFromLocation())
                    .dropoff(tripDetails.getToLocation())
                    .build();
        }
    }

    public static final Parcelable.Creator<BookingLocations> CREATOR = new Parcelable.Creator<BookingLocations>() {
        @Override public BookingLocations createFromParcel(Parcel in) {return new BookingLocations(in);}

        @Override public BookingLocations[] newArray(int size) {return new BookingLocations[size];}
    };
}
