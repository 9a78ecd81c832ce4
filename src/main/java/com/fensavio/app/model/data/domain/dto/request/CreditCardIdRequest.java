/*
 * Immutable request body carrying one card identifier as cc_id. Its JSON shape is the same as
 * CardIdRequest's; only the Java type differs.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class CreditCardIdRequest {

    @SerializedName("cc_id")
    private final String ccId;

    private CreditCardIdRequest(String ccId) {
        this.ccId = ccId;
    }

    public static class CreditCardIdBuilder {
        private String ccId;

        public CreditCardIdBuilder setCcId(String ccId) {
            this.ccId = ccId;
            return this;
        }

        public CreditCardIdRequest build() {
            return new CreditCardIdRequest(ccId);
        }
    }
}
