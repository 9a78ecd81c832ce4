/*
 * Immutable request body that sends a payment gateway name, a token and a fingerprint together.
 * PaymentTokenBuilder collects the three strings, and build() hands them positionally to the
 * private constructor. Unset values stay null.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class PaymentTokenRequest {

    @SerializedName("payment_gateway")
    private final String paymentGateway;
    @SerializedName("token")
    private final String token;
    @SerializedName("fingerprint")
    private final String fingerprint;

    /**
     * Three String parameters in gateway, token, fingerprint order. build() must match it, since a
     * swap would compile and send values under the wrong keys.
     */
    private PaymentTokenRequest(String paymentGateway, String token, String fingerprint) {
        this.paymentGateway = paymentGateway;
        this.token = token;
        this.fingerprint = fingerprint;
    }

    public static class PaymentTokenBuilder {
        private String paymentGateway;
        private String token;
        private String fingerprint;

        public PaymentTokenBuilder setPaymentGateway(String paymentGateway) {
            this.paymentGateway = paymentGateway;
            return this;
        }

        public PaymentTokenBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public PaymentTokenBuilder setFingerprint(String fingerprint) {
            this.fingerprint = fingerprint;
            return this;
        }

        /**
         * Creates a new immutable request each call. Later setter calls on the same builder affect
         * only requests built afterwards.
         */
        public PaymentTokenRequest build() {
            return new PaymentTokenRequest(paymentGateway, token, fingerprint);
        }
    }
}
