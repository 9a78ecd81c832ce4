package com.google.android.gms.location.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceParcelCreatorsTest {

    private final Parcel parcel = Parcel.obtain();

    @After
    public void tearDown() {
        parcel.recycle();
    }

    @Test
    public void placeRequestAndUserDataTypeComeBackEqual() {
        PlaceRequest request = new PlaceRequest(1, new PlaceFilter(0), 5000L, 100, 123456789L);
        o.a(request, parcel, 0);
        UserDataType userData = new UserDataType(1, "home", 4);
        p.a(userData, parcel, 0);
        parcel.setDataPosition(0);

        assertEquals(request, new o().createFromParcel(parcel));
        assertEquals(userData, new p().createFromParcel(parcel));
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }

    @Test
    public void absentFieldsKeepTheirDefaultsAndUnknownFieldsAreSkipped() {
        for (int i = 0; i < 2; i++) {
            int start = zzb.zzar(parcel);
            zzb.zzc(parcel, 7, 99);
            zzb.zzc(parcel, 1000, 2);
            zzb.zzJ(parcel, start);
        }
        parcel.setDataPosition(0);

        assertEquals(new PlaceRequest(2, null, PlaceRequest.e, 102, Long.MAX_VALUE),
                new o().a(parcel));
        assertEquals(new UserDataType(2, null, 0), new p().a(parcel));
    }

    @Test
    public void aFieldRunningPastTheObjectEndThrows() {
        o.a(new PlaceRequest(1, null, 5000L, 100, 1L), parcel, 0);
        assertOverreadThrows(new o());
        parcel.setDataSize(0);
        p.a(new UserDataType(1, "work", 2), parcel, 0);
        assertOverreadThrows(new p());
    }

    /** Shrinks the object's declared size by one int, so its last field ends past it. */
    private void assertOverreadThrows(android.os.Parcelable.Creator<?> creator) {
        parcel.setDataPosition(4);
        int size = parcel.readInt();
        parcel.setDataPosition(4);
        parcel.writeInt(size - 4);
        parcel.setDataPosition(0);
        try {
            creator.createFromParcel(parcel);
            fail("read past the end without an error");
        } catch (zza.zza_2 expected) {
            // the overread is reported
        }
    }
}
