/*
 * Manages the wallet screen's card list, default-card change, card deletion and tip update between
 * the view and injected API clients. Each user action first shows the loading overlay, then starts
 * the matching client call with this presenter as the callback. When a view is attached, every
 * callback hides the overlay. On success it shows the returned cards, saves the default card id to
 * UserManager and SessionStore, and caches the list in UserManager. setSelectedCardId must run
 * before deleteCard, setDefaultCard or isSelectedCardDefault, since they act on that stored id.
 */
package com.fensavio.app.presentation.wallet;

import android.text.TextUtils;
import android.util.SparseArray;

import com.fensavio.app.model.api.CardsRepository.CardRemovalContract;
import com.fensavio.app.model.api.CardsRepository.CardsFetcher;
import com.fensavio.app.model.api.CardsRepository.DefaultCardContract;
import com.fensavio.app.model.api.CardsRepository.ProfileUpdateRequest;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.TipAmount;
import com.fensavio.app.presentation.common.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class UserWalletPresenter extends BasePresenter<UserWalletContract.View2> implements
        CardsFetcher.CardsListener, CardRemovalContract.CardRemovalCallback, DefaultCardContract.DefaultCardCallback,
        ProfileUpdateRequest.ProfileUpdateCallback {

    private final UserManager session;

    private String selectedCardId;

    private final CardRemovalContract deleteCardUseCase;

    private final CardsFetcher addCardUseCase;

    private final DefaultCardContract defaultCardUseCase;

    private final ProfileUpdateRequest cardTokenUseCase;

    public UserWalletPresenter(UserManager session, CardsFetcher addCardUseCase, CardRemovalContract deleteCardUseCase,
                               DefaultCardContract defaultCardUseCase, ProfileUpdateRequest cardTokenUseCase, SessionStore sessionStore) {
        this.session = session;
        this.addCardUseCase = addCardUseCase;
        this.deleteCardUseCase = deleteCardUseCase;
        this.defaultCardUseCase = defaultCardUseCase;
        this.cardTokenUseCase = cardTokenUseCase;
        this.sessionStore = sessionStore;
    }

    @Override
    public void onStart() {
        // A null cache means the cards were never loaded, so they are fetched. A cached empty list
        // is shown as it is, without fetching again.
        if (session.getCards() == null) {
            fetchCards();
        } else {
            if (isViewAttached()) {
                getView().showCards(session.getCards());
            }
        }
    }

    @Override
    public void onStop() {
        // do nothing
    }

    public void fetchCards() {
        if (isViewAttached()) {
            getView().showNoResults();
        }
        addCardUseCase.fetchCards(this);
    }

    public void setDefaultCard() {
        if (isViewAttached()) {
            getView().showNoResults();
        }
        // If setSelectedCardId was never called, null is sent as the card id.
        defaultCardUseCase.setDefaultCard(selectedCardId, this);
    }

    public void deleteCard() {
        if (isViewAttached()) {
            getView().showNoResults();
        }
        deleteCardUseCase.removeCard(selectedCardId, this);
    }

    public void submitCardToken(String tipAmount) {
        if (isViewAttached()) {
            getView().showNoResults();
        }
        cardTokenUseCase.updateProfile(tipAmount, this);
    }

    @Override
    public void onCardsLoaded(List<CardDetails> cardDetails, String defaultCardId) {
        // The default is saved before showCards, because CardListAdapter reads the default id from
        // SessionStore while binding rows.
        saveDefaultCard(defaultCardId);
        if (isViewAttached()) {
            getView().showCards(cardDetails);
            getView().showNoBookmarks();
        }
        pushCards(cardDetails);
    }

    @Override
    public void onCardsFailed(String errorDescription, String errorCode) {
        // On failure the view shows an empty list, and the session cache is left untouched.
        if (isViewAttached()) {
            getView().showNoBookmarks();
            getView().showCards(new ArrayList<>());
        }
    }

    @Override
    public void onCardsUpdated(ArrayList<CardDetails> cardAdded, String defaultCardId) {
        saveDefaultCard(defaultCardId);
        if (isViewAttached()) {
            getView().showCards(cardAdded);
            getView().showNoBookmarks();
        }
        pushCards(cardAdded);
    }

    @Override
    public void onCardRemovalFailed(String errorDescription, String errorCode) {
        if (isViewAttached()) {
            getView().showNoBookmarks();
            getView().showCardError(errorDescription);
        }
    }

    @Override
    public void onCardRemoved(ArrayList<CardDetails> cards, String defaultCardId) {
        saveDefaultCard(defaultCardId);
        if (isViewAttached()) {
            getView().showCards(cards);
            getView().showNoBookmarks();
        }
        pushCards(cards);
    }

    @Override
    public void onDefaultCardFailed(String errorDescription, String errorCode) {
        if (isViewAttached()) {
            getView().showNoBookmarks();
            // The empty reason makes the view show its generic card error.
            getView().showCardError("");
        }
    }

    @Override
    public void onProfileUpdated(SparseArray<String> errors) {
        if (isViewAttached()) {
            getView().showNoBookmarks();
        }
        // The SparseArray of errors is stored in the session as user details.
        pushErrors(errors);
    }

    @Override
    public void onError(String errorDescription, String errorCode) {
        if (isViewAttached()) {
            getView().showNoBookmarks();
        }
    }

    @Override
    public void onNetworkError() {
        if (isViewAttached()) {
            getView().showNoBookmarks();
            getView().showGenericError();
        }
    }

    @Override
    public void onOtherError() {
        if (isViewAttached()) {
            getView().showNoBookmarks();
            getView().showGenericError();
        }
    }

    @Override
    public void onUnauthorized() {
        if (isViewAttached()) {
            getView().showNoBookmarks();
            getView().showLocationFetchError();
        }
    }

    @Override
    public void onTimeout() {
        if (isViewAttached()) {
            getView().showNoBookmarks();
            getView().showGenericError();
        }
    }

    @Override
    public void onForbidden() {
        if (isViewAttached()) {
            getView().showNoBookmarks();
            // The view's showSearching also hides the overlay, so nothing else is shown for this
            // case.
            getView().showSearching();
        }
    }

    public void setSelectedCardId(String id) {
        selectedCardId = id;
    }

    private void saveDefaultCard(String defaultCardId) {
        // A null id leaves the stored default unchanged.
        if (defaultCardId != null && session != null) {
            session.setDefaultCardId(defaultCardId);
            sessionStore.setDefaultCard(defaultCardId);
        }
    }

    public void pushCards(List<CardDetails> cardDetails) {
        if (session != null) {
            session.setCards(cardDetails);
        }
    }

    public boolean isSelectedCardDefault() {
        String defaultCardId = sessionStore.getDefaultCard();
        // For example, a stored "abc" with a selected "abc" gives true, while a stored "" gives
        // false whatever is selected.
        return !TextUtils.isEmpty(defaultCardId)
                && (defaultCardId != null && defaultCardId.equals(selectedCardId));
    }

    public void pushErrors(SparseArray<String> validationErrors) {
        if (session != null) {
            session.setUserDetails(validationErrors);
        }
    }

    public void showTipAmount(boolean showTippingWidget) {
        // The country code must be numeric, because Integer.valueOf throws on other text. With the
        // flag set and no code, the widget is shown with fromAmount(0). With the flag clear, the
        // widget is shown only when a code exists, and is otherwise hidden. getView is not checked
        // here, so the view must already be attached, as onConfirm does.
        String countryCode = session.getCountryCode();
        Integer countryAdr = !TextUtils.isEmpty(countryCode) ? Integer.valueOf(countryCode) : null;

        if (showTippingWidget) {
            getView().setTipPercentage2(TipAmount.fromAmount(countryAdr != null ? countryAdr : 0));
            getView().setTipWidgetVisible(true);
        } else if (countryAdr != null) {
            // show the user their current saved tip setting even if we won't show the tipping widget in this instance
            getView().setTipPercentage2(TipAmount.fromAmount(countryAdr));
            getView().setTipWidgetVisible(true);
        } else {
            getView().setTipWidgetVisible(false);
        }
    }
}
