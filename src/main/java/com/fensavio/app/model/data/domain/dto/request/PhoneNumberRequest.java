/*
 * Immutable request body carrying a country ISO code, a phone number and a code.
 * PhoneNumberBuilder gathers the three strings, and build() passes them in order to the private
 * constructor. None are validated here, and unset ones are null.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class PhoneNumberRequest {

    @SerializedName("country_iso_code")
    private final String countryIsoCode;
    @SerializedName("phone_number")
    private final String phoneNumber;
    /**
     * Uses the same JSON key, "code", as CodeRequest's single field.
     */
    @SerializedName("code")
    private final String code;

    /**
     * Three positional Strings in country, number, code order. The call in build() must follow it
     * exactly.
     */
    private PhoneNumberRequest(String countryIsoCode,
                               String phoneNumber, String code) {
        this.countryIsoCode = countryIsoCode;
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    public static class PhoneNumberBuilder {
        private String countryIsoCode;
        private String phoneNumber;
        private String code;

        public PhoneNumberBuilder setCountryIsoCode(String countryIsoCode) {
            this.countryIsoCode = countryIsoCode;
            return this;
        }

        public PhoneNumberBuilder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public PhoneNumberBuilder setCode(String code) {
            this.code = code;
            return this;
        }

        /**
         * Each call returns a fresh request from the builder's current values.
         */
        public PhoneNumberRequest build() {
            return new PhoneNumberRequest(countryIsoCode, phoneNumber, code);
        }
    }
}
