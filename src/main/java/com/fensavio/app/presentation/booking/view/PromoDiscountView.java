/*
 * Shows a promotion message in a TextView with the promotion code drawn in the green action color.
 * setPromotion formats the amount with CurrencyFormat and fills the caller's format string with
 * the code and that amount, then highlightText colors the first occurrence of the code.
 */
package com.fensavio.app.presentation.booking.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.format.CurrencyFormat;
import com.fensavio.app.model.data.domain.PromotionCode;

public class PromoDiscountView extends TextView {

    public PromoDiscountView(Context context) {
        super(context);
    }

    public PromoDiscountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PromoDiscountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPromotion(PromotionCode promotion, String discountText) {
        final String amount = CurrencyFormat.formatAmount(promotion.getCurrency(), promotion.getAmount());
        // discountText receives the code as its first argument and the amount as its second, e.g.
        // "Use %s for %s off" with code SAVE.
        highlightText(String.format(discountText, promotion.getCode(), amount), promotion.getCode(),
                      ContextCompat.getColor(getContext(), R.color.green_action));
    }

    private void highlightText(String text, String phrase, int color) {
        // BufferType.SPANNABLE is what lets getText be cast to Spannable; for the text above, the
        // span runs from index 4 to 8, so the text must contain the phrase.
        setText(text, BufferType.SPANNABLE);
        Spannable spannable = (Spannable) getText();
        int start = text.indexOf(phrase);
        spannable.setSpan(new ForegroundColorSpan(color), start, start + phrase.length(),
                          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
