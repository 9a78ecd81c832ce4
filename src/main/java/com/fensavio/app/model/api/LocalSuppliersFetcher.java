/*
 * Asks the backend for local suppliers near a coordinate pair and delivers the list or a
 * classified failure to a LocalSuppliersCallback. fetchLocalSuppliers packs latitude and longitude
 * into a request and hands it to requestLocalSuppliers, which passes it to the shared REST client
 * with an anonymous ResponseCallback. Error payloads become onError with number and message, a
 * successful payload yields the supplier list, and transport failures are routed by HTTP status,
 * message text and error kind.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.LocalSupplierDetails;
import com.fensavio.app.model.data.domain.dto.request.CoordinatesRequest;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.LocalSuppliersResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocalSuppliersFetcher {

  public interface LocalSuppliersCallback {
    void onSuccess(List<LocalSupplierDetails> suppliers);

    void onError(String errorNumber, String errorMessage);

    void onUnknownError();

    void onNetworkError();

    void onTimeout();

    void onUnauthorized();

    void onForbidden();
  }

  /**
   * The coordinates are boxed Doubles passed straight to the builder; no range or null check
   * happens here.
   */
  public void fetchLocalSuppliers(Double latitude,
                                  Double longitude,
                                  LocalSuppliersCallback callback) {
    final CoordinatesRequest request = new CoordinatesRequest.CoordinatesBuilder()
        .setLatitude(latitude)
        .setLongitude(longitude)
        .build();

    requestLocalSuppliers(request, callback);
  }

  private void requestLocalSuppliers(CoordinatesRequest request,
                                     final LocalSuppliersCallback callback) {

    ApiClient.getInstance().getRestTemplate().getLocalSuppliers(request, new ResponseCallback() {
      // onResponse delivers an error payload, onEmptyResponse a successful one
      @Override
      protected void onResponse(BaseResponse response, Response response2) {
        handleError((LocalSuppliersResponse) response, response2);
      }

      @Override
      protected void onEmptyResponse(BaseResponse success, Response response) {
        handleSuccess((LocalSuppliersResponse) success, response);
      }

      protected void handleSuccess(LocalSuppliersResponse success, Response response) {
        // Unlike the card services, the parsed body is checked instead of the raw response, so a
        // null body ends the call without any callback.
        if (success != null) {
          List<LocalSupplierDetails> suppliers = success.getLocalSupplierDetails();
          callback.onSuccess(suppliers);
        }
      }

      protected void handleError(LocalSuppliersResponse success, Response response) {
        // The server's own error number and message are forwarded unchanged.
        callback.onError(success.getErrorNumber(), success.getErrorMessage());
      }

      @Override
      protected void onError(RetrofitError error) {
        Response response = error.getResponse();

        // Example: a 403 reply gives onForbidden, and a failure with no response whose message is
        // "timeout" gives onTimeout. One of kind NETWORK with another message gives
        // onNetworkError, and everything else reaches onUnknownError.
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
