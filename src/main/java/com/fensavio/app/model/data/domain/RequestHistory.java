/*
 * Gson-mapped change-request record holding a message, a date-time string and a status string.
 */
package com.fensavio.app.model.data.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One change request made on a trip (e.g. a new drop-off), with its message and outcome.
 */
public class RequestHistory implements Serializable {

    @SerializedName("message")
    private String message;

    @SerializedName("date_time")
    private String dateTime;

    @SerializedName("status")
    private String status;

    public String getMessage() {
        return message;
    }

    public String getDateTime() {
        return dateTime;
    }

    /**
     * Compared ignoring case, so "FAILURE" matches; a null or any other status makes both
     * isFailure and isSuccess false.
     */
    public boolean isFailure() {
        return "failure".equalsIgnoreCase(status);
    }

    public boolean isSuccess() {
        return "success".equalsIgnoreCase(status);
    }
}
