// Stand-in for Google Play services (play-services-basement): the safe-parcel reader, under the
// name the first commit's places creators (location/places/o.java, p.java) call it by. Written
// from those two callers only; it reads the layout described in zzb.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

public class zza {

    /** Thrown when a parcel does not hold what the reader expects. */
    public static class zza_2 extends RuntimeException {
        public zza_2(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }

    private zza() {
    }

    /** Reads a field header. */
    public static int zzap(Parcel parcel) {
        return parcel.readInt();
    }

    /** The field id held in a header. */
    public static int zzcj(int header) {
        return header & 0xFFFF;
    }

    /**
     * Reads the object header and returns the offset where the object ends.
     */
    public static int zzaq(Parcel parcel) {
        int header = zzap(parcel);
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (zzcj(header) != zzb.OBJECT_HEADER) {
            throw new zza_2("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        }
        int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new zza_2("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    /** Skips the value of a field the reader does not know. */
    public static void zzb(Parcel parcel, int header) {
        int size = size(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static int zzg(Parcel parcel, int header) {
        expectSize(parcel, header, 4);
        return parcel.readInt();
    }

    public static long zzi(Parcel parcel, int header) {
        expectSize(parcel, header, 8);
        return parcel.readLong();
    }

    /** An empty field reads as null. */
    public static String zzq(Parcel parcel, int header) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    /** An empty field reads as null. */
    public static <T extends Parcelable> T zza(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    private static int size(Parcel parcel, int header) {
        if ((header & 0xFFFF0000) == 0xFFFF0000) {
            return parcel.readInt();
        }
        return (header >>> 16) & 0xFFFF;
    }

    private static void expectSize(Parcel parcel, int header, int expected) {
        int size = size(parcel, header);
        if (size != expected) {
            throw new zza_2("Expected size " + expected + " got " + size + " (0x"
                    + Integer.toHexString(size) + ")", parcel);
        }
    }
}
