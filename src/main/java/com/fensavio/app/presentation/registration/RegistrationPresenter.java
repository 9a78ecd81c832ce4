/*
 * Keeps all registration data in one VehicleInfo and sends it through SignUpService in three
 * calls: email check, phone verification request and final sign-up. Cards are tokenised with
 * CardTokenizer using the Stripe publishable key from the client configuration. Service and
 * tokenizer callbacks reach the RegistrationView only while isViewAttached is true, so results
 * that arrive after detachment are dropped. The form values sit in VehicleInfo fields as follows:
 * the country code in colour, the mobile number in model, the verification code in make, the
 * payment token in category and the tip percentage in seats.
 */
package com.fensavio.app.presentation.registration;

import android.text.TextUtils;

import com.fensavio.app.model.analytics.MarketingTracker;
import com.fensavio.app.model.api.CardTokenizer;
import com.fensavio.app.model.api.SignUpService;
import com.fensavio.app.model.bootstrap.ConfigManager;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.bootstrap.VehicleInfo;
import com.fensavio.app.model.config.ClientConfiguration;
import com.fensavio.app.model.config.StripeConfig;
import com.fensavio.app.model.config.Tokens;
import com.fensavio.app.model.data.domain.dto.response.EmptyResponse;
import com.fensavio.app.model.data.domain.dto.response.SignUpResponse;
import com.fensavio.app.model.data.domain.dto.response.VerifyPhoneResponse;
import com.fensavio.app.presentation.common.BasePresenter;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.HashMap;

