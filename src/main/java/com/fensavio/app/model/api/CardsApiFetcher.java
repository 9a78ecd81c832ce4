/*
 * Loads the user's payment cards for the current session and reports them, with the default card,
 * to a CardsListener. The session token is read from ApiConstants.sessionToken when fetchCards
 * runs, so it must already be set by then. A body arriving in onResponse goes to onCardsFailed and
 * one arriving in onEmptyResponse goes to onCardsLoaded. Transport errors go through onError's
 * status and kind checks.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.CardsResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.ApiConstants;
import com.fensavio.app.network.callback.ResponseCallback;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CardsApiFetcher implements CardsRepository.CardsFetcher {

    public CardsApiFetcher() {
    }

    @Override
    public void fetchCards(final CardsRepository.CardsFetcher.CardsListener listener) {
        ApiClient.getInstance().getRestTemplate().getCards(ApiConstants.sessionToken, new ResponseCallback() {
            @Override
            protected void onResponse(BaseResponse e, Response response) {
                handleError((CardsResponse) e, response);
            }

            @Override
            protected void onEmptyResponse(BaseResponse e, Response response) {
                handleSuccess((CardsResponse) e, response);
            }

            protected void handleSuccess(CardsResponse cardsResponse, Response response) {
                // The body, not the Response, is checked here; when it is null the listener hears
                // nothing, and the cards and default card are passed on as returned, with no null
                // fallback.
                if (cardsResponse != null) {
                    List<CardDetails> cards = cardsResponse.getCards();
                    String default_card = cardsResponse.getDefaultCard();
                    listener.onCardsLoaded(cards, default_card);
                }
            }

            protected void handleError(CardsResponse cardResponse, Response response) {
                listener.onCardsFailed(cardResponse.getErrorNumber(),
                        cardResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError e) {
                Response response = e.getResponse();
                // Status 401 and 403 are tested before the message and kind, so an HTTP rejection
                // with one of those codes is never reported as a timeout or network error.
                if (response != null && response.getStatus() == 401) {
                    listener.onUnauthorized();
                } else if (response != null && response.getStatus() == 403) {
                    listener.onForbidden();
                } else if (TextUtils.equals(e.getMessage(), "timeout")) {
                    listener.onTimeout();
                } else if (e.getKind() == RetrofitError.Kind.NETWORK) {
                    listener.onNetworkError();
                } else {
                    listener.onOtherError();
                }
            }
        });
    }

}
