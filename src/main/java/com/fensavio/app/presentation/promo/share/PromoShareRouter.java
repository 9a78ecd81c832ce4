/*
 * Builds one intent per sharing channel for a promotion code. All of them carry the same text from
 * getMessage, which fills the share_message_body string with the code, currency and amount. Only
 * the e-mail and generic share intents also carry share_message_title as a subject or title. The
 * caller starts the returned intent; nothing here checks that an app can handle it.
 */
package com.fensavio.app.presentation.promo.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.PromotionCode;
import com.fensavio.app.util.IntentUtils;
import com.fensavio.app.util.StringUtils;

import java.util.Locale;

/**
 * Builds the intents that share a promotion code by SMS, e-mail, Twitter or any other app. Each
 * carries the same message with the code and its value.
 */
public class PromoShareRouter {

    private final Context context;

    public PromoShareRouter(Context context) {
        this.context = context;
    }

    public Intent getSmsIntent(PromotionCode promotionCode) {
        // An empty smsto: address lets the messaging app ask for the recipient, and the body
        // travels in the sms_body extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", getMessage(promotionCode));
        return intent;
    }

    public Intent getEmailIntent(PromotionCode promotionCode) {
        // ACTION_SENDTO with an empty mailto: address limits the chooser to e-mail apps and leaves
        // the recipient blank.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_message_title));
        intent.putExtra(Intent.EXTRA_TEXT, getMessage(promotionCode));
        return intent;
    }

    public Intent getTwitterIntent(PromotionCode promotionCode) {
        // The text is URL-encoded so that spaces, ampersands or hash signs in the message cannot
        // break the query string.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="
                + StringUtils.urlEncode(getMessage(promotionCode))));
    }

    public Intent getOtherIntent(PromotionCode promotionCode) {
        return IntentUtils.shareIntent(context.getString(R.string.share_message_title),
                getMessage(promotionCode));
    }

    /**
     * The amount is shown with two decimals, as on the screen.
     */
    private String getMessage(PromotionCode promotionCode) {
        // The default locale also picks the decimal separator, so an amount of 12.5 prints as
        // "12.50" in the UK and "12,50" in Germany.
        return context.getString(R.string.share_message_body, promotionCode.getCode(),
                promotionCode.getCurrency(),
                String.format(Locale.getDefault(), "%.2f", promotionCode.getAmount()));
    }
}
