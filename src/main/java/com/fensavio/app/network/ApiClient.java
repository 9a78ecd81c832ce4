/*
 * Builds the Retrofit RestAdapter for the app backend once and exposes its RestApi proxy. The
 * constructor wires Gson with a fixed date pattern, an OkHttp client with connect and read
 * timeouts plus an interceptor that renames timeout errors, and a request interceptor that reads
 * ApiConstants.sessionToken on every call. The base URL is read when the adapter is built, so
 * ApiConstants.baseUrl must be set before the first getInstance call; later changes have no effect
 * on this client.
 */
package com.fensavio.app.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Holds the one RestAdapter of the app's backend. Calls without a token argument get the
 * session token header added here while a user is signed in.
 */
public final class ApiClient {

    /* Singleton */
    private static ApiClient instance = null;

    /**
     * Proxy created once; every call through it shares the same OkHttp client and interceptors.
     */
    private final RestApi restTemplate;

    private ApiClient() {
        // Date fields in replies must match this pattern, with no zone or fraction; other shapes
        // fail to parse.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        OkHttpClient okHttpClient = new OkHttpClient();
        // 15 s to connect and 20 s per read; a slower server ends the call with a
        // SocketTimeoutException.
        okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(20, TimeUnit.SECONDS);
        // A read timeout ends either through the socket ("Read timed out") or through Okio's
        // watchdog ("timeout"), whichever comes first: the services know it by "timeout" only.
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                try {
                    return chain.proceed(chain.request());
                } catch (SocketTimeoutException e) {
                    // The caught exception is chained as the cause, so the socket's own message is
                    // still reachable.
                    throw (SocketTimeoutException) new SocketTimeoutException("timeout").initCause(e);
                }
            }
        });

        restTemplate = new RestAdapter.Builder()
                .setEndpoint(ApiConstants.baseUrl)
                .setClient(new OkClient(okHttpClient))
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Read on each request, not at build time, so signing in or out takes
                        // effect on the next call; while the token is null no header is added.
                        if (ApiConstants.sessionToken != null) {
                            request.addHeader("X-Session-Token", ApiConstants.sessionToken);
                        }
                    }
                })
                .build()
                .create(RestApi.class);
    }

    public static ApiClient getInstance() {
        // Built on the first call; every later call returns the same client.
        if (instance == null) {
            instance = new ApiClient();
        }

        return instance;
    }

    public RestApi getRestTemplate() {
        return restTemplate;
    }
}
