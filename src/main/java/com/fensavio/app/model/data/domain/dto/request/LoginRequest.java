/*
 * Builds the login body of email, password, login source and a coordinate pair sent as strings.
 * LoginBuilder gathers values, and build() forwards them positionally to the private constructor.
 * All fields are final once built.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @SerializedName("longitude")
    private final String longitude;

    @SerializedName("latitude")
    private final String latitude;

    @SerializedName("email")
    private final String email;

    @SerializedName("password")
    private final String password;

    @SerializedName("login_from")
    private final String loginFrom;


    /**
     * Argument order (email, latitude, longitude, loginFrom, password) differs from the field
     * declaration order. build() must pass values in exactly this sequence, since all five are
     * Strings and a swap would not be caught by the compiler.
     */
    private LoginRequest(String email,
                         String latitude,
                         String longitude,
                         String loginFrom,
                         String password) {
        this.email = email;
        this.latitude = latitude;
        this.longitude = longitude;
        this.loginFrom = loginFrom;
        this.password = password;
    }


    public static class LoginBuilder {
        private String email;
        private String latitude;
        private String longitude;
        private String loginFrom;
        private String password;


        public LoginBuilder setEmail(String email) {
            this.email = email;
            return this;
        }

        public LoginBuilder setLoginFrom(String loginFrom) {
            this.loginFrom = loginFrom;
            return this;
        }

        /**
         * Stored as a plain String in both the builder and the built request until serialization.
         */
        public LoginBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        /**
         * Any value not set on the builder, such as latitude or longitude, is passed through as
         * null.
         */
        public LoginRequest build() {
            return new LoginRequest(email, latitude, longitude, loginFrom, password);
        }
    }

}
