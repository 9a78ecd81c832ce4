/*
 * Implements the card-removal contract: removeCard wraps the card id in a request, sendRemoveCard
 * posts it through the shared REST client, and an anonymous ResponseCallback maps each outcome
 * onto the CardRemovalCallback. A reply through onEmptyResponse hands back the remaining cards and
 * the default card. A reply through onResponse is reported as a removal failure with its error
 * number and message, and transport errors are sorted by HTTP status, message and kind.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.dto.request.CardIdRequest;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.CardsResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CardRemovalClient implements CardsRepository.CardRemovalContract {

  @Override
  public void removeCard(String ccId, final CardRemovalCallback callback) {

    final CardIdRequest cardRequest = new CardIdRequest.CardIdBuilder()
        .setCcId(ccId)
        .build();

    sendRemoveCard(cardRequest, callback);
  }

  private void sendRemoveCard(CardIdRequest cardRequest, final CardRemovalCallback callback) {
    ApiClient.getInstance().getRestTemplate().removeCard(cardRequest, new ResponseCallback() {
      @Override
      protected void onResponse(BaseResponse response, Response response2) {
        // onResponse is the failure path here; its body carries the error number and message.
        handleError((CardsResponse) response, response2);
      }

      @Override
      protected void onEmptyResponse(BaseResponse success, Response response) {
         handleSuccess((CardsResponse) success, response);
      }

      protected void handleSuccess(CardsResponse success, Response response) {
        // Only the raw response is null-checked; a null leaves the caller without any callback.
        if (response != null) {
          String defaultCard = success.getDefaultCard();
          ArrayList<CardDetails> cards = (ArrayList<CardDetails>) success.getCards();

          callback.onCardRemoved(cards, defaultCard);
        }
      }

      protected void handleError(CardsResponse success, Response response2) {
        callback.onCardRemovalFailed(success.getErrorNumber(), success.getErrorMessage());
      }

      @Override
      protected void onError(RetrofitError error) {
        Response response = error.getResponse();

        // Order matters: 401 and 403 win over everything, and a "timeout" message is tested before
        // the NETWORK kind. Anything left over goes to onOtherError rather than an unknown-error
        // method.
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
