/*
 * Fetches the details of a list of trip ids and passes them to an UpcomingTripsListener, together
 * with a callback timeout in milliseconds derived from the response headers. fetchUpcomingTrips
 * wraps the ids in a TripIdsRequest, and requestTrips sends it. requestTrips keeps each callback
 * in tripsCallback so that a later request can cancel the one before it. A body arriving in
 * onEmptyResponse is treated as success and one arriving in onResponse as a server error; onError
 * maps transport failures and has no forbidden case.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.dto.request.TripIdsRequest;
import com.fensavio.app.model.data.domain.dto.response.TripDetailsResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;
import com.fensavio.app.util.CallbackHeaderParser;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpcomingTripsFetcher {

    /**
     * Holds the callback of the most recent request; each call to requestTrips replaces it, so one
     * instance tracks a single request at a time.
     */
    private ResponseCallback<TripDetailsResponse> tripsCallback;

    public interface UpcomingTripsListener {
        void onNetworkError();

        void onUnauthorized();

        void onTripsLoaded(ArrayList<TripDetails> trips, long callBackTimeout);

        void onUpcomingTripsFailed(String errorCode, String errorMessage);

        void onOtherError();

        void onTimeout();
    }


    public UpcomingTripsFetcher() {
    }


    public void fetchUpcomingTrips(List<String> currentTripsList, final UpcomingTripsListener listener) {

        TripIdsRequest request = new TripIdsRequest.TripIdsBuilder()
                .setTripIds(currentTripsList)
                .build();
        requestTrips(request, listener);
    }

    public void requestTrips(TripIdsRequest request, final UpcomingTripsListener listener) {

        // Cancel the previous request before starting a new one
        if (tripsCallback != null) {
            // The earlier callback is cancelled before the field is overwritten, because
            // afterwards no reference to it remains here and it could no longer be cancelled.
            tripsCallback.cancel();
        }

        tripsCallback = new ResponseCallback<TripDetailsResponse>() {
            @Override
            protected void onResponse(TripDetailsResponse e, Response response) {
                handleError((TripDetailsResponse) e, response);
            }

            @Override
            protected void onEmptyResponse(TripDetailsResponse e, Response response) {
                handleSuccess((TripDetailsResponse) e, response);
            }

            protected void handleSuccess(TripDetailsResponse tripDetailsResponse, Response response) {
                // The header value is parsed with 0 as the parser's default and stored on the
                // body, then resolveRetryMs is called with 7000 ms as its fallback argument. Both
                // steps run before the trip list is checked, so an empty result still carries a
                // timeout.
                tripDetailsResponse.setRetryMs(CallbackHeaderParser.parseCallbackTimeout(response.getHeaders(), 0L));
                long callBackTimeout = tripDetailsResponse.resolveRetryMs(7000L);
                // A null trip list becomes a new, mutable empty ArrayList; a non-null list is cast
                // to ArrayList to match the listener's parameter type.
                if (tripDetailsResponse.getTripDetails() != null) {
                    listener.onTripsLoaded((ArrayList<TripDetails>) tripDetailsResponse.getTripDetails(),
                            callBackTimeout);
                } else {
                    listener.onTripsLoaded(new ArrayList<TripDetails>(), callBackTimeout);
                }
            }

            protected void handleError(TripDetailsResponse tripDetailsResponse, Response response) {
                listener.onUpcomingTripsFailed(tripDetailsResponse.getErrorNumber(),
                        tripDetailsResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError e) {
                Response response = e.getResponse();
                // There is no 403 branch, since the listener has no onForbidden; a forbidden reply
                // skips to the message and kind tests and reaches onOtherError unless its message
                // is "timeout" or its kind is NETWORK.
                if (response != null && response.getStatus() == 401) {
                    listener.onUnauthorized();
                } else if (TextUtils.equals(e.getMessage(), "timeout")) {
                    listener.onTimeout();
                } else if (e.getKind() == RetrofitError.Kind.NETWORK) {
                    listener.onNetworkError();
                } else {
                    listener.onOtherError();
                }
            }
        };

        // The request is sent only after tripsCallback is assigned, so the field already refers to
        // this request's callback if requestTrips is called again.
        ApiClient.getInstance().getRestTemplate().bookingDetails(request, tripsCallback);
    }
}
