/*
 * Signs a user in with email and password and passes the server's whole LoginResponse to a
 * LoginListener. login builds the request, always setting the login-from value to "1", and
 * requestLogin sends it through the shared rest template. A body arriving in onEmptyResponse is
 * treated as the successful login, and one arriving in onResponse as a failure carrying the
 * server's error number and message. Transport failures go through onError.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.dto.request.LoginRequest;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.LoginResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginService {

    public interface LoginListener {
        void onNetworkError();

        void onLoggedIn(LoginResponse loginResponse);

        void onError(String errorCode, String errorMessage);

        void onTimeout();

        void onOtherError();

        void onUnauthorized();

        void onForbidden();
    }


    public LoginService() {
    }

    public void login(String email, String password, final LoginListener listener) {
        LoginRequest request = new LoginRequest.LoginBuilder()
                .setEmail(email)
                .setPassword(password)
                .setLoginFrom("1")
                .build();
        requestLogin(request, listener);
    }

    private void requestLogin(LoginRequest request, final LoginListener listener) {
        ApiClient.getInstance().getRestTemplate().login(request, new ResponseCallback() {
            @Override
            protected void onResponse(BaseResponse e, Response response) {
                handleError((LoginResponse) e, response);
            }

            @Override
            protected void onEmptyResponse(BaseResponse e, Response response) {
                handleSuccess((LoginResponse) e, response);
            }

            protected void handleSuccess(LoginResponse loginResponse, Response response) {
                // Nothing from the response is stored here; the listener receives the body whole,
                // and no null check is made on it or on the Response.
                listener.onLoggedIn(loginResponse);
            }

            protected void handleError(LoginResponse loginResponse, Response response) {
                listener.onError(loginResponse.getErrorNumber(),
                        loginResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError e) {
                Response response = e.getResponse();
                // Tested in order 401, 403, "timeout" message, NETWORK kind, then anything else,
                // so an HTTP 401 to the login call reaches onUnauthorized rather than onError,
                // which only carries error bodies.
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
