/*
 * Reply type of login.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.google.gson.annotations.SerializedName;

/**
 * Log-in result: the session token and the account's e-mail and join date.
 */
public class LoginResponse extends BaseResponse {

    /**
     * ApiClient sends a session header only once a token sits in ApiConstants.sessionToken;
     * nothing in this class puts it there.
     */
    @SerializedName("token")
    private String token;

    @SerializedName("email")
    private String email;

    /**
     * Kept as the raw string; the date pattern set on Gson in ApiClient applies to Date fields
     * only, not to this one.
     */
    @SerializedName("joined")
    private String joined;

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getJoined() {
        return joined;
    }
}
