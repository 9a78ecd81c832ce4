/*
 * Requests driving directions between two places through the Retrofit client and hands the first
 * route's encoded overview polyline to the listener given at construction. requestDirections
 * starts an asynchronous call, and its callback walks from the directions to the first route to
 * that route's overview polyline. It stops quietly at any null step, so the listener is called
 * only when a polyline is actually found.
 */
package com.fensavio.app.network.callback;

import android.util.Log;

import com.fensavio.app.model.data.domain.directions.Directions;
import com.fensavio.app.model.data.domain.directions.EncodedPolyline;
import com.fensavio.app.model.data.domain.directions.Route;
import com.fensavio.app.network.ApiConstants;
import com.fensavio.app.network.GoogleApiClient2;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class DirectionsFetcher {

    private static final String TAG = DirectionsFetcher.class.getSimpleName();

    /**
     * Set once by the constructor and shared by every request made through this instance.
     */
    private DirectionsListener directionsListener;

    public interface DirectionsListener {
        void onPolylineReceived(String polylinePoints);
    }

    public DirectionsFetcher(DirectionsListener directionsListener) {
        this.directionsListener = directionsListener;
    }

    public void requestDirections(String origin, String destination) {
        // A new client is built for each request. Origin and destination are passed through
        // unchanged, so they must be in whatever form the directions endpoint accepts.
        new GoogleApiClient2(ApiConstants.googleBaseUrl).getGoogleRestTemplate().getDirections(origin, destination, new Callback<Directions>() {
            @Override
            public void success(Directions directions, Response response) {
                handleDirections(directions, response);
            }

            public void handleDirections(
                    Directions directions, Response response) {
                if (directions != null) {
                    Route[] routes = directions.getRoutes();
                    // Only routes[0] is used. When there are no routes an error is logged and the
                    // listener is not called.
                    if (routes.length > 0) {
                        Route route = routes[0];
                        if (route != null) {
                            EncodedPolyline polyline = route.getOverviewPolyline();
                            if (polyline != null) {
                                directionsListener.onPolylineReceived(polyline.getPoints());
                            }
                        }
                    } else {
                        Log.e(TAG, "No Routes");
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
