/*
 * Looks up full details for a place by its place id and reports them through a
 * PlaceDetailsCallback. getPlaceDetails takes the id from the given Location, wraps it in a
 * PlaceIdRequest and hands it to fetchPlaceDetails, which sends it on the shared ApiClient rest
 * template. Replies are forwarded whole or as an error number and message, and transport errors
 * are split by status, message and kind.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.dto.request.PlaceIdRequest;
import com.fensavio.app.model.data.domain.dto.response.LocationsResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlaceDetailsService {

    public void getPlaceDetails(Location location,
                                final PlaceDetailsCallback callback) {
        // Only the place id of the location is sent, and the location's other fields are not read;
        // a null location throws before any request is made.
        PlaceIdRequest request = new PlaceIdRequest.PlaceIdBuilder()
                .setPlaceId(location.getPlaceId())
                .build();
        fetchPlaceDetails(request, callback);
    }

    private void fetchPlaceDetails(PlaceIdRequest request, final PlaceDetailsCallback callback) {
        ApiClient.getInstance().getRestTemplate().getPlaceDetails(request, new ResponseCallback<LocationsResponse>() {

            @Override
            protected void onResponse(LocationsResponse locationsResponse, Response retrofitResponse) {
                handleEmptyResponse(locationsResponse, retrofitResponse);
            }

            @Override
            protected void onEmptyResponse(LocationsResponse locationsResponse, Response retrofitResponse) {
                handleResponse(locationsResponse, retrofitResponse);
            }

            protected void handleResponse(LocationsResponse locationsResponse, Response response) {
                // The entire LocationsResponse is passed on, so extracting the location from it is
                // up to the caller.
                callback.onSuccess(locationsResponse);
            }

            protected void handleEmptyResponse(LocationsResponse locationsResponse, Response retrofitResponse) {
                callback.onError(locationsResponse.getErrorNumber(), locationsResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError error) {
                // A 401 maps to onUnauthorised and a 403 to onForbidden before any other test;
                // with no response or another status, an exact "timeout" message gives onTimeout,
                // a NETWORK kind gives onNetworkError, and the rest, for example a 404, end in
                // onUnknownError.
                Response response = error.getResponse();
                if (response != null && response.getStatus() == 401) {
                    callback.onUnauthorised();
                } else if (response != null && response.getStatus() == 403) {
                    callback.onForbidden();
                } else if (TextUtils.equals(error.getMessage(), "timeout")) {
                    callback.onTimeout();
                } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    callback.onNetworkError();
                } else {
                    callback.onUnknownError();
                }
            }
        });
    }


    /**
     * Callers receive one of these per lookup; the last five carry no data and only name the kind
     * of failure.
     */
    public interface PlaceDetailsCallback {

        void onSuccess(LocationsResponse locationsResponse);

        void onError(String code, String message);

        void onUnauthorised();

        void onForbidden();

        void onTimeout();

        void onNetworkError();

        void onUnknownError();
    }
}
