/*
 * Immutable value that pairs a name with an active flag and is Parcelable, so it can be put into
 * Intents and Bundles. writeToParcel and the Parcel constructor must keep the same field order:
 * the name string first, then active as a single byte. equals and hashCode both use both fields,
 * and two null names count as equal.
 */
package com.fensavio.app.presentation.view.vehicleclass;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleClass implements Parcelable {

    private final String name;
    private final boolean active;

    public VehicleClass(String name, boolean active) {
        this.name = name;
        this.active = active;
    }

    protected VehicleClass(Parcel in) {
        name = in.readString();
        // Any non-zero byte reads as true. The writer only ever emits 1 or 0.
        active = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public boolean getActive() {
        return active;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (active ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Creator<VehicleClass> CREATOR = new Creator<VehicleClass>() {
        @Override
        public VehicleClass createFromParcel(Parcel in) {
            return new VehicleClass(in);
        }

        @Override
        public VehicleClass[] newArray(int size) {
            return new VehicleClass[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        VehicleClass vehicleClass = (VehicleClass) o;
        if (active != vehicleClass.active) {
            return false;
        }

        // A null name matches only another null name.
        return name != null ? name.equals(vehicleClass.name) : vehicleClass.name == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // For example, a null name with active true gives 31 * 0 + 1 = 1.
        result = 31 * result + (active ? 1 : 0);
        return result;
    }
}
