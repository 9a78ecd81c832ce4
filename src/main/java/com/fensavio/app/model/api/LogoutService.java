/*
 * Sends a logout request carrying the token held in ApiConstants.authToken and reports the result
 * on a LogoutCallback. The anonymous ResponseCallback treats a body arriving through onResponse as
 * a server error and an empty-response reply as success. Transport failures are sorted by status,
 * message and kind.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.PlainResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.ApiConstants;
import com.fensavio.app.network.callback.ResponseCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LogoutService {

  public interface LogoutCallback {
    void onSuccess();

    void onError(String errorNumber, String errorMessage);

    void onUnknownError();

    void onNetworkError();

    void onTimeout();

    void onUnauthorized();

    void onForbidden();
  }

  public void logout2(final LogoutCallback callback) {

    // The token is read from the shared static field at call time, so it must be set before
    // logout2 runs.
    ApiClient.getInstance().getRestTemplate().logout(ApiConstants.authToken, new ResponseCallback() {
      @Override
      protected void onResponse(BaseResponse response, Response response2) {
        handleError((PlainResponse) response, response2);
      }

      @Override
      protected void onEmptyResponse(BaseResponse success, Response response) {
        handleSuccess((PlainResponse) success, response);
      }

      // The reply body is ignored; success carries no data.
      protected void handleSuccess(PlainResponse success, Response response) {
        callback.onSuccess();
      }

      protected void handleError(PlainResponse success, Response response) {
        callback.onError(success.getErrorNumber(), success.getErrorMessage());
      }

      @Override
      protected void onError(RetrofitError error) {
        Response response = error.getResponse();

        // Same order as the other services: 401, then 403, then a "timeout" message, then NETWORK
        // kind, then unknown.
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
