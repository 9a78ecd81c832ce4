/*
 * Loads the user's bookmarked locations and reports them as a list to a RecentLocationsListener.
 * getBookmarks is called with only the callback and no session token argument. A body arriving in
 * onEmptyResponse becomes onLocationsLoaded, and one arriving in onResponse becomes onError with
 * the server's error number and message. Transport failures are mapped by onError.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.Bookmark;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.BookmarksResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecentLocationsLoader {

    public interface RecentLocationsListener {
        void onTimeout();

        void onLocationsLoaded(List<Bookmark> locations);

        void onError(String errorCode, String errorMessage);

        void onNetworkError();

        void onOtherError();

        void onUnauthorized();

        void onForbidden();
    }

    public RecentLocationsLoader() {
    }

    public void loadRecentLocations(final RecentLocationsListener listener) {
        ApiClient.getInstance().getRestTemplate().getBookmarks(new ResponseCallback() {
            @Override
            protected void onResponse(BaseResponse e, Response response) {
                handleError((BookmarksResponse) e, response);
            }

            @Override
            protected void onEmptyResponse(BaseResponse e, Response response) {
                handleSuccess((BookmarksResponse) e, response);
            }

            protected void handleSuccess(BookmarksResponse bookmarksResponse, Response response) {
                // A missing bookmark list is replaced by Collections.emptyList, so this path never
                // hands the listener null. That substitute list is immutable, so the listener must
                // copy it before adding entries.
                List<Bookmark> bookmarks = bookmarksResponse.getBookmarks();
                listener.onLocationsLoaded(bookmarks != null ? bookmarks : Collections.<Bookmark>emptyList());
            }

            protected void handleError(BookmarksResponse bookmarksResponse, Response response) {
                listener.onError(bookmarksResponse.getErrorNumber(),
                        bookmarksResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError e) {
                Response response = e.getResponse();
                // 401 and 403 are tested before the message and kind; a null message never matches
                // "timeout", and anything left that is not a NETWORK error goes to onOtherError.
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
