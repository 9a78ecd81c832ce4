/*
 * Writes and reads PlaceRequest as values stored under numeric field ids. The static a writes ids
 * 2 to 5 and 1000 between the position returned by zzb.zzar and the zzb.zzJ call that receives it.
 * The Parcel reader loops over headers until the recorded end. Both Parcelable.Creator methods
 * delegate to the typed a overloads.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public class o implements Parcelable.Creator {
    static void a(PlaceRequest placeRequest, Parcel parcel, int flags) {
        int start = zzb.zzar(parcel);
        zzb.zza(parcel, 2, placeRequest.a(), flags, false);
        zzb.zza(parcel, 3, placeRequest.b());
        zzb.zzc(parcel, 4, placeRequest.c());
        zzb.zza(parcel, 5, placeRequest.d());
        zzb.zzc(parcel, 1000, placeRequest.f);
        zzb.zzJ(parcel, start);
    }

    public PlaceRequest a(Parcel parcel) {
        int end = zza.zzaq(parcel);
        int version = 0;
        PlaceFilter placeFilter = null;
        // Any field id absent from the parcel keeps its default here, e.g. a parcel with no id 5
        // leaves expiration at Long.MAX_VALUE.
        long interval = PlaceRequest.e;
        int priority = 102;
        long expiration = Long.MAX_VALUE;
        while (parcel.dataPosition() < end) {
            int header = zza.zzap(parcel);
            switch (zza.zzcj(header)) {
                case 2:
                    placeFilter = zza.zza(parcel, header, PlaceFilter.CREATOR);
                    break;
                case 3:
                    interval = zza.zzi(parcel, header);
                    break;
                case 4:
                    priority = zza.zzg(parcel, header);
                    break;
                case 5:
                    expiration = zza.zzi(parcel, header);
                    break;
                case 1000:
                    version = zza.zzg(parcel, header);
                    break;
                // Unknown ids go to zza.zzb instead of raising an error, so the loop carries on
                // with the next header.
                default:
                    zza.zzb(parcel, header);
                    break;
            }
        }
        // Only a read that stops exactly at end returns an object; running past the allowed size
        // throws zza.zza_2 instead of returning a partly read request.
        if (parcel.dataPosition() == end) {
            return new PlaceRequest(version, placeFilter, interval, priority, expiration);
        }
        throw new zza.zza_2("Overread allowed size end=" + end, parcel);
    }

    public PlaceRequest[] a(int size) {
        return new PlaceRequest[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return a(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return a(size);
    }
}
