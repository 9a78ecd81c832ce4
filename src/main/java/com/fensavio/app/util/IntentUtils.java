/*
 * Builds ready-to-start intents for dialing, texting and sharing text; the dial and SMS builders
 * return null for a null or empty number, so callers must check the result before starting it.
 */
package com.fensavio.app.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public abstract class IntentUtils {
    public static Intent dialIntent(String mobilePhone) {
        Intent intent = null;
        if (!TextUtils.isEmpty(mobilePhone)) {
            // A number without a leading plus gets one, e.g. "123" becomes the URI "tel:+123"; a
            // number already starting with "+" is left unchanged.
            if (!mobilePhone.startsWith("+")) {
                mobilePhone = "+" + mobilePhone;
            }
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mobilePhone));
        }
        return intent;
    }

    public static Intent smsIntent(String mobilePhone) {
        Intent intent = null;
        if (!TextUtils.isEmpty(mobilePhone)) {
            if (!mobilePhone.startsWith("+")) {
                mobilePhone = "+" + mobilePhone;
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("sms:" + mobilePhone));
        }
        return intent;
    }

    /**
     * Wraps the plain-text send intent in a system chooser titled with name.
     */
    public static Intent shareIntent(String name, String body) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        return Intent.createChooser(sendIntent, name);
    }
}
