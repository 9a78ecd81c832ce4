/*
 * Callbacks the wallet presenter uses to drive its screen: showing the card list, showing the
 * loading overlay (showNoResults) and hiding it (showNoBookmarks, showSearching), reporting
 * errors, and setting the tip selector's value and visibility. UserWalletActivity implements them.
 */
package com.fensavio.app.presentation.wallet;

import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.TipAmount;

import java.util.List;

public interface UserWalletContract {

    interface View2 {

        void showCards(List<CardDetails> cards);

        void showNoResults();

        void showNoBookmarks();

        void showSearching();

        void showCardError(String reason);

        void showGenericError();

        void showLocationFetchError();

        void refreshActions();

        void setTipPercentage2(TipAmount tipAmount);

        void setTipWidgetVisible(boolean visible);

    }
}
