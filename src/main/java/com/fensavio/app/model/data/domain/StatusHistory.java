/*
 * Gson-mapped pair of strings, status and date-time. The timestamp is not parsed here, so callers
 * do any parsing.
 */
package com.fensavio.app.model.data.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One status a trip went through and when ("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ").
 */
public class StatusHistory implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("date_time")
    private String dateTime;

    public String getStatus() {
        return status;
    }

    public String getDateTime() {
        return dateTime;
    }
}
