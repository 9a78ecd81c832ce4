/*
 * Redeems a promotion code on the server and reports what it granted. addPromotionCode wraps the
 * code in a CodeRequest and hands it to submitPromotionCode, which sends it with the shared
 * ApiClient rest template. Replies are relayed as the code, amount and currency fields or as an
 * error number and message, and transport errors map to distinct PromoResultListener methods.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.dto.request.CodeRequest;
import com.fensavio.app.model.data.domain.dto.response.AddPromotionCodeResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PromotionService implements CardsRepository.PromoCallback {

    @Override
    public void addPromotionCode(String code, final PromoResultListener callback) {
        // The code is sent exactly as given, with no trimming or empty check, so the server alone
        // judges it.
        CodeRequest request = new CodeRequest.CodeBuilder()
                .setCode(code)
                .build();
        submitPromotionCode(request, callback);
    }

    private void submitPromotionCode(CodeRequest request, final PromoResultListener callback) {
        ApiClient.getInstance().getRestTemplate().addPromotionCode(request, new ResponseCallback<AddPromotionCodeResponse>() {

            @Override
            protected void onResponse(AddPromotionCodeResponse addPromotionCodeResponse, Response retrofitResponse) {
                handleEmptyResponse(addPromotionCodeResponse, retrofitResponse);
            }

            @Override
            protected void onEmptyResponse(AddPromotionCodeResponse addPromotionCodeResponse, Response retrofitResponse) {
                handleResponse(addPromotionCodeResponse, retrofitResponse);
            }

            protected void handleResponse(AddPromotionCodeResponse addPromotionCodeResponse, Response response) {
                // Four values are unpacked from the reply: the code, the amount, the currency and
                // its currency code.
                callback.onPromoSuccess(addPromotionCodeResponse.getCode(),
                        addPromotionCodeResponse.getAmount(),
                        addPromotionCodeResponse.getCurrency(),
                        addPromotionCodeResponse.getCurrencyCode());
            }

            protected void handleEmptyResponse(AddPromotionCodeResponse addPromotionCodeResponse, Response retrofitResponse) {
                // The server's error number and message are passed through unchanged.
                callback.onPromoFailure(addPromotionCodeResponse.getErrorNumber(), addPromotionCodeResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError error) {
                // 401 and 403 statuses are checked first, then an exact "timeout" message, then
                // the NETWORK kind; all other failures, including a 404 or 500 reply, go to
                // onOtherError.
                Response response = error.getResponse();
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
