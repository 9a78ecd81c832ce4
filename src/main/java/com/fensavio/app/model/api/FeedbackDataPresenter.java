/*
 * Fetches the signed-in user's profile with the token in ApiConstants.sessionToken and hands it to
 * a FeedbackDataListener in three pieces: the profile as a SparseArray of strings, the bookmarks
 * and the promotion code. loadUserProfile owns the whole exchange. A body arriving in onResponse
 * is reported through onError with its error number and message, while one arriving in
 * onEmptyResponse is unpacked by handleSuccess. Transport failures are sorted by onError into
 * unauthorized, forbidden, timeout, network or other.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;
import android.util.SparseArray;

import com.fensavio.app.model.data.domain.Bookmark;
import com.fensavio.app.model.data.domain.PromotionCode;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.UserProfileResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.ApiConstants;
import com.fensavio.app.network.callback.ResponseCallback;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedbackDataPresenter {

    public interface FeedbackDataListener {
        void onTimeout();

        /**
         * The parameter named cards carries the SparseArray built by
         * UserProfileResponse.toSparseArray.
         */
        void onUserProfileLoaded(SparseArray<String> cards, List<Bookmark> bookmarks,
                                 PromotionCode promoCode);

        void onNetworkError();

        void onError(String errorCode, String errorMessage);

        void onOtherError();

        void onUnauthorized();

        void onForbidden();
    }

    public FeedbackDataPresenter() {
    }

    public void loadUserProfile(final FeedbackDataListener listener) {
        ApiClient.getInstance().getRestTemplate().getUserProfile(ApiConstants.sessionToken, new ResponseCallback() {

            @Override
            protected void onResponse(BaseResponse e, Response response) {
                handleError((UserProfileResponse) e, response);
            }

            @Override
            protected void onEmptyResponse(BaseResponse e, Response response) {
                handleSuccess((UserProfileResponse) e, response);
            }

            protected void handleSuccess(UserProfileResponse userProfileResponse, Response response) {
                // A null body yields no callback; the bookmarks and promotion code are passed as
                // returned, with no null fallback.
                if (userProfileResponse != null) {
                    SparseArray<String> feedbackData = userProfileResponse.toSparseArray();
                    List<Bookmark> bookmarks = userProfileResponse.getBookmarks();
                    PromotionCode promoCode = userProfileResponse.getPromotionCode();
                    listener.onUserProfileLoaded(feedbackData, bookmarks, promoCode);
                }
            }


            protected void handleError(UserProfileResponse userProfileResponse, Response response) {
                listener.onError(userProfileResponse.getErrorNumber(), userProfileResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError e) {
                Response response = e.getResponse();
                // The first matching test wins: 401, then 403, then an exact "timeout" message (a
                // null message does not match), then a NETWORK kind, and otherwise onOtherError.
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
