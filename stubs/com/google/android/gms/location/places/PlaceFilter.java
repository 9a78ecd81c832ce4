// Stand-in for Google Play services (old Places API): PlaceFilter, written from the first commit's
// creator o.java, which carries it inside a PlaceRequest and reads it back through CREATOR. It is
// itself a safe parcel (see common.internal.safeparcel.zzb) holding its version code.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public final class PlaceFilter implements Parcelable {

    public static final Parcelable.Creator<PlaceFilter> CREATOR = new Parcelable.Creator<PlaceFilter>() {
        @Override
        public PlaceFilter createFromParcel(Parcel parcel) {
            int end = zza.zzaq(parcel);
            int version = 0;
            while (parcel.dataPosition() < end) {
                int header = zza.zzap(parcel);
                if (zza.zzcj(header) == 1000) {
                    version = zza.zzg(parcel, header);
                } else {
                    zza.zzb(parcel, header);
                }
            }
            if (parcel.dataPosition() != end) {
                throw new zza.zza_2("Overread allowed size end=" + end, parcel);
            }
            return new PlaceFilter(version);
        }

        @Override
        public PlaceFilter[] newArray(int size) {
            return new PlaceFilter[size];
        }
    };

    final int versionCode;

    public PlaceFilter(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = zzb.zzar(parcel);
        zzb.zzc(parcel, 1000, versionCode);
        zzb.zzJ(parcel, start);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlaceFilter && ((PlaceFilter) o).versionCode == versionCode;
    }

    @Override
    public int hashCode() {
        return versionCode;
    }
}
