/*
 * Checks the current session with ApiConstants.sessionToken and reports the trip ids it returns to
 * a TripIdsListener, split into current, upcoming and unrated lists, plus a share promotion code.
 * fetchTripIds sends the check. A body arriving in onEmptyResponse is unpacked by handleSuccess,
 * and one arriving in onResponse is reported through onTripIdsFailed with the server's error
 * number and message. Transport failures are mapped by onError.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.PromotionCode;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.CheckSessionResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.ApiConstants;
import com.fensavio.app.network.callback.ResponseCallback;

import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TripIdsFetcher {

    public interface TripIdsListener {
        void onTimeout();

        void onUnauthorized();

        void onTripIdsLoaded(List<String> currentTrips, List<String> upcomingTrips,
                             List<String> unratedTrips, PromotionCode sharePromo);

        void onNetworkError();

        void onTripIdsFailed(String errorCode, String errorMessage);

        void onOtherError();

        void onForbidden();
    }

    public TripIdsFetcher() {
    }

    public void fetchTripIds(final TripIdsListener listener) {
        ApiClient.getInstance().getRestTemplate().checkSession(ApiConstants.sessionToken, new ResponseCallback() {
            @Override
            protected void onResponse(BaseResponse e, Response response) {
                handleError((CheckSessionResponse) e, response);
            }

            @Override
            protected void onEmptyResponse(BaseResponse e, Response response) {
                handleSuccess((CheckSessionResponse) e, response);
            }

            protected void handleSuccess(CheckSessionResponse checkSessionResponse, Response response) {
                // A null body yields no callback.
                if (checkSessionResponse != null) {
                    // Each of the three id lists falls back to an immutable empty list when
                    // absent, so this path hands the listener three non-null lists, and the
                    // substitutes cannot be changed. Each getter is called twice, once for the
                    // test and once for the value.
                    List<String> currentTrips = checkSessionResponse.getCurrentTripIds() != null ? checkSessionResponse.getCurrentTripIds() : Collections.<String>emptyList();
                    List<String> upcomingTrips = checkSessionResponse.getUpcomingTripIds() != null ? checkSessionResponse.getUpcomingTripIds() : Collections.<String>emptyList();
                    List<String> unratedTrips = checkSessionResponse.getUnratedTripIds() != null ? checkSessionResponse.getUnratedTripIds() : Collections.<String>emptyList();
                    // The promotion code has no fallback and is passed exactly as returned, null
                    // included.
                    PromotionCode sharePromo = checkSessionResponse.getSharePromo();
                    listener.onTripIdsLoaded(currentTrips, upcomingTrips, unratedTrips, sharePromo);
                }
            }

            protected void handleError(CheckSessionResponse checkSessionResponse, Response response) {
                listener.onTripIdsFailed(checkSessionResponse.getErrorNumber(),
                        checkSessionResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError e) {
                Response response = e.getResponse();
                // Order: 401, 403, exact "timeout" message, NETWORK kind, then onOtherError; a 401
                // to the session check is therefore reported as onUnauthorized, never as a network
                // or other error.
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
