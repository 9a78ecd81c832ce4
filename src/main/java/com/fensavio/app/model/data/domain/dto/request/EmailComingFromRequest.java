/*
 * Request body pairing an email address with a coming_from value. Only the address comes from the
 * caller. The constructor fills coming_from itself.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class EmailComingFromRequest {

    @SerializedName("email_address")
    private final String emailAddress;
    @SerializedName("coming_from")
    private final String comingFrom;

    private EmailComingFromRequest(String emailAddress) {
        this.emailAddress = emailAddress;
        // coming_from is always the string "1", because the builder has no setter for it.
        this.comingFrom = "1";
    }

    public static class EmailComingFromBuilder {
        private String emailAddress;

        public EmailComingFromBuilder setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
            return this;
        }

        public EmailComingFromRequest build() {
            return new EmailComingFromRequest(emailAddress);
        }
    }
}