public class RegistrationPresenter extends BasePresenter<RegistrationView>
        implements CardTokenizer.TokenResultCallback, SignUpService.SignUpCallback {

    /**
     * Calls back into this presenter for email, phone and sign-up results.
     */
    private final SignUpService verificationService = new SignUpService();
    private final CardTokenizer tokenService;
    private VehicleInfo userDetails;
    /**
     * Stays null when the config, its tokens or its Stripe entry is missing, and is passed to the
     * tokenizer as it is.
     */
    private String publishableKey;
    private String cardType;

    public RegistrationPresenter(SessionStore sessionStore) {
        ClientConfiguration clientConfiguration = ConfigManager.getInstance().getConfig();
        if (clientConfiguration != null) {
            Tokens tokens = clientConfiguration.getTokens();
            if (tokens != null) {
                StripeConfig stripeConfig = tokens.getStripe();
                if (stripeConfig != null) {
                    this.publishableKey = stripeConfig.getKey();
                }
            }
        }
        this.sessionStore = sessionStore;
        // Starts empty; the activity may replace it with a restored one.
        this.userDetails = new VehicleInfo();
        this.tokenService = new CardTokenizer();
    }

    @Override
    public void onStart() {
        MarketingTracker.trackCreateAccountStart();
    }

    @Override
    public void onStop() {
    }


    public void verifyEmail(String email) {
        verificationService.verifyEmailAddress(email, this);
    }

    /**
     * Sends colour, model and make, which hold the country code, mobile number and verification
     * code. The activity calls it with make cleared after the form step, and with make set once a
     * code is entered.
     */
    public void submitUserDetails() {
        verificationService.requestPhoneVerification(
                userDetails.getColour(), userDetails.getModel(), userDetails.getMake(),
                this);
    }

    /**
     * Sends every stored field, including the payment token in category and the tip in seats. The
     * activity reaches this from showNoHome, after onSuccess has stored the token.
     */
    public void signUp() {
        verificationService.signUp2(
                userDetails.getName(), userDetails.getDescription(),
                userDetails.getCode(), userDetails.getImageUrl(),
                userDetails.getModel(), userDetails.getColour(),
                userDetails.getRegistration(), userDetails.isVerified(),
                userDetails.getCategory(), userDetails.getSeats(),
                this);
    }

    public VehicleInfo getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(VehicleInfo userDetails) {
        this.userDetails = userDetails;
    }

    /**
     * Absent keys set null. check_box_is_checked becomes true only for the text "true" in any
     * letter case; a missing value gives false. The tip text is parsed only when non-empty, so
     * "15" sets seats to 15, while non-numeric text throws NumberFormatException.
     */
    public void populateUserDetails(HashMap<String, String> validUserDetails) {
        userDetails.setName(validUserDetails.get("first_name"));
        userDetails.setDescription(validUserDetails.get("last_name"));
        userDetails.setCode(validUserDetails.get("email_address"));
        userDetails.setColour(validUserDetails.get("country_code"));
        userDetails.setModel(validUserDetails.get("mobile_number"));
        userDetails.setImageUrl(validUserDetails.get("password"));
        userDetails.setRegistration(validUserDetails.get("user_locale"));
        userDetails.setVerified(Boolean.valueOf(validUserDetails.get("check_box_is_checked")));

        String codeDiscountPercentageText = validUserDetails.get("default_tip_percentage");
        if (!TextUtils.isEmpty(codeDiscountPercentageText)) {
            Integer codeDiscountPercentage = Integer.valueOf(codeDiscountPercentageText);
            userDetails.setSeats(codeDiscountPercentage);
        }
    }

    public void setDefaultTipPercentage(Integer codeDiscountAmount) {
        userDetails.setSeats(codeDiscountAmount);
    }

    /**
     * null clears the code, so the next submitUserDetails carries none.
     */
    public void setVerificationCode(String verificationCode) {
        userDetails.setMake(verificationCode);
    }

    /**
     * Stored in category, which signUp sends.
     */
    public void setPaymentToken(String paymentToken) {
        userDetails.setCategory(paymentToken);
    }

    @Override
    public void onEmailVerified(EmptyResponse emptyResponse) {
        if (isViewAttached()) {
            getView().showEmailVerified(emptyResponse);
        }
    }

    @Override
    public void onEmailError(String errorNumber, String errorMessage) {
        if (isViewAttached()) {
            getView().showEmailNotVerified(errorNumber, errorMessage);
        }
    }

    @Override
    public void onSignedUp(SignUpResponse signUpResponse) {
        // Tracked before the session and view checks, so it counts even with no view attached.
        MarketingTracker.trackCreateAccountCompleted();

        // Invite-only sessions are not authorised or given the token here, but the view hears of
        // the success either way.
        if (!sessionStore.isInviteOnly()) {
            sessionStore.setAuthorised(true);
            sessionStore.setSessionToken(signUpResponse.getToken());
            sessionStore.setEmailAddress(signUpResponse.getEmail());
            sessionStore.setJoined(signUpResponse.getJoined());
        }

        if (isViewAttached()) {
            getView().showSignUpSuccess(signUpResponse, userDetails);
        }
    }

    @Override
    public void onSignUpError(String errorNumber, String errorMessage) {
        if (isViewAttached()) {
            getView().showSnackbarError(errorNumber, errorMessage);
        }
    }

    @Override
    public void onPhoneVerified(VerifyPhoneResponse verifyPhoneResponse) {
        if (isViewAttached()) {
            getView().showPhoneVerified(verifyPhoneResponse);
        }
    }

    @Override
    public void onPhoneError(String errorNumber, String errorMessage) {
        if (isViewAttached()) {
            getView().showPhoneNotVerified(errorNumber, errorMessage);
        }
    }

    /**
     * The mobile number is held in model, set from mobile_number.
     */
    public String getMobileNumber() {
        return userDetails.getModel();
    }

    /**
     * Unlike isCardValid, this parses with no length checks, so a non-numeric month or year throws
     * NumberFormatException before any request is made.
     */
    public void tokenizeCard(String cardNumber, String expMonth, String expYear, String cvc) {
        Integer month = Integer.parseInt(expMonth);
        Integer year = Integer.parseInt(expYear);
        Card card = new Card(cardNumber, month, year, cvc);
        tokenService.tokenize(publishableKey, card, this);
    }

    @Override
    public void onSuccess(Token token) {
        // The token id is stored before the view is told, so the sign-up that showNoHome triggers
        // carries it.
        setPaymentToken(token.getId());
        if (isViewAttached()) {
            getView().showNoHome();
        }
    }

    @Override
    public void onError(String errorMessage) {
        if (isViewAttached()) {
            // Stripe errors are reported with the fixed code "stripe".
            getView().showCardFailure("stripe", errorMessage);
        }
    }

    @Override
    public void onTimeout() {
        if (isViewAttached()) {
            getView().showNoWork();
        }
    }

    @Override
    public void onNetworkError() {
        if (isViewAttached()) {
            getView().showNoWork();
        }
    }

    @Override
    public void onForbidden() {
        if (isViewAttached()) {
            // A forbidden result goes to the view's onChangeCardClicked.
            getView().onChangeCardClicked();
        }
    }

    @Override
    public void onUnknownError() {
        if (isViewAttached()) {
            getView().showNoWork();
        }
    }

    @Override
    public void onUnauthorized() {
        if (isViewAttached()) {
            // An unauthorised result goes to the view's showLocationFetchError.
            getView().showLocationFetchError();
        }
    }

    /**
     * A month that is not exactly two characters, or a year that is not exactly four, stays 0, and
     * the Stripe expiry check rejects 0. So "5" fails while "05" becomes 5, and a year of "25"
     * fails. Non-numeric text of the right length throws NumberFormatException. The number, expiry
     * and CVC checks must all pass.
     */
    public boolean isCardValid(String cardNumber, String expMonth, String expYear, String cvc) {
        Card card;
        Integer month = 0;
        Integer year = 0;

        if (expMonth.length() == 2) {
            month = Integer.parseInt(expMonth);
        }

        if (expYear.length() == 4) {
            year = Integer.parseInt(expYear);
        }

        card = new Card(cardNumber, month, year, cvc);

        return card.validateNumber() && card.validateExpiryDate() && card.validateCVC();

    }

    public String getCardType() {
        return cardType;
    }

    /**
     * Stores the type and echoes it to the view, which broadcasts it to the pages.
     */
    public void setCardType(String cardType) {
        this.cardType = cardType;

        if (isViewAttached()) {
            getView().showCardType(cardType);
        }
    }

}
