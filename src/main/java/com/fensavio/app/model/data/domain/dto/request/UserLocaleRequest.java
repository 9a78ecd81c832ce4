/*
 * Request body that sends one user_locale string. It is set through UserLocaleBuilder and not
 * validated here.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class UserLocaleRequest {

    @SerializedName("user_locale")
    private String userLocale;

    private UserLocaleRequest(String userLocale) {
        this.userLocale = userLocale;
    }

    public static class UserLocaleBuilder {
        private String userLocale;

        public UserLocaleBuilder setUserLocale(String userLocale) {
            this.userLocale = userLocale;
            return this;
        }

        public UserLocaleRequest build() {
            return new UserLocaleRequest(userLocale);
        }
    }
}
