/*
 * Gson-mapped fare breakdown line with a name, a currency and a nullable amount. fromPromotionCode
 * builds one from a promotion, and FareComponentComparator sorts lines by amount.
 */
package com.fensavio.app.model.data.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One line of a trip's fare breakdown.
 */
public class FareComponent implements Serializable {

    @SerializedName("name")
    private String fareComponentName;

    @SerializedName("currency")
    private String currency;

    @SerializedName("amount")
    private Double amount;

    public FareComponent() {
    }

    /**
     * Used only by fromPromotionCode; Gson uses the public empty constructor.
     */
    private FareComponent(String fareComponentName, String currency, Double amount) {
        this.fareComponentName = fareComponentName;
        this.currency = currency;
        this.amount = amount;
    }

    /**
     * The promotion as a breakdown line: its amount is taken off the fare, so it is negative.
     */
    public static FareComponent fromPromotionCode(String name, PromotionCode promotionCode) {
        // Forces the sign negative whatever the promotion carries: 5.0 and -5.0 both become -5.0,
        // and a null amount stays null.
        Double amount = promotionCode.getAmount() != null ? -Math.abs(promotionCode.getAmount()) : null;
        return new FareComponent(name, promotionCode.getCurrency(), amount);
    }

    public String getFareComponentName() {
        return fareComponentName;
    }

    public String getCurrency() {
        return currency;
    }

    public Double getAmount() {
        return amount;
    }

    /**
     * Orders components by amount, a missing amount first.
     */
    public static class FareComponentComparator implements Comparator<FareComponent> {

        @Override
        public int compare(FareComponent lhs, FareComponent rhs) {
            // A null amount counts as negative infinity, so [3.5, null, -2.0] sorts to [null,
            // -2.0, 3.5], and two null amounts compare equal.
            double left = lhs.getAmount() != null ? lhs.getAmount() : Double.NEGATIVE_INFINITY;
            double right = rhs.getAmount() != null ? rhs.getAmount() : Double.NEGATIVE_INFINITY;
            return Double.compare(left, right);
        }
    }
}
