/*
 * Fetches HTML content from the CMS for one supplier and hands the HTML string to a
 * CmsContentCallback. fetchContent fixes the content type to "full_terms", and requestContent
 * sends the request. A body arriving in onResponse is reported through onError with its error
 * number and message, and one arriving in onEmptyResponse through onContentLoaded. Transport
 * failures have their own order, with a 404 turned into an ordinary error.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.dto.request.ContentLanguageRequest;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.CmsContentResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CmsContentFetcher implements CardsRepository.CmsContentContract {

    public CmsContentFetcher() {
    }

    /**
     * supplierId is the only field the caller chooses; every call asks for the same content type.
     */
    public void fetchContent(final String supplierId,
                             final CmsContentCallback callback) {
        ContentLanguageRequest request = new ContentLanguageRequest.ContentLanguageBuilder()
                .setContentType("full_terms")
                .setSupplierId(supplierId)
                .build();
        requestContent(request, callback);
    }

    private void requestContent(ContentLanguageRequest request,
                                final CmsContentCallback callback) {
        ApiClient.getInstance().getRestTemplate().getCmsContent(request, new ResponseCallback() {
            @Override
            protected void onResponse(BaseResponse e, Response response) {
                handleError((CmsContentResponse) e, response);
            }

            @Override
            protected void onEmptyResponse(BaseResponse e, Response response) {
                handleSuccess((CmsContentResponse) e, response);
            }

            protected void handleSuccess(CmsContentResponse cmsContentResponse,
                                         Response response) {
                // The HTML string is passed on exactly as the body returns it, with no null
                // fallback.
                String cmsContent = cmsContentResponse.getHtml();
                callback.onContentLoaded(cmsContent);
            }

            protected void handleError(CmsContentResponse cmsContentResponse, Response response) {
                callback.onError(cmsContentResponse.getErrorNumber(),
                        cmsContentResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError e) {
                Response response = e.getResponse();
                // A 404 becomes an ordinary error with code "404", so callers receive it through
                // the same onError as server error bodies. There is no 403 case: a forbidden reply
                // falls through to the later checks and ends in onOtherError unless its message is
                // "timeout" or its kind is NETWORK.
                if (response != null && response.getStatus() == 404) {
                    callback.onError("404", "No content found.");
                } else if (response != null && response.getStatus() == 401) {
                    callback.onUnauthorized();
                } else if (TextUtils.equals(e.getMessage(), "timeout")) {
                    callback.onTimeout();
                } else if (e.getKind() == RetrofitError.Kind.NETWORK) {
                    callback.onNetworkError();
                } else {
                    callback.onOtherError();
                }
            }
        });
    }
}
