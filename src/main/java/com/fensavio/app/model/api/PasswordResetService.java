/*
 * Requests a password reset for an email or mobile value and reports the outcome on a
 * PasswordResetCallback. requestPasswordReset wraps the value in a request, and sendPasswordReset
 * hands it to the shared REST client with an anonymous ResponseCallback. That callback turns an
 * error payload into onError, an empty-response reply into onSuccess, and transport failures into
 * one of the status, timeout, network or unknown callbacks.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.dto.request.EmailMobileRequest;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.SimpleResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PasswordResetService {

  /**
   * Set at construction; the request methods below report to the callback passed to them instead.
   */
  private final PasswordResetCallback listener;

  public PasswordResetService(PasswordResetCallback listener) {
    this.listener = listener;
  }

  /**
   * The parameter listener shadows the field, so the outcome goes to this argument, not to the
   * constructor's listener.
   */
  public void requestPasswordReset(String email, PasswordResetCallback listener) {
    // The single string goes into the email-or-mobile field, so the backend receives whatever
    // value the caller passed.
    final EmailMobileRequest emailMobileRequest = new
        EmailMobileRequest.EmailMobileBuilder()
        .setEmailMobile(email)
        .build();

    sendPasswordReset(emailMobileRequest, listener);
  }

  private void sendPasswordReset(EmailMobileRequest emailMobileRequest,
                                 final PasswordResetCallback callback) {
    ApiClient.getInstance().getRestTemplate().forgotPassword(emailMobileRequest,
        new ResponseCallback() {
          @Override
          protected void onResponse(BaseResponse response, Response response2) {
            handleError((SimpleResponse) response, response2);
          }

          @Override
          protected void onEmptyResponse(BaseResponse success, Response response) {
            handleSuccess((SimpleResponse) success, response);
          }

          protected void handleSuccess(SimpleResponse success, Response response) {
            // The reply body is not read; success is signalled without data.
            callback.onSuccess();
          }

          protected void handleError(SimpleResponse success, Response response) {
            callback.onError(success.getErrorNumber(), success.getErrorMessage());
          }

          @Override
          protected void onError(RetrofitError error) {
            Response response = error.getResponse();

            // 401 and 403 are tested before the message and kind, so an HTTP rejection is never
            // reported as a timeout or network error.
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

  public interface PasswordResetCallback {
    void onSuccess();

    void onError(String errorCode, String errorMessage);

    void onUnknownError();

    void onNetworkError();

    void onTimeout();

    void onUnauthorized();

    void onForbidden();
  }
}
