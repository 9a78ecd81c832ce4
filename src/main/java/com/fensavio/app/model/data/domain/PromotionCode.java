/*
 * Gson-mapped promotion: a code, a Double amount that is null when the JSON has none, and a
 * currency string. FareComponent.fromPromotionCode reads the amount and currency. The class is
 * Serializable so it can ride inside a Parcel.
 */
package com.fensavio.app.model.data.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A promotion code with the amount it is worth and the currency sign of that amount.
 */
public class PromotionCode implements Serializable {

    @SerializedName("code")
    private String code;

    @SerializedName("amount")
    private Double amount;

    @SerializedName("currency")
    private String currency;

    public String getCode() {
        return code;
    }

    public Double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return "PromotionCode{" +
               "code='" + code + '\'' +
               ", amount=" + amount +
               ", currency='" + currency + '\'' +
               '}';
    }
}
