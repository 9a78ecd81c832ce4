/*
 * Reply type shared by getBookmarks and addBookmark, so an add returns the bookmarks in the same
 * shape as a fetch.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.fensavio.app.model.data.domain.Bookmark;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's home and work bookmarks.
 */
public class BookmarksResponse extends BaseResponse {

    @SerializedName("bookmarks")
    private List<Bookmark> bookmarks;

    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }
}
