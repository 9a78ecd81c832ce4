/*
 * Fetches the car types available for a trip and reports them, or how long to wait before asking
 * again, through a VehicleSearchCallback. One TripUpdateRequest field is reused and updated by
 * each search, and a list of pending callbacks lets each new fetch cancel those still outstanding,
 * so only the latest search should report. Status codes drive the outcome: 200 returns car types
 * and a retry delay, 202 and 204 return a delay parsed from response headers, and a 404 error asks
 * the caller to retry after a minute.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.CarType;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.dto.request.TripUpdateRequest;
import com.fensavio.app.model.data.domain.dto.response.VehiclesResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;
import com.fensavio.app.util.CallbackHeaderParser;
import com.fensavio.app.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class VehicleSearchService {

    /**
     * Holds the callbacks of requests still in flight; fetchVehicles cancels and clears them
     * before adding the new one, so after each fetch the list holds one entry.
     */
    private final List<ResponseCallback> pendingCalls = new ArrayList<>();
    /**
     * Created once with the builder's defaults and then changed by every search; fields that
     * searchVehicles does not set keep their earlier values.
     */
    private TripUpdateRequest request = new TripUpdateRequest.TripUpdateBuilder().build();

    public void searchVehicles(Location location, Location dropOffLocation, Date date,
                               final VehicleSearchCallback callback) {
        request.setFromLocation(location);
        request.setToLocation(dropOffLocation);
        // A null date sets the scheduled date to null, so a date from an earlier search is not
        // sent again.
        String dateScheduled = date != null ? DateUtils.formatIsoDate(date) : null;
        request.setDateScheduled(dateScheduled);
        fetchVehicles(request, callback);
    }

    private void fetchVehicles(final TripUpdateRequest request, final VehicleSearchCallback callback) {
        // Cancelling earlier callbacks keeps an older, slower reply from reaching the caller after
        // a newer search has started.
        for (ResponseCallback pending : pendingCalls) {
            pending.cancel();
        }
        pendingCalls.clear();
        // The retry Runnable calls fetchVehicles with the same request object, so it sends the
        // field's values at the moment it runs, not those when it was created.
        VehicleRequestCallback requestCallback = new VehicleRequestCallback(callback, new Runnable() {
            @Override
            public void run() {
                fetchVehicles(request, callback);
            }
        });
        pendingCalls.add(requestCallback);
        ApiClient.getInstance().getRestTemplate().getVehicles(request, requestCallback);
    }

    private class VehicleRequestCallback extends ResponseCallback<VehiclesResponse> {

        private VehicleSearchCallback callback;
        private Runnable retry;

        public VehicleRequestCallback(VehicleSearchCallback callback, Runnable retry) {
            this.callback = callback;
            this.retry = retry;
        }

        @Override
        protected void onResponse(VehiclesResponse vehiclesResponse, Response retrofitResponse) {
            handleEmptyResponse(vehiclesResponse, retrofitResponse);
        }

        @Override
        protected void onEmptyResponse(VehiclesResponse vehiclesResponse, Response retrofitResponse) {
            handleResponse(vehiclesResponse, retrofitResponse);
        }

        protected void handleResponse(VehiclesResponse vehiclesResponse, Response response) {
            // 2000 ms is passed as the parser's default; the parsed value is used only when the
            // status is 202.
            long callbackTime = CallbackHeaderParser.parseCallbackTimeout(response.getHeaders(),
                    2000L);
            // Statuses other than 200 and 202 produce no callback here.
            switch (response.getStatus()) {
                case 200:
                    List<CarType> carTypes = vehiclesResponse.getCarTypes();
                    // The body's own retry interval is resolved with a 2000 ms default and passed
                    // along with the car types.
                    long retryMs = vehiclesResponse.resolveRetryMs(2000L);
                    callback.onSuccess(carTypes, retryMs);
                    break;
                case 202:
                    callback.onPending(callbackTime);
                    break;
            }
        }

        protected void handleEmptyResponse(VehiclesResponse vehiclesResponse, Response retrofitResponse) {
            // A 204 reply is treated as a valid empty result with a wait time read from its
            // headers; any other status reports the body's error number and message.
            if (retrofitResponse != null && retrofitResponse.getStatus() == 204) {
                long callbackTime = CallbackHeaderParser.parseCallbackTimeout(retrofitResponse.getHeaders(),
                        2000L);
                callback.onEmptyResult(callbackTime);
            } else {
                callback.onFetchVehiclesFailed(vehiclesResponse.getErrorNumber(), vehiclesResponse.getErrorMessage());
            }
        }

        @Override
        protected void onError(RetrofitError error) {
            Response response = error.getResponse();
            if (response != null && response.getStatus() == 401) {
                callback.onUnauthorized();
            } else if (response != null && response.getStatus() == 204) {
                // Passing null as the body works here because the 204 branch reads only the
                // response headers.
                handleEmptyResponse(null, response);
            } else if (response != null && response.getStatus() == 404) {
                // A 404 becomes a fixed retry delay of 60000 ms, one minute, instead of an error.
                callback.onRetryAfter(60000L);
            } else if (TextUtils.equals(error.getMessage(), "timeout")) {
                callback.onTimeout();
            } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
                callback.onNetworkError();
            } else {
                callback.onUnknownError();
            }
        }
    }

    /**
     * Delays are boxed Longs in milliseconds; only onSuccess, onPending, onEmptyResult and
     * onRetryAfter carry one.
     */
    public interface VehicleSearchCallback {

        void onSuccess(List<CarType> carTypes, Long retryMs);

        void onPending(Long callbackMs);

        void onEmptyResult(Long callbackMs);

        void onFetchVehiclesFailed(String code, String message);

        void onUnauthorized();

        void onTimeout();

        void onNetworkError();

        void onUnknownError();

        void onRetryAfter(Long delayMs);
    }
}
