// Stand-in for Google Play services (play-services-location): LocationServices, the entry point of
// the fused location API (see FusedLocationProviderApi for where the fixes come from).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
