/*
 * Retrofit client for the Directions endpoint, built per instance from the base URL passed in,
 * such as ApiConstants.googleBaseUrl. It uses a plain OkClient and Retrofit's default converter,
 * so ApiClient's timeouts, interceptors and session header do not apply here.
 */
package com.fensavio.app.network;

import com.fensavio.app.model.data.domain.directions.Directions;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Client of the Google Directions web service at the given base URL.
 */
public final class GoogleApiClient2 {

    public interface GoogleRestApi {

        /**
         * Asynchronous: the reply, bound to Directions, or the error arrives on cb; both query
         * values are URL-encoded by Retrofit.
         */
        @GET("/maps/api/directions/json")
        void getDirections(@Query("origin") String origin, @Query("destination") String destination,
                           Callback<Directions> cb);
    }

    private final GoogleRestApi googleRestTemplate;

    public GoogleApiClient2(String baseUrl) {
        googleRestTemplate = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setClient(new OkClient())
                .build()
                .create(GoogleRestApi.class);
    }

    public GoogleRestApi getGoogleRestTemplate() {
        return googleRestTemplate;
    }
}
