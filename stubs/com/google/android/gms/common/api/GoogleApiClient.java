// Stand-in for Google Play services (play-services-base): GoogleApiClient with its Builder and
// callbacks. Play services is always available here, so connect() always succeeds and calls back
// onConnected on the main thread, as the real client does.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete here; Play services' GoogleApiClient is abstract and is only made through its Builder.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            // Builds even when no API was added; Play services' build() throws
            // IllegalArgumentException when addApi() was never called.
            return new GoogleApiClient(this);
        }
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;

    GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new ArrayList<>(builder.apis);
        connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (state != DISCONNECTED) {
            return;
        }
        state = CONNECTING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() before this ran cancels the connection.
                if (state != CONNECTING) {
                    return;
                }
                state = CONNECTED;
                for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    /**
     * Ends the connection; location updates requested through this client stop with it.
     */
    public void disconnect() {
        state = DISCONNECTED;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }
}
