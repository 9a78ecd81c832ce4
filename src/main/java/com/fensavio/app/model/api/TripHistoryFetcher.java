/*
 * Fetches the past trips of the current session, using ApiConstants.sessionToken, and delivers
 * them to a TripHistoryListener. fetchTripHistory builds the callback inline. A body arriving in
 * onEmptyResponse is unpacked into a list of TripDetails, and one arriving in onResponse is
 * reported via onError with the server's error number and message. Transport failures go through
 * onError's fixed order of status, message and kind checks.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.TripHistoryResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.ApiConstants;
import com.fensavio.app.network.callback.ResponseCallback;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TripHistoryFetcher {

    public interface TripHistoryListener {
        void onTimeout();

        void onTripHistoryLoaded(List<TripDetails> tripHistory);

        void onNetworkError();

        void onOtherError();

        void onError(String errorCode, String errorMessage);

        void onUnauthorized();

        void onForbidden();
    }

    public TripHistoryFetcher() {
    }

    public void fetchTripHistory(final TripHistoryListener listener) {
        ApiClient.getInstance().getRestTemplate().getTripHistory(ApiConstants.sessionToken, new ResponseCallback() {
            @Override
            protected void onResponse(BaseResponse e, Response response) {
                handleError((TripHistoryResponse) e, response);
            }

            @Override
            protected void onEmptyResponse(BaseResponse e, Response response) {
                handleSuccess((TripHistoryResponse) e, response);
            }

            protected void handleSuccess(TripHistoryResponse tripHistoryResponse, Response response) {
                // Both the body and its trip list are null-checked, and if either is null no
                // callback fires; an empty list is still delivered to onTripHistoryLoaded.
                if (tripHistoryResponse != null) {
                    List<TripDetails> tripDetailsList = tripHistoryResponse.getTripDetails();
                    if (tripDetailsList != null) {
                        listener.onTripHistoryLoaded(tripDetailsList);
                    }
                }
            }

            protected void handleError(TripHistoryResponse tripHistoryResponse,
                                       Response response) {
                listener.onError(tripHistoryResponse.getErrorNumber(),
                        tripHistoryResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError e) {
                Response response = e.getResponse();
                // Example: a 403 reply reaches onForbidden before the message test, while an error
                // with no response, a message other than "timeout" and a non-network kind ends in
                // onOtherError.
                if (response != null && response.getStatus() == 401) {
                    listener.onUnauthorized();
                } else if (response != null && response.getStatus() == 403) {
                    listener.onForbidden();
                } else if (TextUtils.equals(e.getMessage(), "timeout")) {
                    listener.onTimeout();
                } else if (e.getKind() == RetrofitError.Kind.NETWORK) {
                    listener.onNetworkError();
                } else {
                    listener.onOtherError();
                }
            }
        });
    }
}
