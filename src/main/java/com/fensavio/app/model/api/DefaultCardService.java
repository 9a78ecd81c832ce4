/*
 * Marks one saved credit card as the default and reports the updated card list. The String
 * overload wraps the card id in a CreditCardIdRequest and passes it to the request overload, which
 * sends it through the shared ApiClient rest template. The handlers forward either the cards with
 * the default card id or the server's error, and onError sorts transport failures into separate
 * DefaultCardCallback methods.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.dto.request.CreditCardIdRequest;
import com.fensavio.app.model.data.domain.dto.response.CardsResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DefaultCardService implements CardsRepository.DefaultCardContract {

    @Override
    public void setDefaultCard(String cardId, final DefaultCardCallback callback) {
        CreditCardIdRequest request = new CreditCardIdRequest.CreditCardIdBuilder()
                .setCcId(cardId)
                .build();
        setDefaultCard(request, callback);
    }

    /**
     * Public overload that lets a caller send a prebuilt request; the String overload ends up here
     * as well.
     */
    public void setDefaultCard(CreditCardIdRequest request,
                               final DefaultCardCallback callback) {
        ApiClient.getInstance().getRestTemplate().setDefaultCard(request, new ResponseCallback<CardsResponse>() {

            @Override
            protected void onResponse(CardsResponse cardsResponse, Response retrofitResponse) {
                handleEmptyResponse(cardsResponse, retrofitResponse);
            }

            @Override
            protected void onEmptyResponse(CardsResponse cardsResponse, Response retrofitResponse) {
                handleResponse(cardsResponse, retrofitResponse);
            }

            protected void handleResponse(CardsResponse cardsResponse, Response retrofitResponse) {
                // The guard tests the raw HTTP response rather than the parsed body; when the
                // response is null no callback fires.
                if (retrofitResponse != null) {
                    // The cast needs getCards to return an ArrayList at runtime; any other List
                    // implementation throws ClassCastException here.
                    ArrayList<CardDetails> cardDetails = (ArrayList<CardDetails>) cardsResponse.getCards();
                    String defaultCardId = cardsResponse.getDefaultCard();
                    callback.onCardsUpdated(cardDetails, defaultCardId);
                }
            }

            protected void handleEmptyResponse(CardsResponse cardsResponse, Response retrofitResponse) {
                callback.onDefaultCardFailed(cardsResponse.getErrorNumber(), cardsResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError error) {
                // Order matters: 401 and 403 statuses are matched before the "timeout" message and
                // the NETWORK kind, and every unmatched case, including a 404 or 500 status, is
                // reported through onOtherError.
                Response response = error.getResponse();
                if (response != null && response.getStatus() == 401) {
                    callback.onUnauthorized();
                } else if (response != null && response.getStatus() == 403) {
                    callback.onForbidden();
                } else if (TextUtils.equals(error.getMessage(), "timeout")) {
                    callback.onTimeout();
                } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    callback.onNetworkError();
                } else {
                    callback.onOtherError();
                }
            }
        });
    }
}
