/*
 * Turns a card token into an add-card request, sends it through the shared REST client and reports
 * the outcome on an AddCardCallback. addCard2 builds the request, and sendAddCard registers an
 * anonymous ResponseCallback whose hooks split the reply three ways. A body arriving through
 * onResponse becomes onError2, an empty-response reply yields the refreshed card list and default
 * card, and a transport failure is sorted by HTTP status, message and kind into one of the
 * remaining callback methods.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.dto.request.PaymentTokenRequest;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.CardsResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;
import com.stripe.android.model.Token;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddCardService {

  public interface AddCardCallback {
    void onCardsLoaded(ArrayList<CardDetails> cards, String defaultText);

    void onError2(String errorNumber, String errorMessage);

    void onUnknownError();

    void onNetworkError();

    void onTimeout();

    void onUnauthorized();

    void onForbidden();
  }

  public void addCard2(Token token, final AddCardCallback callback) {
    // A token without card data sends a null fingerprint instead of failing.
    final String fingerprint = (token.getCard() != null) ? token.getCard().getFingerprint() : null;
    // The gateway is always the fixed value "1"; only the token id and fingerprint vary per call.
    final PaymentTokenRequest cardsRequest = new PaymentTokenRequest.PaymentTokenBuilder()
        .setToken(token.getId())
        .setPaymentGateway("1")
        .setFingerprint(fingerprint)
        .build();

    sendAddCard(cardsRequest, callback);
  }

  private void sendAddCard(PaymentTokenRequest cardsRequest, final AddCardCallback callback) {
    ApiClient.getInstance().getRestTemplate().addCard(cardsRequest, new ResponseCallback() {
      @Override
      protected void onResponse(BaseResponse response, Response response2) {
        // Payloads arriving here are treated as failures and passed to handleError.
        handleError((CardsResponse) response, response2);
      }

      @Override
      protected void onEmptyResponse(BaseResponse success, Response response) {
        handleSuccess((CardsResponse) success, response);
      }

      protected void handleSuccess(CardsResponse success, Response response) {
        // The check is on the raw HTTP response, not the parsed body; when it is null no callback
        // fires.
        if (response != null) {
          String defaultCard = success.getDefaultCard();
          ArrayList<CardDetails> cards = (ArrayList<CardDetails>) success.getCards();

          callback.onCardsLoaded(cards, defaultCard);
        }
      }

      protected void handleError(CardsResponse success, Response response) {
        callback.onError2(success.getErrorNumber(), success.getErrorMessage());
      }

      @Override
      protected void onError(RetrofitError error) {
        Response response = error.getResponse();

        // Status codes are checked first, so a 401 or 403 reply is reported as such even if its
        // message is "timeout". The message check then precedes the kind check, so an error whose
        // message is exactly "timeout" becomes onTimeout whatever its kind.
        if (response != null && response.getStatus() == 401) {
          callback.onUnauthorized();
        } else if (response != null && response.getStatus() == 403) {
          callback.onForbidden();
        } else if (TextUtils.equals(error.getMessage(), "timeout")) {
          callback.onTimeout();
        } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
          callback.onNetworkError();
        } else {
          callback.onUnknownError();
        }
      }
    });
  }
}
