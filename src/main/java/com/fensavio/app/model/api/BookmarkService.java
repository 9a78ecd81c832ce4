/*
 * Saves a location as the user's home or work bookmark on the server and reports the bookmarks
 * that come back. The two public save methods differ only in the type string they pass to
 * saveBookmark, which builds a LocationTypeRequest and hands it to submitBookmark. That method
 * sends it through the shared ApiClient rest template and turns the reply or transport failure
 * into one BookmarkCallback method per save.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.Bookmark;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.dto.request.LocationTypeRequest;
import com.fensavio.app.model.data.domain.dto.response.BookmarksResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class BookmarkService {

    public void saveHomeBookmark(Location location, final BookmarkCallback callback) {
        // The literal "home" or "work" becomes the request's type field, so these strings must
        // match what the server accepts.
        saveBookmark("home", location, callback);
    }

    public void saveWorkBookmark(Location location, final BookmarkCallback callback) {
        saveBookmark("work", location, callback);
    }

    private void saveBookmark(String bookmarkType, Location location,
                              final BookmarkCallback callback) {
        // Type and location are set on a fresh request for each save, so no state carries over
        // between calls.
        LocationTypeRequest request = new LocationTypeRequest.LocationTypeBuilder()
                .setType(bookmarkType)
                .setLocation(location)
                .build();
        submitBookmark(request, callback);
    }

    private void submitBookmark(LocationTypeRequest request, final BookmarkCallback callback) {
        ApiClient.getInstance().getRestTemplate().addBookmark(request, new ResponseCallback<BookmarksResponse>() {
            @Override
            protected void onResponse(BookmarksResponse bookmarksResponse, Response retrofitResponse) {
                handleEmptyResponse(bookmarksResponse, retrofitResponse);
            }

            @Override
            protected void onEmptyResponse(BookmarksResponse bookmarksResponse, Response retrofitResponse) {
                handleResponse(bookmarksResponse, retrofitResponse);
            }

            protected void handleResponse(BookmarksResponse bookmarksResponse, Response response) {
                // Passes on the list of bookmarks carried by the reply rather than the response
                // object.
                callback.onSuccess(bookmarksResponse.getBookmarks());
            }

            protected void handleEmptyResponse(BookmarksResponse base, Response retrofitResponse) {
                callback.onError(base.getErrorNumber(), base.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError error) {
                // Status checks come first, so a 401 or 403 reply is reported as such even when
                // the message is "timeout"; with no response the message test runs, then the
                // NETWORK kind test, and any other status, such as 404 or 500, ends in
                // onUnknownError.
                Response response = error.getResponse();
                if (response != null && response.getStatus() == 401) {
                    callback.onUnauthorised();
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

    /**
     * One method is expected per save: onSuccess with bookmarks, onError with the server's code
     * and message, or one of the five failure kinds taken from the transport error.
     */
    public interface BookmarkCallback {

        void onSuccess(List<Bookmark> bookmarks);

        void onError(String code, String message);

        void onUnauthorised();

        void onForbidden();

        void onTimeout();

        void onNetworkError();

        void onUnknownError();
    }
}
