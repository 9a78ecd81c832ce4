/*
 * Callbacks that RegisterCardPresenter uses to report the card type, add-card success or failure,
 * and generic, forbidden and unauthorized errors.
 */
package com.fensavio.app.presentation.wallet.register;

import com.fensavio.app.model.data.domain.CardDetails;

import java.util.ArrayList;

public interface RegisterCardPresenterView {
    void broadcastCardType(String creditCard);

    void broadcastSuccess(ArrayList<CardDetails> cards, String defaultCardId);

    void broadcastFailure(String code, String error);

    void showNoBookmarks();

    void showNoHome();

    void showLocationFetchError();
}
