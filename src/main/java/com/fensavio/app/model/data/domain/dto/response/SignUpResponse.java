/*
 * Gson model for the sign-up reply: an account token, email, join value, API key, saved cards and
 * two channel strings, on top of the base response. Only four of these fields have getters, but
 * all seven take part in equals, hashCode and toString through two null-safe helpers.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.google.gson.annotations.SerializedName;
import com.fensavio.app.model.data.domain.CardDetails;

import java.util.List;

public class SignUpResponse extends BaseResponse {

    @SerializedName("token")
    private String token;

    @SerializedName("email")
    private String email;

    @SerializedName("joined")
    private String joined;

    @SerializedName("apiKey")
    private String apiKey;

    @SerializedName("cards")
    private List<CardDetails> cards;

    @SerializedName("serverChn")
    private String serverChannel;

    @SerializedName("chn")
    private String channel;

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getJoined() {
        return joined;
    }

    public List<CardDetails> getCards() {
        return cards;
    }

    @Override
    public boolean equals(Object o) {

        boolean result = false;
        if (this == o) {
            result = true;
        } else {
            if (o instanceof SignUpResponse && super.equals(o)) {
                SignUpResponse response = (SignUpResponse) o;
                // Fields are compared in declaration order, and the chain stops at the first
                // difference.
                result = same(token, response.token)
                         && same(email, response.email)
                         && same(joined, response.joined)
                         && same(apiKey, response.apiKey)
                         && same(cards, response.cards)
                         && same(serverChannel, response.serverChannel)
                         && same(channel, response.channel);
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31 before adding the next field's hash, so field order matters;
        // a null field adds 0 but still scales the earlier part.
        int result = super.hashCode();
        result = 31 * result + hash(token);
        result = 31 * result + hash(email);
        result = 31 * result + hash(joined);
        result = 31 * result + hash(apiKey);
        result = 31 * result + hash(cards);
        result = 31 * result + hash(serverChannel);
        result = 31 * result + hash(channel);
        return result;
    }

    private static boolean same(Object a, Object b) {
        // Two nulls match, so same(null, null) is true while same(null, "x") is false.
        return a == null ? b == null : a.equals(b);
    }

    private static int hash(Object o) {
        // Null hashes to 0, which keeps hashCode consistent with same treating two nulls as equal.
        return o == null ? 0 : o.hashCode();
    }

    @Override
    public String toString() {
        // Unlike the other responses here, this does not append the base toString.
        return "SignUpResponse{" +
               "token='" + token + '\'' +
               ", email='" + email + '\'' +
               ", joined='" + joined + '\'' +
               ", apiKey='" + apiKey + '\'' +
               ", cards=" + cards +
               ", serverChn='" + serverChannel + '\'' +
               ", channel='" + channel + '\'' +
               '}';
    }
}
