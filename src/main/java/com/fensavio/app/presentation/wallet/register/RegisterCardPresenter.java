/*
 * Turns raw card fields into a Stripe card, tokenizes it with the configured publishable key, and
 * submits the token to the add-card service. A successful result is stored in UserManager and
 * SessionStore and then reported to the view. The presenter also keeps the selected card type,
 * checks card fields locally, and saves a tip through ProfileService. Every call to the view is
 * guarded by isViewAttached, so results that arrive after detaching still update the caches but
 * are not shown.
 */
package com.fensavio.app.presentation.wallet.register;

import android.util.Log;
import android.util.SparseArray;

import com.fensavio.app.model.analytics.MarketingTracker;
import com.fensavio.app.model.api.AddCardService;
import com.fensavio.app.model.api.CardTokenizer;
import com.fensavio.app.model.api.CardsRepository;
import com.fensavio.app.model.api.ProfileService;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.presentation.common.BasePresenter;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow: tokenizeCard hands the card to the tokenizer, onSuccess passes the token to addCard2,
 * and the result arrives in onCardsLoaded or onError2.
 */
public class RegisterCardPresenter extends BasePresenter<RegisterCardPresenterView> implements CardTokenizer.TokenResultCallback, AddCardService.AddCardCallback,
        CardsRepository.ProfileUpdateRequest.ProfileUpdateCallback {

    private static final String TAG = RegisterCardPresenter.class.getSimpleName();

    private final CardTokenizer cardTokenizer;

    private final AddCardService tokenSubmitter;

    /**
     * UserManager singleton that holds the card list, the default card id and the user details.
     */
    private final UserManager cardCache;

    private final ProfileService profileService;

    /**
     * Read once at construction, so the config's tokens and Stripe sections must already be
     * present.
     */
    private final String publishableKey;

    /**
     * Null until setSelectedCardType is first called.
     */
    private String selectedCardType;

    public RegisterCardPresenter(final SessionStore sessionStore) {
        this.sessionStore = sessionStore;
        cardCache = UserManager.getInstance();
        cardTokenizer = new CardTokenizer();
        tokenSubmitter = new AddCardService();
        profileService = new ProfileService();
        publishableKey = ConfigManager.getInstance().getConfig().getTokens().getStripe().getKey();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public void tokenizeCard(String number, String expMonth, String expYear, String cvc) {
        // There is no length check here, unlike validateCard. "05" becomes 5, while empty or
        // non-digit text makes parseInt throw NumberFormatException.
        Integer formattedMonth = Integer.parseInt(expMonth);
        Integer formattedYear = Integer.parseInt(expYear);
        Card card = new Card(number, formattedMonth, formattedYear, cvc);
        cardTokenizer.tokenize(publishableKey, card, this);
    }

    @Override
    public void onSuccess(final Token t) {
        // The token is forwarded unchanged, and the presenter itself receives the add-card result.
        tokenSubmitter.addCard2(t, this);
    }

    @Override
    public void onError(String error) {
        if (isViewAttached()) {
            // The code "stripe" marks tokenizer failures, so the view can tell them apart from the
            // service codes passed by onError2.
            getView().broadcastFailure("stripe", error);
        }
    }

    @Override
    public void onCardsLoaded(ArrayList<CardDetails> cards, String defaultCardId) {
        // Tracking and caching run before, and regardless of, the view check, so the stored cards
        // stay current even with no screen attached.
        MarketingTracker.trackAddCreditCard();
        // A null default id leaves the stored default card unchanged.
        persistDefaultCard(defaultCardId);
        cacheCards(cards);
        if (isViewAttached()) {
            getView().broadcastSuccess(cards, defaultCardId);
        }
    }

    @Override
    public void onError2(String code, String raw) {
        // For code "400" and text "bad", this logs "[400]: bad".
        Log.e(TAG, String.format("[%s]: %s", code, raw));
        if (isViewAttached()) {
            getView().broadcastFailure(code, raw);
        }
    }

    private void cacheCards(final List<CardDetails> cards) {
        if (cardCache != null) {
            cardCache.setCards(cards);
        }
    }

    private void persistDefaultCard(String defaultCard) {
        if (defaultCard != null) {
            // Writes the same id to both UserManager and SessionStore so the two stores agree.
            cardCache.setDefaultCardId(defaultCard);
            sessionStore.setDefaultCard(defaultCard);
        }
    }

    public String getSelectedCardType() {
        return selectedCardType;
    }

    public void setSelectedCardType(String selectedCardType) {
        // The type is stored first, so isSameCardType sees the new value even if no view is
        // attached to receive the broadcast.
        this.selectedCardType = selectedCardType;
        if (isViewAttached()) {
            getView().broadcastCardType(this.selectedCardType);
        }
    }

    @Override
    public void onTimeout() {
        if (isViewAttached()) {
            // Timeouts, network errors, unknown errors and other errors all take the same generic
            // error path.
            getView().showNoBookmarks();
        }
    }

    @Override
    public void onNetworkError() {
        if (isViewAttached()) {
            getView().showNoBookmarks();
        }
    }

    @Override
    public void onForbidden() {
        if (isViewAttached()) {
            // Forbidden replies use a separate view path from the other failures.
            getView().showNoHome();
        }
    }

    @Override
    public void onUnknownError() {
        if (isViewAttached()) {
            getView().showNoBookmarks();
        }
    }

    @Override
    public void onUnauthorized() {
        if (isViewAttached()) {
            // An unauthorized reply is reported through showLocationFetchError.
            getView().showLocationFetchError();
        }
    }

    /**
     * Saves the tip picked on the card page as the profile's default tip, as the wallet does.
     */
    public void submitTipPercentage(String tipPercentage) {
        // The presenter passes itself as the callback for the profile update's result.
        profileService.updateProfile(tipPercentage, this);
    }

    @Override
    public void onProfileUpdated(SparseArray<String> profileDetails) {
        // Only updates the cached user details; the view is not told.
        cardCache.setUserDetails(profileDetails);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // A failed profile update is only logged, with the same "[code]: message" format as
        // onError2; nothing is shown to the user.
        Log.e(TAG, String.format("[%s]: %s", errorCode, errorMessage));
    }

    @Override
    public void onOtherError() {
        if (isViewAttached()) {
            getView().showNoBookmarks();
        }
    }

    public boolean validateCard(String cardNumber, String cardExpirationMonth, String cardExpirationYear, String cardCvv) {
        // Month must have two digits and year four, otherwise 0 makes the expiry check fail
        Integer formattedMonth = cardExpirationMonth.length() == 2 ? Integer.parseInt(cardExpirationMonth) : 0;
        Integer formattedYear = cardExpirationYear.length() == 4 ? Integer.parseInt(cardExpirationYear) : 0;
        Card card = new Card(cardNumber, formattedMonth, formattedYear, cardCvv);
        // The && checks stop at the first failure, so a bad number skips the expiry and CVC
        // checks.
        return card.validateNumber() && card.validateExpiryDate() && card.validateCVC();
    }
}
