/*
 * Gson target for the addPromotionCode reply, adding code, amount and currency fields to the
 * success and error fields of BaseResponse.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.google.gson.annotations.SerializedName;

/**
 * The promotion code added to the account: its code, amount and currency.
 */
public class AddPromotionCodeResponse extends BaseResponse {

    @SerializedName("code")
    private String code;

    /**
     * Kept as text, not a number, so any arithmetic needs a parse by the reader.
     */
    @SerializedName("amount")
    private String amount;

    @SerializedName("currency")
    private String currency;

    @SerializedName("currency_code")
    private String currencyCode;

    public String getCode() {
        return code;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
