/*
 * Base of every backend reply type: Gson fills success, error_number, error_message and retry_ms,
 * and each subclass adds its payload fields. It implements Serializable so a reply can go where
 * serialization is required. isSuccessful exposes the flag, and resolveRetryMs turns a missing or
 * non-positive retry value into the caller's default.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Fields every backend reply carries: the success flag and, on failure, the error number and
 * message. Some replies also carry a retry interval in ms, or have one set from a header.
 */
public class BaseResponse implements Serializable {

    /**
     * Primitive, so a reply without the key reads as false.
     */
    @SerializedName("success")
    private boolean success;

    @SerializedName("error_number")
    private String errorNumber;

    @SerializedName("error_message")
    private String errorMessage;

    /**
     * Stays 0 when the key is absent, which resolveRetryMs treats as unset.
     */
    @SerializedName("retry_ms")
    private long retryMs;

    public boolean isSuccessful() {
        return success;
    }

    public String getErrorNumber() {
        return errorNumber;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Overwrites whatever Gson read; a value of 0 or less makes resolveRetryMs return the default
     * again.
     */
    public void setRetryMs(long retryMs) {
        this.retryMs = retryMs;
    }

    /**
     * The stored retry interval when it is above 0, else the given default.
     */
    public long resolveRetryMs(long defaultMs) {
        // Example: retryMs 0 (key absent) with a default of 5000 gives 5000; retryMs 3000 gives
        // 3000; a negative value also falls back to the default.
        return retryMs > 0 ? retryMs : defaultMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && getClass() == o.getClass()) {
            BaseResponse that = (BaseResponse) o;

            return success == that.success
                   && retryMs == that.retryMs
                   && (errorNumber != null ? errorNumber.equals(that.errorNumber) : that.errorNumber == null)
                   && (errorMessage != null ? errorMessage.equals(that.errorMessage) : that.errorMessage == null);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = success ? 1 : 0;
        result = 31 * result + (errorNumber != null ? errorNumber.hashCode() : 0);
        result = 31 * result + (errorMessage != null ? errorMessage.hashCode() : 0);
        // Folds the high 32 bits of the long into the low ones, so intervals that differ only
        // above bit 31 still hash apart; the hash uses the same four fields equals compares.
        result = 31 * result + (int) (retryMs ^ (retryMs >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // retryMs is left out of the text, though equals and hashCode both use it.
        return "BaseResponse{" +
               "success=" + success +
               ", errorNumber='" + errorNumber + '\'' +
               ", errorMessage='" + errorMessage + '\'' +
               '}';
    }
}
