/*
 * Loads the application configuration for a user locale and reports it, or the kind of failure, to
 * a ConfigServiceListener. loadAppConfig builds a UserLocaleRequest, and fetchAppConfig sends it.
 * A body arriving in onEmptyResponse is passed whole to onConfigLoaded, and one arriving in
 * onResponse becomes onError with its error number and message. Transport failures follow their
 * own order here, with an SSL branch and a forced-update branch for HTTP 403, and there is no
 * separate unauthorized or timeout callback.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.dto.request.UserLocaleRequest;
import com.fensavio.app.model.data.domain.dto.response.AppConfigResponse;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import javax.net.ssl.SSLPeerUnverifiedException;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConfigService {

    /**
     * onForcedUpdate receives string resource ids rather than text, so the listener resolves them
     * to text itself.
     */
    public interface ConfigServiceListener {
        void onNetworkError();

        void onForcedUpdate(int title, int message);

        void onSslError();

        void onFailure();

        void onConfigLoaded(AppConfigResponse config);

        void onError(String errorCode, String errorMessage);
    }

    public ConfigService() {
    }

    public void loadAppConfig(String userLocale, final ConfigServiceListener listener) {
        UserLocaleRequest request = new UserLocaleRequest.UserLocaleBuilder()
                .setUserLocale(userLocale)
                .build();
        fetchAppConfig(request, listener);
    }

    private void fetchAppConfig(UserLocaleRequest request, final ConfigServiceListener listener) {
        ApiClient.getInstance().getRestTemplate().loadApplicationConfiguration(request, new ResponseCallback() {
            @Override
            protected void onResponse(BaseResponse e, Response response) {
                handleError((AppConfigResponse) e, response);
            }

            @Override
            protected void onEmptyResponse(BaseResponse e, Response response) {
                handleSuccess((AppConfigResponse) e, response);
            }

            protected void handleSuccess(AppConfigResponse appConfigResponse, Response response) {
                listener.onConfigLoaded(appConfigResponse);
            }

            protected void handleError(AppConfigResponse appConfigResponse, Response response) {
                listener.onError(appConfigResponse.getErrorNumber(),
                        appConfigResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError e) {
                // A null error produces no callback.
                if (e != null) {
                    // A "timeout" message is reported as a plain onFailure and is tested ahead of
                    // the network check, so a timed-out network error never reaches
                    // onNetworkError.
                    if (TextUtils.equals(e.getMessage(), "timeout")) {
                        listener.onFailure();
                    } else if (e.getKind() == RetrofitError.Kind.NETWORK) {
                        // Within network errors, a cause of SSLPeerUnverifiedException, raised
                        // when the peer's identity could not be verified, is split out as
                        // onSslError; every other network cause goes to onNetworkError.
                        if (e.getCause() != null && e.getCause() instanceof
                                SSLPeerUnverifiedException) {
                            listener.onSslError();
                        } else {
                            listener.onNetworkError();
                        }
                    } else {
                        // Only a 403 status gets its own outcome; any other status, such as 401 or
                        // 500, and an error without a response both end in onFailure.
                        if (e.getResponse() != null) {
                            int responseCode = e.getResponse().getStatus();
                            switch (responseCode) {
                                case 403: //Forbidden
                                    listener.onForcedUpdate(R.string.forced_update_code, R
                                            .string.forced_update_message);
                                    break;
                                default:
                                    listener.onFailure();
                            }
                        } else {
                            listener.onFailure();
                        }
                    }
                }
            }
        });
    }
}
