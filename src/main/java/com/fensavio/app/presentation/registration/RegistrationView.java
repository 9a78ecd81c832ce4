/*
 * Callbacks through which RegistrationPresenter reports email and phone verification, sign-up,
 * card type and card token results, and their failures, to the screen. RegistrationActivity
 * implements it and turns most calls into local broadcasts or snackbars. showNoWork covers
 * tokenizer timeouts, network errors and unknown errors.
 */
package com.fensavio.app.presentation.registration;

import com.fensavio.app.model.bootstrap.VehicleInfo;
import com.fensavio.app.model.data.domain.dto.response.EmptyResponse;
import com.fensavio.app.model.data.domain.dto.response.SignUpResponse;
import com.fensavio.app.model.data.domain.dto.response.VerifyPhoneResponse;

interface RegistrationView {

    void showEmailVerified(EmptyResponse emptyResponse);

    void showPhoneVerified(VerifyPhoneResponse verifyPhoneResponse);

    void showSignUpSuccess(SignUpResponse signUpResponse, VehicleInfo vehicleInfo);

    void showCardType(String cardType);

    void showEmailNotVerified(String errorNumber, String errorMessage);

    void showSnackbarError(String errorNumber, String errorMessage);

    void showPhoneNotVerified(String errorNumber, String errorMessage);

    void showCardFailure(String errorCode, String errorMessage);

    void showNoHome();

    void showNoWork();

    void showLocationFetchError();

    void onChangeCardClicked();
}
