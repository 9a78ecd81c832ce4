/*
 * Turns a numeric amount into display text by putting the currency sign before the absolute value,
 * formatted with the default locale. When the amount is negative, a minus sign goes before the
 * whole thing. formatAmount keeps two decimals and formatWholeAmount keeps none, and both pass the
 * work to formatWithPrefix. formatWithCurrency builds on formatAmount and adds the currency code
 * in brackets unless that code is "base".
 */
package com.fensavio.app.format;

import java.util.Locale;

public abstract class CurrencyFormat {

    /**
     * Format a given amount
     * @param currencySign currency code, usually in the form $ or DKK
     * @param amount amount to format
     * @return formatted amount with the given currency sign
     */
    public static String formatAmount(final String currencySign,
                                      final Double amount) {
        String currency = "";

        // A null sign or a null amount gives an empty string rather than an exception.
        if (currencySign != null && amount != null) {
            final double absoluteAmount = absoluteValue(amount);
            // For example "$" and -3.5 give an absolute value of 3.5, which becomes "$3.50" and
            // then "-$3.50".
            currency = formatWithPrefix("%.2f", currencySign, absoluteAmount, amount);
        }

        return currency;
    }

    public static String formatWholeAmount(String currencySign, double amount) {
        String currency = "";

        if (currencySign != null) {
            final double absoluteAmount = absoluteValue(amount);
            // %.0f rounds half up, so 2.5 with "$" becomes "$3".
            currency = formatWithPrefix("%.0f", currencySign, absoluteAmount, amount);
        }

        return currency;
    }

    private static double absoluteValue(Double amount) {
        return amount < 0 ? amount * -1 : amount;
    }

    private static String formatWithPrefix(String format,
                                           String currencySign,
                                           double absoluteAmount,
                                           double amount) {
        String currency;
        String currencyFormat = format;
        // The decimal separator follows the device locale, so 3.5 may print as "3,50".
        currency = currencySign + String.format(Locale.getDefault(), currencyFormat, absoluteAmount);
        currency = amount < 0 ? "-" + currency : currency;
        return currency;
    }

    public static String formatWithCurrency(String currencySign, Double amount, String currency) {
        String formattedCurrency;
        // currency must not be null, because equalsIgnoreCase is called on it; "BASE" in any
        // letter case also counts as base.
        if (currency.equalsIgnoreCase("base")) {
            formattedCurrency = formatAmount(currencySign, amount);
        } else {
            formattedCurrency = formatAmount(currencySign, amount) + " (" + currency + ")";
        }

        return formattedCurrency;
    }
}
