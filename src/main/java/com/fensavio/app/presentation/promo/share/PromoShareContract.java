/*
 * Declares the calls a promo share presenter makes on its screen: showing the code and amounts,
 * copying the code, sharing through each channel, and reporting that there is no promotion.
 */
package com.fensavio.app.presentation.promo.share;

import com.fensavio.app.model.data.domain.PromotionCode;

public interface PromoShareContract {
    interface View2 {
        void copyToClipboard(String code);

        void showPromoDetails(String code, String amount, String fullAmountAndCurrency);

        void shareBySms(PromotionCode promotionCode);

        void shareByEmail(PromotionCode promotionCode);

        void shareViaTwitter(PromotionCode promotionCode);

        void shareOther(PromotionCode promotionCode);

        void shareLink(PromotionCode promotionCode, String contentUrl, String imageUrl);

        void showNoResults();

    }
}
