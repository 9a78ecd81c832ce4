/*
 * Immutable request body that sends one card identifier under the JSON key cc_id. Callers set it
 * on CardIdBuilder, and build() passes it to the private constructor.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class CardIdRequest {

    @SerializedName("cc_id")
    private final String ccId;

    private CardIdRequest(String ccId) {
        this.ccId = ccId;
    }

    public static class CardIdBuilder {
        private String ccId;

        public CardIdBuilder setCcId(String ccId) {
            this.ccId = ccId;
            return this;
        }

        public CardIdRequest build() {
            return new CardIdRequest(ccId);
        }
    }
}
