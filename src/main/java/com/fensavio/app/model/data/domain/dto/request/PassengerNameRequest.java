/*
 * Builds a passenger update body that carries either the name pair or a default tip percentage,
 * never both. The builder keeps all three values, and build() chooses one of two private
 * constructors based on the tip.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

import static com.fensavio.app.util.CharSequenceUtils.isEmpty;

public class PassengerNameRequest {

    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("default_tip_percentage")
    private String defaultTipPercentage;

    /**
     * Leaves defaultTipPercentage null, so with Gson's default null handling only first_name and
     * last_name appear in the JSON.
     */
    private PassengerNameRequest(String firstName,
                                 String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Leaves both name fields null, so under default Gson settings the body holds only
     * default_tip_percentage.
     */
    private PassengerNameRequest(String defaultTipPercentage) {
        this.defaultTipPercentage = defaultTipPercentage;
    }

    public static class PassengerNameBuilder {
        private String firstName;
        private String lastName;
        private String defaultTipPercentage;

        public PassengerNameBuilder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public PassengerNameBuilder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public PassengerNameBuilder setDefaultTipPercentage(String defaultTipPercentage) {
            this.defaultTipPercentage = defaultTipPercentage;
            return this;
        }

        public PassengerNameRequest build() {
            PassengerNameRequest request;

            // A tip percentage, when given, takes the place of the name fields
            if (!isEmpty(defaultTipPercentage)) {
                request = new PassengerNameRequest(defaultTipPercentage);
            } else {
                // Reached when isEmpty reports the tip as missing. For example, tip "15" plus both
                // names sends just the tip, while tip "" plus both names sends just the names.
                request = new PassengerNameRequest(firstName, lastName);
            }

            return request;
        }
    }
}
