/*
 * Builds the JSON body that asks for content of a given type from a given supplier. The builder
 * collects only content type and supplier id. The private constructor adds the fixed language, so
 * no request built here can send another language.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class ContentLanguageRequest {

    @SerializedName("content_type")
    private final String contentType;
    @SerializedName("supplier_id")
    private final String supplierId;
    @SerializedName("language")
    private final String language;

    private ContentLanguageRequest(String contentType, String supplierId) {
        this.contentType = contentType;
        this.supplierId = supplierId;
        // Hard-wired here rather than taken from the builder, which has no language setter. Every
        // instance therefore serializes "language":"en".
        this.language = "en";
    }

    public static class ContentLanguageBuilder {
        private String contentType;
        private String supplierId;

        public ContentLanguageBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public ContentLanguageBuilder setSupplierId(String supplierId) {
            this.supplierId = supplierId;
            return this;
        }

        public ContentLanguageRequest build() {
            return new ContentLanguageRequest(contentType, supplierId);
        }
    }
}
