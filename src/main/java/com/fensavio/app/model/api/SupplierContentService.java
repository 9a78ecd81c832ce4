/*
 * Loads a supplier's CMS content, an HTML string from the server, and reports it through a
 * ContentCallback. getTerms packs trip details into a ScheduledTripRequest and sends it, while the
 * String overload of getSupplierCmsContent asks by provider id with the fixed "terms" argument.
 * Both paths share the ResponseCallback built by contentCallback, so result handling and error
 * mapping are the same whichever request was made.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.dto.request.ScheduledTripRequest;
import com.fensavio.app.model.data.domain.dto.response.SupplierCmsResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SupplierContentService {

    public void getTerms(String taxiId, String vehicleType, Location fromLocation,
                         Location dropoffLocation, Date dateScheduled, String fromDateTz,
                         final ContentCallback callback) {

        // The fromDateTz argument is stored in the request's notes field, so the server receives
        // it there.
        ScheduledTripRequest request = new ScheduledTripRequest.ScheduledTripBuilder()
                .setTaxiId(taxiId)
                .setType(vehicleType)
                .setFromLocation(fromLocation)
                .setToLocation(dropoffLocation)
                .setDateScheduled(dateScheduled)
                .setNotes(fromDateTz)
                .build();
        // Delegates to the request overload so both trip-based entry points share one send path.
        getSupplierCmsContent(request, callback);
    }

    public void getSupplierCmsContent(ScheduledTripRequest request, final ContentCallback callback) {
        ApiClient.getInstance().getRestTemplate().getSupplierCmsContent(request, contentCallback(callback));
    }

    /**
     * A fresh callback is built for each request and captures that request's ContentCallback, so
     * concurrent requests share no state.
     */
    private ResponseCallback<SupplierCmsResponse> contentCallback(final ContentCallback callback) {
        return new ResponseCallback<SupplierCmsResponse>() {

            @Override
            protected void onResponse(SupplierCmsResponse supplierCmsResponse, Response retrofitResponse) {
                handleEmptyResponse(supplierCmsResponse, retrofitResponse);
            }

            @Override
            protected void onEmptyResponse(SupplierCmsResponse supplierCmsResponse, Response retrofitResponse) {
                handleResponse(supplierCmsResponse, retrofitResponse);
            }

            protected void handleResponse(SupplierCmsResponse supplierCmsResponse, Response retrofitResponse) {
                // Only the HTML string is passed on; other fields of the reply are dropped.
                callback.onContentLoaded(supplierCmsResponse.getHtml());
            }

            protected void handleEmptyResponse(SupplierCmsResponse supplierCmsResponse, Response retrofitResponse) {
                callback.onError(supplierCmsResponse.getErrorNumber(), supplierCmsResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError error) {
                // A 404 is reported through onError with code "404" and a fixed message, so
                // callers see it like a server error; then 401, 403, an exact "timeout" message
                // and the NETWORK kind are tested in that order, and anything else goes to
                // onOtherError.
                Response response = error.getResponse();
                if (response != null && response.getStatus() == 404) {
                    callback.onError("404", "No content found.");
                } else if (response != null && response.getStatus() == 401) {
                    callback.onUnauthorized();
                } else if (response != null && response.getStatus() == 403) {
                    callback.onForbidden();
                } else if (TextUtils.equals(error.getMessage(), "timeout")) {
                    callback.onTimeout();
                } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    callback.onNetworkError();
                } else {
                    callback.onOtherError();
                }
            }
        };
    }

    /**
     * Asks by provider id alone; the "terms" argument is fixed, so this overload requests no other
     * content.
     */
    public void getSupplierCmsContent(String providerId, final ContentCallback callback) {
        ApiClient.getInstance().getRestTemplate().getSupplierCmsContent(providerId, "terms",
                contentCallback(callback));
    }

    public interface ContentCallback {

        void onContentLoaded(String content);

        void onError(String code, String message);

        void onUnauthorized();

        void onForbidden();

        void onTimeout();

        void onNetworkError();

        void onOtherError();
    }
}
