// Stand-in for Google Play services (play-services-basement): Api, the token naming an API that a
// GoogleApiClient is built with (e.g. LocationServices.API).
package com.google.android.gms.common.api;

/**
 * Not generic, unlike Play services' Api<O>.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
