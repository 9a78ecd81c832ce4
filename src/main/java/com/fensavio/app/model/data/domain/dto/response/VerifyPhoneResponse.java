/*
 * Reply type of verifyPhone.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the phone number was verified with the SMS code.
 */
public class VerifyPhoneResponse extends BaseResponse {

    /**
     * Independent of success, so both must be read; a missing key reads as false.
     */
    @SerializedName("verified")
    private boolean verified;

    public boolean getVerified() {
        return verified;
    }
}
