/*
 * Checks CurrencyFormat's text for signed, whole and code-suffixed amounts under a fixed UK
 * locale. The locale is saved before each test and restored after it, because the formatter
 * follows the JVM default locale and the last test switches it to Germany.
 */
package com.fensavio.app.format;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

public class CurrencyFormatTest {

    private Locale defaultLocale;

    @Before
    public void setUp() {
        defaultLocale = Locale.getDefault();
        // UK gives a point as the decimal separator for every test unless the test changes it.
        Locale.setDefault(Locale.UK);
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void formatsAmountsWithTheSignBeforeTheCurrency() {
        assertEquals("£12.50", CurrencyFormat.formatAmount("£", 12.5));
        // The minus sign comes before the currency symbol: -3.5 with "$" is "-$3.50".
        assertEquals("-$3.50", CurrencyFormat.formatAmount("$", -3.5));
        // A null symbol or a null amount yields an empty string rather than an exception.
        assertEquals("", CurrencyFormat.formatAmount(null, 3.0));
        assertEquals("", CurrencyFormat.formatAmount("$", null));
    }

    @Test
    public void roundsWholeAmountsHalfUp() {
        // Half-up rounding acts on the magnitude, so 2.5 becomes 3 and -2.5 becomes -3.
        assertEquals("$3", CurrencyFormat.formatWholeAmount("$", 2.5));
        assertEquals("-$3", CurrencyFormat.formatWholeAmount("$", -2.5));
        assertEquals("", CurrencyFormat.formatWholeAmount(null, 2.5));
    }

    @Test
    public void addsTheCurrencyCodeUnlessItIsTheBaseCurrency() {
        assertEquals("$10.00 (USD)", CurrencyFormat.formatWithCurrency("$", 10.0, "USD"));
        // The code is appended in brackets except for "BASE", which prints the amount alone.
        assertEquals("$10.00", CurrencyFormat.formatWithCurrency("$", 10.0, "BASE"));
    }

    @Test
    public void followsTheDefaultLocaleDecimalSeparator() {
        // Changed inside the test; tearDown puts the saved locale back.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("€3,50", CurrencyFormat.formatAmount("€", 3.5));
    }
}
