/*
 * Changes the drop-off location of an existing trip and reports the updated trip. updateTrip
 * copies the trip's id, scheduled date, pickup location and extra notes, pairs them with the new
 * drop-off in a TripBookingRequest, and sendUpdate submits it through the shared ApiClient rest
 * template. Replies become either the new TripDetails or an error number and message, and
 * transport errors map to distinct DropOffCallback methods.
 */
package com.fensavio.app.model.api;

import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.dto.request.TripBookingRequest;
import com.fensavio.app.model.data.domain.dto.response.BookingResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;
import com.fensavio.app.util.CharSequenceUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TripUpdateService implements CardsRepository.DropOffUseCase {

    @Override
    public void updateTrip(TripDetails trip, Location dropOffLocation,
                           final DropOffCallback callback) {
        // Every field except the drop-off comes from the existing trip, so the request resends the
        // pickup, date and notes unchanged.
        updateTripRequest(trip.getTripId(), trip.getDateScheduled(), trip.getFromLocation(),
                dropOffLocation, trip.getExtraNotes(), callback);
    }

    /**
     * Builds the request from plain values, so it does not depend on the TripDetails object beyond
     * what updateTrip reads from it.
     */
    private void updateTripRequest(String tripId, String dateScheduled, Location fromLocation,
                                   Location dropOffLocation, String notes,
                                   final DropOffCallback callback) {
        TripBookingRequest request = new TripBookingRequest.TripBookingBuilder()
                .setTripId(tripId)
                .setDateScheduled(dateScheduled)
                .setFromLocation(fromLocation)
                .setToLocation(dropOffLocation)
                .setExtraNotes(notes)
                .build();
        sendUpdate(request, callback);
    }

    private void sendUpdate(TripBookingRequest request, final DropOffCallback callback) {
        ApiClient.getInstance().getRestTemplate().updateBooking(request, new ResponseCallback<BookingResponse>() {

            @Override
            protected void onResponse(BookingResponse bookingResponse, Response retrofitResponse) {
                handleEmptyResponse(bookingResponse, retrofitResponse);
            }

            @Override
            protected void onEmptyResponse(BookingResponse bookingResponse, Response retrofitResponse) {
                handleResponse(bookingResponse, retrofitResponse);
            }

            protected void handleResponse(BookingResponse bookingResponse, Response response) {
                // A null body produces no callback, so the caller receives nothing for that reply.
                if (bookingResponse != null) {
                    TripDetails tripDetails = bookingResponse.getTripDetails();
                    callback.onTripUpdated(tripDetails);
                }
            }

            protected void handleEmptyResponse(BookingResponse bookingResponse, Response retrofitResponse) {
                // Forwards the server's error number and message as a failed drop-off change.
                callback.onDropOffFailed(bookingResponse.getErrorNumber(), bookingResponse.getErrorMessage());
            }


            @Override
            protected void onError(RetrofitError error) {
                // Same order as the other services: 401, then 403, then a "timeout" message, then
                // the NETWORK kind, with onOtherError for the rest; here the message test uses
                // CharSequenceUtils.contentEquals rather than TextUtils.equals.
                Response response = error.getResponse();
                if (response != null && response.getStatus() == 401) {
                    callback.onUnauthorized();
                } else if (response != null && response.getStatus() == 403) {
                    callback.onForbidden();
                } else if (CharSequenceUtils.contentEquals(error.getMessage(), "timeout")) {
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
