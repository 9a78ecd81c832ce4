/*
 * Builds the sign-up body: name, email, password, mobile, country, terms flag, locale, token and
 * tip. RegistrationBuilder holds every value, and build() hands the builder itself to the private
 * constructor, which copies each field. This avoids a long positional argument list. All fields
 * are final, so the request cannot change once built.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class RegistrationRequest {

    @SerializedName("first_name")
    private final String firstName;
    @SerializedName("last_name")
    private final String lastName;
    @SerializedName("email")
    private final String email;
    @SerializedName("password")
    private final String password;
    @SerializedName("mobile")
    private final String mobile;
    @SerializedName("country_iso_code")
    private final String countryIsoCode;
    /**
     * Primitive int, so it is always serialized. It is 0 when setTermsCond is never called.
     */
    @SerializedName("terms_cond")
    private final int termsCond;
    @SerializedName("user_locale")
    private final String userLocale;
    @SerializedName("token")
    private final String token;
    /**
     * Boxed Integer, so an unset tip is null, which under default Gson settings drops the key.
     * PassengerNameRequest sends the same key as a String instead.
     */
    @SerializedName("default_tip_percentage")
    private final Integer defaultTipPercentage;

    /**
     * Copies every builder field one by one. A new field added to the builder must also be copied
     * here, or it will silently stay null or 0.
     */
    private RegistrationRequest(RegistrationBuilder builder) {
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.email = builder.email;
        this.password = builder.password;
        this.mobile = builder.mobile;
        this.countryIsoCode = builder.countryIsoCode;
        this.termsCond = builder.termsCond;
        this.userLocale = builder.userLocale;
        this.token = builder.token;
        this.defaultTipPercentage = builder.defaultTipPercentage;
    }

    public static class RegistrationBuilder {
        private String firstName;
        private String lastName;
        private String email;
        private String password;
        private String mobile;
        private String countryIsoCode;
        private int termsCond;
        private String userLocale;
        private String token;
        private Integer defaultTipPercentage;

        public RegistrationBuilder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public RegistrationBuilder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public RegistrationBuilder setEmail(String email) {
            this.email = email;
            return this;
        }

        public RegistrationBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        public RegistrationBuilder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public RegistrationBuilder setCountryIsoCode(String countryIsoCode) {
            this.countryIsoCode = countryIsoCode;
            return this;
        }

        public RegistrationBuilder setTermsCond(int termsCond) {
            this.termsCond = termsCond;
            return this;
        }

        public RegistrationBuilder setUserLocale(String userLocale) {
            this.userLocale = userLocale;
            return this;
        }

        public RegistrationBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public RegistrationBuilder setDefaultTipPercentage(Integer defaultTipPercentage) {
            this.defaultTipPercentage = defaultTipPercentage;
            return this;
        }

        /**
         * Passes this builder to the constructor. Later setter calls on the builder do not affect
         * requests already built.
         */
        public RegistrationRequest build() {
            return new RegistrationRequest(this);
        }
    }

}
