/*
 * Drives the registration flow against the backend (email verification, phone verification with a
 * code, and the final sign-up), all reporting to one SignUpCallback. Each public entry point
 * builds a request with its builder and passes it to the shared REST client with an anonymous
 * ResponseCallback. That callback sends an error payload to the step's error method and an
 * empty-response reply to its success method. Sign-up differs in that the request is first
 * serialized with Gson and extended with a flag under a key from ConfigManager before sending. The
 * two verification steps classify transport failures without looking at HTTP status, while sign-up
 * checks 401 and 403 first.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.data.domain.dto.request.EmailComingFromRequest;
import com.fensavio.app.model.data.domain.dto.request.PhoneNumberRequest;
import com.fensavio.app.model.data.domain.dto.request.RegistrationRequest;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.EmptyResponse;
import com.fensavio.app.model.data.domain.dto.response.SignUpResponse;
import com.fensavio.app.model.data.domain.dto.response.VerifyPhoneResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpService {

  public interface SignUpCallback {
    void onEmailVerified(EmptyResponse emptyResponse);

    void onEmailError(String errorNumber, String errorMessage);

    void onPhoneVerified(VerifyPhoneResponse verifyPhoneResponse);

    void onPhoneError(String errorNumber, String errorMessage);

    void onSignedUp(SignUpResponse signUpResponse);

    void onSignUpError(String errorNumber, String errorMessage);

    void onUnknownError();

    void onNetworkError();

    void onTimeout();

    void onUnauthorized();

    void onForbidden();
  }

  /**
   * The address is wrapped in a request and sent at once; the result arrives on onEmailVerified or
   * onEmailError.
   */
  public void verifyEmailAddress(String emailAddress, final SignUpCallback callback) {
    final EmailComingFromRequest emailComingFromRequest = new
        EmailComingFromRequest.EmailComingFromBuilder()
        .setEmailAddress(emailAddress)
        .build();

    verifyEmail2(emailComingFromRequest, callback);
  }

  /**
   * countryIsoCode, phoneNumber and code go into one request; the result arrives on
   * onPhoneVerified or onPhoneError.
   */
  public void requestPhoneVerification(final String countryIsoCode, final String phoneNumber,
                                      String code, final SignUpCallback callback) {
    final PhoneNumberRequest verifyPhoneRequest = new PhoneNumberRequest.PhoneNumberBuilder()
        .setCountryIsoCode(countryIsoCode)
        .setPhoneNumber(phoneNumber)
        .setCode(code)
        .build();

    verifyPhone2(verifyPhoneRequest, callback);
  }

  /**
   * fensavioRides is unboxed when it is passed to buildSignUpJson, so a null value throws
   * NullPointerException before any request is sent.
   */
  public void signUp2(String firstName, String lastName, String email, String password,
                     String mobile, String countryIsoCode, String locale, Boolean fensavioRides,
                     String promoCode, Integer defaultTipPercentage, final SignUpCallback callback) {
    // Terms acceptance is always sent as 1, and promoCode travels in the token field.
    final RegistrationRequest registrationRequest = new
        RegistrationRequest.RegistrationBuilder()
            .setFirstName(firstName)
            .setLastName(lastName)
            .setEmail(email)
            .setPassword(password)
            .setCountryIsoCode(countryIsoCode)
            .setMobile(mobile)
            .setTermsCond(1)
            .setUserLocale(locale)
            .setToken(promoCode)
            .setDefaultTipPercentage(defaultTipPercentage)
            .build();

    // A null result means serialization or adding the flag threw; in that case nothing is sent and
    // no callback is invoked.
    JsonObject requestJson = buildSignUpJson(registrationRequest, fensavioRides);

    if (requestJson != null) sendSignUp(requestJson, callback);
  }

  public void verifyEmail2(EmailComingFromRequest request,
                          final SignUpCallback callback) {
    ApiClient.getInstance().getRestTemplate().verifyEmail(request,
        new ResponseCallback() {
          @Override
          protected void onResponse(BaseResponse response, Response response2) {
            handleError((EmptyResponse) response, response2);
          }

          @Override
          protected void onEmptyResponse(BaseResponse success, Response response) {
            handleSuccess((EmptyResponse) success, response);
          }

          protected void handleSuccess(EmptyResponse success, Response response) {
            // The empty-response reply itself is handed to the caller.
            callback.onEmailVerified(success);
          }

          protected void handleError(EmptyResponse success, Response response) {
            callback.onEmailError(success.getErrorNumber(), success.getErrorMessage());
          }

          @Override
          protected void onError(RetrofitError error) {
            // HTTP status is not examined here, so a 401 or 403 reply ends in onUnknownError
            // unless its message is "timeout" or its kind is NETWORK.
            if (TextUtils.equals(error.getMessage(), "timeout")) {
              callback.onTimeout();
            } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
              callback.onNetworkError();
            } else {
              callback.onUnknownError();
            }
          }
        });
  }

  public void verifyPhone2(PhoneNumberRequest request,
                           final SignUpCallback callback) {
    ApiClient.getInstance().getRestTemplate().verifyPhone(request,
        new ResponseCallback() {
          @Override
          protected void onResponse(BaseResponse response, Response response2) {
            handleError((VerifyPhoneResponse) response, response2);
          }

          @Override
          protected void onEmptyResponse(BaseResponse success, Response response) {
            handleSuccess((VerifyPhoneResponse) success, response);
          }

          protected void handleSuccess(VerifyPhoneResponse success, Response response) {
            callback.onPhoneVerified(success);
          }

          protected void handleError(VerifyPhoneResponse success, Response response) {
            callback.onPhoneError(success.getErrorNumber(), success.getErrorMessage());
          }

          @Override
          protected void onError(RetrofitError error) {
            // Same three-way classification as email verification, again without separate 401 or
            // 403 handling.
            if (TextUtils.equals(error.getMessage(), "timeout")) {
              callback.onTimeout();
            } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
              callback.onNetworkError();
            } else {
              callback.onUnknownError();
            }
          }
        });
  }

  private void sendSignUp(JsonObject request, final SignUpCallback callback) {
    ApiClient.getInstance().getRestTemplate().signUp(request, new ResponseCallback() {

      @Override
      protected void onResponse(BaseResponse response, Response response2) {
        handleError((SignUpResponse) response, response2);
      }

      @Override
      protected void onEmptyResponse(BaseResponse success, Response response) {
        handleSuccess((SignUpResponse) success, response);
      }

      protected void handleSuccess(SignUpResponse success, Response response) {
        // The full sign-up response goes to the caller.
        callback.onSignedUp(success);
      }

      protected void handleError(SignUpResponse success, Response response) {
        callback.onSignUpError(success.getErrorNumber(), success.getErrorMessage());
      }

      @Override
      protected void onError(RetrofitError error) {
        Response response = error.getResponse();

        // Of the three steps, only sign-up checks 401 and 403 before the timeout and network
        // tests.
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

  /**
   * Converts the request to a JsonObject by writing it to a JSON string with Gson and parsing it
   * back. It then adds fensavioRides as a boolean property named by ConfigManager's default
   * product id. The round trip lets a property that RegistrationRequest does not declare be added
   * to the body. Any exception is caught and turns into a null return, which signUp2 treats as "do
   * not send".
   */
  private JsonObject buildSignUpJson(RegistrationRequest registrationRequest, boolean fensavioRides) {
    ConfigManager configManager = ConfigManager.getInstance();
    JsonObject jsonObject = null;

    try {
      JsonParser parser = new JsonParser();
      Gson gson = new Gson();

      String params = gson.toJson(registrationRequest, RegistrationRequest.class);
      jsonObject = parser.parse(params).getAsJsonObject();
      // the flag is sent under a key taken from the configuration
      jsonObject.addProperty(configManager.getDefaultProductId(), fensavioRides);
    } catch (Exception e) {
      // Discards any partly built object, so callers see only complete JSON or null.
      jsonObject = null;
    }
    return jsonObject;
  }
}
