/*
 * Holds the promotion and locale given by the activity and turns share requests into calls on the
 * attached View2. onStart formats the amount for display, and every send method and shareLink does
 * nothing when no view is attached. shareLink also builds the image and content URLs for a link
 * share.
 */
package com.fensavio.app.presentation.promo.share;

import com.fensavio.app.model.data.domain.PromotionCode;
import com.fensavio.app.presentation.common.BasePresenter;

import java.util.Locale;
import java.util.Random;

/**
 * Formats the current promotion for display and routes each share action to the view. A null
 * promotion is handled only in onStart.
 */
public class SharePromoCodePresenter extends BasePresenter<PromoShareContract.View2> {

    private PromotionCode promotionCode;
    private Locale locale;

    public SharePromoCodePresenter(PromotionCode promotionCode, Locale locale) {
        this.promotionCode = promotionCode;
        this.locale = locale;
    }

    @Override
    public void onStart() {
        if (promotionCode != null && isViewAttached()) {
            // Two decimals in the given locale, so an amount of 5.0 gives "5.00" for Locale.US and
            // "5,00" for Locale.GERMANY; the currency is prefixed with no space, so "$" gives
            // "$5.00".
            String amount = String.format(locale, "%.2f", promotionCode.getAmount());
            String fullAmountAndCurrency = promotionCode.getCurrency() + amount;
            getView().showPromoDetails(promotionCode.getCode(), amount, fullAmountAndCurrency);
        } else if (isViewAttached()) {
            getView().showNoResults();
        }
    }

    @Override
    public void onStop() {
    }

    public void sendCopyToClipboard() {
        if (isViewAttached()) {
            getView().copyToClipboard(promotionCode.getCode());
        }
    }

    public void sendShareBySms() {
        if (isViewAttached()) {
            getView().shareBySms(promotionCode);
        }
    }

    public void sendShareByEmail() {
        if (isViewAttached()) {
            getView().shareByEmail(promotionCode);
        }
    }

    public void shareLink() {
        if (isViewAttached()) {
            String shareImageUrl =
                    "http://cdn.rideshare.example/media/promo_share.png";
            // Appends "?=" and a random number to the image URL, e.g.
            // ".../promo_share.png?=4821937", so each share passes a different image URL string.
            String randomNum = String.format(Locale.getDefault(), "%s?=%d", shareImageUrl,
                    randomInRange(100000, 9999999));
            getView().shareLink(promotionCode, "http://www.rideshare.example", randomNum);
        }
    }

    public void sendShareTwitter() {
        if (isViewAttached()) {
            getView().shareViaTwitter(promotionCode);
        }
    }

    public void sendShareOther() {
        if (isViewAttached()) {
            getView().shareOther(promotionCode);
        }
    }

    private int randomInRange(int min, int max) {
        // nextInt(n) returns 0 to n-1; with min 100000 and max 9999999, n is 9900000, so results
        // run from 100000 to 9999999 inclusive. A new Random is made on each call.
        return new Random().nextInt((max - min) + 1) + min;
    }
}
