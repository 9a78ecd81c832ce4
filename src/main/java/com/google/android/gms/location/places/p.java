/*
 * Writes and reads UserDataType under numeric field ids: the static a writes userDataType.f, g and
 * e under ids 1, 2 and 1000. The reader puts those ids into name, code and version before calling
 * the constructor, and the Creator methods delegate to the typed a overloads.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public class p implements Parcelable.Creator {
    static void a(UserDataType userDataType, Parcel parcel, int flags) {
        int start = zzb.zzar(parcel);
        zzb.zza(parcel, 1, userDataType.f, false);
        zzb.zzc(parcel, 2, userDataType.g);
        zzb.zzc(parcel, 1000, userDataType.e);
        zzb.zzJ(parcel, start);
    }

    public UserDataType a(Parcel parcel) {
        // A parcel lacking id 1 leaves name null, and one lacking id 2 or 1000 leaves code or
        // version at 0.
        String name = null;
        int version = 0;
        int end = zza.zzaq(parcel);
        int code = 0;
        while (parcel.dataPosition() < end) {
            int header = zza.zzap(parcel);
            switch (zza.zzcj(header)) {
                case 1:
                    name = zza.zzq(parcel, header);
                    break;
                case 2:
                    code = zza.zzg(parcel, header);
                    break;
                case 1000:
                    version = zza.zzg(parcel, header);
                    break;
                default:
                    zza.zzb(parcel, header);
                    break;
            }
        }
        // Only a read that lands exactly on end returns an object; overrunning it throws
        // zza.zza_2.
        if (parcel.dataPosition() == end) {
            return new UserDataType(version, name, code);
        }
        throw new zza.zza_2("Overread allowed size end=" + end, parcel);
    }

    public UserDataType[] a(int size) {
        return new UserDataType[size];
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
