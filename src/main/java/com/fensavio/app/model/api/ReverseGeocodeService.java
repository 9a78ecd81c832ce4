/*
 * Sends a coordinate pair to the backend's reverse-geocode endpoint and returns the parsed
 * response through a ReverseGeocodeCallback. One GeoPointRequest is kept per service instance:
 * reverseGeocode2 builds it on first use and overwrites its latitude and longitude afterwards,
 * then sendReverseGeocode hands it to the shared REST client. The anonymous ResponseCallback maps
 * an error payload to onError and an empty-response reply to onSuccess with the whole response
 * object. Transport failures go to the status, timeout, network or unknown callbacks.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.dto.request.GeoPointRequest;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.ReverseGeocodeResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReverseGeocodeService {

  /**
   * Reused request object; null until the first call.
   */
  private GeoPointRequest reverseGeocodeRequest;

  public interface ReverseGeocodeCallback {
    void onSuccess(ReverseGeocodeResponse reverseGeocodeResponse);

    void onError(String errorNumber, String errorMessage);

    void onUnknownError();

    void onNetworkError();

    void onTimeout();

    void onUnauthorized();

    void onForbidden();
  }

  public void reverseGeocode2(Double lat, Double lng, final ReverseGeocodeCallback callback) {
    // Example: a first call with (10.0, 20.0) builds the object, and a second call with (11.0,
    // 21.0) changes those two fields on the same object rather than building another.
    if (reverseGeocodeRequest == null) {
      reverseGeocodeRequest = new GeoPointRequest.GeoPointBuilder()
          .setLatitude(lat)
          .setLongitude(lng)
          .build();
    } else {
      reverseGeocodeRequest.setLatitude(lat);
      reverseGeocodeRequest.setLongitude(lng);
    }

    sendReverseGeocode(reverseGeocodeRequest, callback);
  }

  private void sendReverseGeocode(GeoPointRequest request, final ReverseGeocodeCallback callback) {

    ApiClient.getInstance().getRestTemplate().reverseGeocode(request, new ResponseCallback() {

      @Override
      protected void onResponse(BaseResponse response, Response response2) {
        handleError((ReverseGeocodeResponse) response, response2);
      }

      @Override
      protected void onEmptyResponse(BaseResponse success, Response response) {
        handleSuccess((ReverseGeocodeResponse) success, response);
      }

      protected void handleSuccess(ReverseGeocodeResponse success, Response response) {
        // The full response is passed on, and reading its fields is left to the callback.
        callback.onSuccess(success);
      }

      protected void handleError(ReverseGeocodeResponse success, Response response) {
        callback.onError(success.getErrorNumber(), success.getErrorMessage());
      }

      @Override
      protected void onError(RetrofitError error) {
        Response response = error.getResponse();

        // Checked in order: 401, then 403, then a message equal to "timeout", then NETWORK kind;
        // anything else is unknown.
        if (response != null && response.getStatus() == 401) {
          callback.onUnauthorized();
        } else if (response != null && response.getStatus() == 403) {
          callback.onForbidden();
        } else if (TextUtils.equals(error.getMessage(), "timeout")) {
          callback.onTimeout();
        } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
          callback.onNetworkError();
        } else {
          callback.onUnknownError();
        }
      }
    });
  }
}
