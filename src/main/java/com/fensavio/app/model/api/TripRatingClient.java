/*
 * Implements the rating service: rateTrip2 packs a trip id, numeric rating and review text into a
 * request, and sendRating posts it through the shared REST client. Its anonymous ResponseCallback
 * maps an empty-response reply to onBookAgain and an error payload to showError with only the
 * message. Transport failures go to the unauthorized, forbidden, timeout, network or other-error
 * callbacks.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.dto.request.TripRatingRequest;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.GenericResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TripRatingClient implements CardsRepository.RatingService {

  @Override
  public void rateTrip2(String tripId, int rating, String reviewMessage,
                       final RatingCallback callback) {

    // The rating is passed through as given; no range check happens here.
    TripRatingRequest request = new TripRatingRequest.TripRatingBuilder()
        .setTripId(tripId)
        .setRatingNum(rating)
        .setReviewMsg(reviewMessage)
        .build();

    sendRating(request, callback);
  }

  /**
   * Public, so a prebuilt request can be sent without going through rateTrip2.
   */
  public void sendRating(TripRatingRequest rating, final RatingCallback callback) {

    ApiClient.getInstance().getRestTemplate().rateTrip(rating, new ResponseCallback() {
      @Override
      protected void onResponse(BaseResponse response, Response response2) {
        handleError((GenericResponse) response, response2);
      }

      @Override
      protected void onEmptyResponse(BaseResponse success, Response response) {
        handleSuccess((GenericResponse) success, response);
      }

      protected void handleSuccess(GenericResponse success, Response response) {
        // Success triggers the book-again path; the reply body is not read.
        callback.onBookAgain();
      }

      protected void handleError(GenericResponse success, Response response) {
        // Only the message is forwarded; the error number in the payload is dropped.
        callback.showError(success.getErrorMessage());
      }

      @Override
      protected void onError(RetrofitError error) {
        Response response = error.getResponse();

        // 401 and 403 come first, then a "timeout" message, then NETWORK kind; the rest go to
        // onOtherError.
        if (response != null && response.getStatus() == 401) {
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
    });
  }
}
