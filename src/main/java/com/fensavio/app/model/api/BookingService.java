/*
 * Builds a full-trip booking request and sends it through the shared ApiClient rest template,
 * turning the asynchronous reply into one BookingListener call. createBooking only assembles the
 * request, and requestBooking owns the callback. That callback sends a body arriving in onResponse
 * down the error path and a body arriving in onEmptyResponse down the success path. Transport
 * failures are sorted by onError into unauthorized, forbidden, timeout, network or other, checked
 * in that order.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.dto.request.FullTripBookingRequest;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.BookingResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class BookingService {

    /**
     * One of these methods is called per request, except when the success path sees a null
     * Response and calls none; server error bodies arrive through onCarTypesError.
     */
    public interface BookingListener {
        void onTimeout();

        void onBookingCreated(TripDetails tripDetails);

        void onCarTypesError(String errorCode, String errorMessage);

        void onNetworkError();

        void onUnauthorized();

        void onForbidden();

        void onOtherError();
    }

    public BookingService() {

    }

    /**
     * The bookingID argument becomes the request's taxi id and paymentID its type; tripStartDate
     * becomes the scheduled date, and origin and destination the from and to locations.
     */
    public void createBooking(String bookingID, String paymentID, String tripStartDate,
                              Location origin, Location destination, String paymentCardId, final BookingListener listener) {
        FullTripBookingRequest request = new FullTripBookingRequest.FullTripBookingBuilder()
                .setTaxiId(bookingID)
                .setType(paymentID)
                .setDateScheduled(tripStartDate)
                .setFromLocation(origin)
                .setToLocation(destination)
                .setPaymentCardId(paymentCardId)
                .build();
        requestBooking(request, listener);
    }

    private void requestBooking(FullTripBookingRequest request, final BookingListener listener) {
        ApiClient.getInstance().getRestTemplate().createBooking(request, new ResponseCallback() {
            @Override
            protected void onResponse(BaseResponse e, Response response) {
                // Bodies delivered through onResponse are handled as failures, while those through
                // onEmptyResponse count as success; both casts assume the rest template delivers a
                // BookingResponse.
                handleError((BookingResponse) e, response);
            }

            @Override
            protected void onEmptyResponse(BaseResponse e, Response response) {
                handleSuccess((BookingResponse) e, response);
            }

            protected void handleSuccess(BookingResponse bookingResponse, Response response) {
                // With a null Response the listener is told nothing, so a caller waiting on this
                // request gets no callback at all.
                if (response != null) {
                    TripDetails tripDetails = bookingResponse.getTripDetails();
                    listener.onBookingCreated(tripDetails);
                }
            }

            protected void handleError(BookingResponse bookingResponse, Response response) {
                listener.onCarTypesError(bookingResponse.getErrorNumber(),
                        bookingResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError e) {
                Response response = e.getResponse();
                // Status checks come first, so a 401 or 403 is reported as such even if the
                // message or kind would also match; a null message never equals "timeout" because
                // TextUtils.equals treats only two nulls as equal.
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
