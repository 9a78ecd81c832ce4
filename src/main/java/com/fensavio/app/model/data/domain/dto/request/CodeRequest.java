/*
 * Immutable request body holding one code value. The constructor is private, so CodeBuilder is the
 * only way in, and each build() call returns a new object.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class CodeRequest {

    @SerializedName("code")
    private final String code;

    private CodeRequest(String code) {
        this.code = code;
    }

    public static class CodeBuilder {
        private String code;

        public CodeBuilder setCode(String code) {
            this.code = code;
            return this;
        }

        public CodeRequest build() {
            return new CodeRequest(code);
        }
    }
}
