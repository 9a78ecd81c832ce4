/*
 * Turns card details into a Stripe token using the given publishable key and relays the outcome to
 * a TokenResultCallback; tokenize simply delegates to createToken.
 */
package com.fensavio.app.model.api;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class CardTokenizer {

    public void tokenize(String publishableKey, Card card, final TokenResultCallback callback) {
        createToken(publishableKey, card, callback);
    }

    public void createToken(String publishableKey, Card card, final TokenResultCallback callback) {
        // A null card, or one that fails validateCard, makes the call return without contacting
        // Stripe and without invoking either callback method, so a caller waiting on a result gets
        // none.
        if (card != null && card.validateCard()) {
            Stripe stripe = new Stripe();
            stripe.createToken(card, publishableKey, new TokenCallback() {

                @Override
                public void onSuccess(Token token) {
                    callback.onSuccess(token);
                }

                @Override
                public void onError(Exception error) {
                    // Only the exception's message is forwarded, and getMessage may return null.
                    callback.onError(error.getMessage());
                }
            });
        }
    }

    public interface TokenResultCallback {
        void onError(String message);

        void onSuccess(Token token);
    }
}
