/*
 * Caches the signed-in user's profile details, bookmarks, promotion, cards, default card id and
 * trip history in memory. While the session is authorised, refreshUserData requests each part that
 * is still null, and the matching callbacks store what comes back. reloadUserData clears
 * everything first, so all three requests run. The getters return the cached objects or null. A
 * failed load leaves its fields null, so the next refresh asks again. Network failures are
 * rebroadcast locally.
 */
package com.fensavio.app.model.bootstrap;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.fensavio.app.application.FensavioApplication;
import com.fensavio.app.model.api.CardsApiFetcher;
import com.fensavio.app.model.api.CardsRepository;
import com.fensavio.app.model.api.FeedbackDataPresenter;
import com.fensavio.app.model.api.TripHistoryFetcher;
import com.fensavio.app.model.data.domain.Bookmark;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.PromotionCode;
import com.fensavio.app.model.data.domain.TripDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserManager implements FeedbackDataPresenter.FeedbackDataListener,
        CardsRepository.CardsFetcher.CardsListener,
        TripHistoryFetcher.TripHistoryListener{

    /* Constants */
    private static final String TAG = UserManager.class.getSimpleName();

    /* Singleton Instance */
    private static UserManager instance = null;

    /* Dependencies */
    private SessionStore sessionStore = SessionStore.getInstance();

    /**
     * Its reply, onUserProfileLoaded, fills userDetails, bookmarks and promotion together.
     */
    private FeedbackDataPresenter userDetailsFetcher = new FeedbackDataPresenter();
    private CardsRepository.CardsFetcher cardsFetcher = new CardsApiFetcher();
    private TripHistoryFetcher tripHistoryFetcher = new TripHistoryFetcher();

    /* Cached Data */
    private SparseArray<String> userDetails;
    private List<Bookmark> bookmarks;
    private PromotionCode promotion;

    private List<CardDetails> cards;
    private String defaultCardId;

    private List<TripDetails> journeyHistory;

    private UserManager() {}

    public static UserManager getInstance() {
        if (instance == null) {
            Log.i(TAG, "Initialising User Manager");
            instance = new UserManager();
        }

        return instance;
    }

    /* Data Fetching */

    public void refreshUserData() {
        // Nothing is fetched for an unauthorised session, and the cache stays as it is.
        if (!sessionStore.isAuthorised()) {
            Log.e(TAG, "User is not authorised.");
        } else {
            // Each part is checked and fetched on its own, so a refresh after a partial failure
            // asks only for what is missing.
            if (userDetails == null) {
                userDetailsFetcher.loadUserProfile(this);
            } else {
                Log.w(TAG, "User Details Cached");
            }

            if (cards == null) {
                cardsFetcher.fetchCards(this);
            } else {
                Log.w(TAG, "User Cards Cached");
            }

            if (journeyHistory == null) {
                tripHistoryFetcher.fetchTripHistory(this);
            } else {
                Log.w(TAG, "Journey History Cached");
            }
        }
    }

    /* Caching */

    public void clearCache() {
        userDetails = null;
        bookmarks = null;
        promotion = null;

        cards = null;
        defaultCardId = null;

        journeyHistory = null;
    }

    /**
     * True only when all six cached fields are null. SessionManager.logout uses it to skip
     * clearing an empty cache.
     */
    public boolean isCacheEmpty() {
        return userDetails == null && bookmarks == null && promotion == null
                && cards == null && defaultCardId == null
                && journeyHistory == null;
    }

    public void reloadUserData() {
        clearCache();
        refreshUserData();
    }

    /* Listeners */

    @Override
    public void onUserProfileLoaded(SparseArray<String> userDetails, List<Bookmark> bookmarks, PromotionCode promotion) {
        this.userDetails = userDetails;
        this.bookmarks = bookmarks;
        this.promotion = promotion;
    }

    @Override
    public void onError(String errorCode, String message) {}

    @Override
    public void onCardsLoaded(List<CardDetails> cards, String defaultCardId) {
        this.cards = cards;
        this.defaultCardId = defaultCardId;

        // The default card id is also persisted through SessionStore, so it outlives the in-memory
        // cache.
        sessionStore.setDefaultCard(defaultCardId);
    }

    @Override
    public void onCardsFailed(String errorCode, String message) {
    }

    @Override
    public void onTripHistoryLoaded(List<TripDetails> trips) {
        this.journeyHistory = trips;
    }

    /* Getters & Setters */

    public SparseArray<String> getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(SparseArray<String> userDetails) {
        this.userDetails = userDetails;
    }

    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(List<Bookmark> bookmarks) {
        // Stores a copy of the given list, while the other setters keep the caller's object; a
        // null argument throws from the ArrayList constructor.
        this.bookmarks = new ArrayList<>(bookmarks);
    }

    public PromotionCode getPromotion() {
        return promotion;
    }

    public List<CardDetails> getCards() {
        return cards;
    }

    public void setCards(List<CardDetails> cards) {
        this.cards = cards;
    }

    public void setDefaultCardId(String defaultCardId) {
        this.defaultCardId = defaultCardId;
    }

    public List<TripDetails> getJourneyHistory() {
        return journeyHistory;
    }

    /* Utilities */

    public String getFullName() {
        // Joins entries 0 and 1 with a space; for example "first" and "last" give "first last". A
        // missing entry prints as "null", and the empty string is returned before any profile has
        // loaded.
        return (userDetails == null ? "" : String.format(Locale.getDefault(), "%s %s", userDetails.get(0), userDetails.get(1)));
    }

    public String getEmail() {
        // Like the other lookups below, returns "" when there is no profile and null when the
        // entry is absent from the SparseArray.
        return (userDetails == null ? "" : userDetails.get(2));
    }

    public String getPhoneNumber() {
        return (userDetails == null ? "" : userDetails.get(4));
    }

    public String getCountryCode() {
        return (userDetails == null ? "" : userDetails.get(6));
    }

    /**
     * Linear match on card id. Returns null if cards are not loaded, no default id is set, or no
     * card has that id.
     */
    public CardDetails getDefaultCard() {
        if (cards != null && !TextUtils.isEmpty(defaultCardId)) {
            for (CardDetails card : cards) {
                if (card.getId().equals(defaultCardId)) {
                    return card;
                }
            }
        }

        return null;
    }

    public boolean hasCard(CardDetails card) {
        // Membership is decided by CardDetails.equals through List.contains.
        return getCards() != null && getCards().contains(card);
    }

    public boolean isAuthorised() {
        return sessionStore.isAuthorised();
    }

    /* Error Broadcasts */

    @Override
    public void onTimeout() {
        // These broadcasts are asynchronous, unlike SessionManager's timeout, network and server
        // error broadcasts, which use sendBroadcastSync.
        LocalBroadcastManager.getInstance(FensavioApplication.getInstance().getApplicationContext())
                .sendBroadcast(new Intent("action::timeout::error"));
    }

    @Override
    public void onNetworkError() {
        LocalBroadcastManager.getInstance(FensavioApplication.getInstance().getApplicationContext())
                .sendBroadcast(new Intent("action::network::error"));
    }

    @Override
    public void onOtherError() {
        LocalBroadcastManager.getInstance(FensavioApplication.getInstance().getApplicationContext())
                .sendBroadcast(new Intent("action::server::error"));
    }

    @Override
    public void onUnauthorized() {
        // Sends its own "action::unauthorised" action, whereas SessionManager's onUnauthorized
        // sends no broadcast and only suspends polling.
        LocalBroadcastManager.getInstance(FensavioApplication.getInstance().getApplicationContext())
                .sendBroadcast(new Intent("action::unauthorised"));
    }

    @Override
    public void onForbidden() {
        LocalBroadcastManager.getInstance(FensavioApplication.getInstance().getApplicationContext())
                .sendBroadcast(new Intent("action::forbidden"));
    }
}
