// Stand-in for Google Play services (play-services-basement): the safe-parcel writer, under the
// name the first commit's places creators (location/places/o.java, p.java) call it by. Written
// from those two callers only.
//
// Layout: an object is a header followed by its fields; every field is a header followed by its
// value. A header is one int, (size << 16) | id, or, when the size is not known up front or does
// not fit in 16 bits, 0xFFFF0000 | id followed by an int holding the size in bytes.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

public class zzb {

    /** Field id marking the header of a whole object. */
    static final int OBJECT_HEADER = 0x4F45;

    private zzb() {
    }

    /** Writes the object header and returns where the object's fields start. */
    public static int zzar(Parcel parcel) {
        return beginField(parcel, OBJECT_HEADER);
    }

    /** Fills in the size of the object started at start. */
    public static void zzJ(Parcel parcel, int start) {
        finishField(parcel, start);
    }

    public static void zzc(Parcel parcel, int id, int value) {
        writeHeader(parcel, id, 4);
        parcel.writeInt(value);
    }

    public static void zza(Parcel parcel, int id, long value) {
        writeHeader(parcel, id, 8);
        parcel.writeLong(value);
    }

    /** A null value is left out, or written as an empty field when writeNull is set. */
    public static void zza(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeString(value);
        finishField(parcel, start);
    }

    /** A null value is left out, or written as an empty field when writeNull is set. */
    public static void zza(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }
        int start = beginField(parcel, id);
        value.writeToParcel(parcel, flags);
        finishField(parcel, start);
    }

    private static void writeHeader(Parcel parcel, int id, int size) {
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt((size << 16) | id);
        }
    }

    private static int beginField(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finishField(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
