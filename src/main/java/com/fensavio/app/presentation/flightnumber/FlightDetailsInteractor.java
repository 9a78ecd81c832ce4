/*
 * Asks the server for the flight details that match a pickup location and turns the outcome into
 * calls on the caller's Callback. The public method wraps the Location in a pickup-only request.
 * The private one sends that request through the shared ApiClient, with a ResponseCallback that
 * maps a body, or each kind of HTTP or transport failure, to one Callback method. The Location
 * must already hold the flight number, because the request is built from it alone.
 */
package com.fensavio.app.presentation.flightnumber;

import android.text.TextUtils;

import com.fensavio.app.model.api.CardsRepository;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.dto.request.PickupOnlyRequest;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.FlightDetailsResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FlightDetailsInteractor implements CardsRepository.FlightDetailsRequester {

    @Override
    public void requestFlightDetails(Location origin, Callback callback) {
        PickupOnlyRequest request = new PickupOnlyRequest.PickupOnlyBuilder().setFromLocation(origin).build();
        requestFlightDetails(request, callback);
    }

    /**
     * callback is final so the anonymous ResponseCallback can capture it; the request returns at
     * once and the Callback is called later.
     */
    private void requestFlightDetails(PickupOnlyRequest request, final Callback callback) {

        ResponseCallback cb = new ResponseCallback() {

            @Override
            protected void onResponse(BaseResponse response, Response responseLoaded) {
                handleFailed((FlightDetailsResponse) response, responseLoaded);
            }

            @Override
            protected void onEmptyResponse(BaseResponse response, Response responseLoaded) {
                handleLoaded((FlightDetailsResponse) response, responseLoaded);
            }

            protected void handleLoaded(FlightDetailsResponse response, Response responseLoaded) {
                callback.onFlightDetailsLoaded(response);
            }

            protected void handleFailed(FlightDetailsResponse reason, Response response) {
                callback.onFlightDetailsError(reason.getErrorNumber(), reason.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError error) {
                // Failures are tested in order: HTTP status first, then the message text, then the
                // Retrofit kind. A network failure has no HTTP response, so the null checks let it
                // pass the status tests; a 500 reply matches none of the branches and ends in
                // onOtherError.
                Response response = error.getResponse();
                if (response != null && response.getStatus() == 404) {
                    // A 404 is reported as an ordinary flight-details error with a fixed code and
                    // message, not through a callback of its own.
                    callback.onFlightDetailsError("404", "No content found.");
                } else if (response != null && response.getStatus() == 401) {
                    callback.onUnauthorized();
                } else if (TextUtils.equals(error.getMessage(), "timeout")) {
                    callback.onTimeout();
                } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    callback.onNetworkError();
                } else {
                    callback.onOtherError();
                }
            }
        };

        ApiClient.getInstance().getRestTemplate().getFlightDetails(request, cb);

    }
}
