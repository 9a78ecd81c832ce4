/*
 * Searches airlines by a free-text term and reports the result through the
 * CardsRepository.AirlineLookup callback. searchAirlines delegates to fetchAirlines, which issues
 * the request on the shared ApiClient rest template. The response handlers forward either the
 * whole AirlineDetailsResponse or its error number and message, and onError maps each transport
 * failure to its own callback method.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.dto.response.AirlineDetailsResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AirlineSearchService implements CardsRepository.AirlineLookup {

    @Override
    public void searchAirlines(String searchTerm, final Callback callback) {
        fetchAirlines(searchTerm, callback);
    }

    private void fetchAirlines(String searchTerm, final Callback callback) {
        ApiClient.getInstance().getRestTemplate().searchAirlines(searchTerm, new ResponseCallback<AirlineDetailsResponse>() {

            @Override
            protected void onResponse(AirlineDetailsResponse airlineDetailsResponse, Response retrofitResponse) {
                handleEmptyResponse(airlineDetailsResponse, retrofitResponse);
            }

            @Override
            protected void onEmptyResponse(AirlineDetailsResponse airlineDetailsResponse, Response retrofitResponse) {
                handleResponse(airlineDetailsResponse, retrofitResponse);
            }

            protected void handleResponse(AirlineDetailsResponse airlineDetailsResponse, Response retrofitResponse) {
                // The whole response object is handed over, leaving the caller to pull the airline
                // details out of it.
                callback.onAirlinesLoaded(airlineDetailsResponse);
            }

            protected void handleEmptyResponse(AirlineDetailsResponse airlineDetailsResponse, Response retrofitResponse) {
                callback.onAirlinesError(airlineDetailsResponse.getErrorNumber(), airlineDetailsResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError error) {
                // Checks run in order, so an HTTP status wins over the message and kind tests: a
                // 404 becomes an error with code "404", a 401 becomes onUnauthorized, a message
                // exactly equal to "timeout" becomes onTimeout, a NETWORK kind error becomes
                // onNetworkError, and anything else, including statuses such as 403 or 500, falls
                // to onOtherError.
                Response response = error.getResponse();
                if (response != null && response.getStatus() == 404) {
                    callback.onAirlinesError("404", "No content found.");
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
        });
    }
}
