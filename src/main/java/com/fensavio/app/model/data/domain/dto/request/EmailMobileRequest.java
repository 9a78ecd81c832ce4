/*
 * Immutable request body with a single email_mobile field. Callers put either kind of contact
 * string in it, and the class does no checking of which one was given.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class EmailMobileRequest {

    @SerializedName("email_mobile")
    private final String emailMobile;

    private EmailMobileRequest(String emailMobile) {
        this.emailMobile = emailMobile;
    }

    public static class EmailMobileBuilder {
        private String emailMobile;

        public EmailMobileBuilder setEmailMobile(String emailMobile) {
            this.emailMobile = emailMobile;
            return this;
        }


        public EmailMobileRequest build() {
            return new EmailMobileRequest(emailMobile);
        }
    }
}
