/*
 * Gson-mapped saved address. The type string "home" or "work" maps to the enum through its
 * SerializedName values, and any other string leaves bookmarkType null. Both fields are read-only
 * after parsing; toString prints them for logging.
 */
package com.fensavio.app.model.data.domain;

import com.fensavio.app.model.data.domain.booking.Location;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A saved home or work address of the user.
 */
public class Bookmark implements Serializable {

    public enum BookmarkType {
        @SerializedName("home")
        HOME,
        @SerializedName("work")
        WORK
    }

    @SerializedName("type")
    private BookmarkType bookmarkType;

    @SerializedName("location")
    private Location location;

    public BookmarkType getBookmarkType() {
        return bookmarkType;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "Bookmark{" +
               "bookmarkType=" + bookmarkType +
               ", location=" + location +
               '}';
    }
}
