/*
 * Connects the reset screen to PasswordResetService: requestReset forwards the address, and the
 * service's callbacks become view calls, each skipped when no view is attached. Success shows
 * confirmation and a coded error goes to showError. Timeout, network and unknown failures share
 * showGenericError, forbidden calls hideLoading and unauthorized calls showLocationFetchError.
 */
package com.fensavio.app.presentation.authentication.reset;

import com.fensavio.app.model.api.PasswordResetService;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.validation.EmailValidator;

public class PasswordResetPresenter extends BasePresenter<PasswordResetView>
        implements PasswordResetService.PasswordResetCallback {

    /**
     * Built with this presenter as its callback, and requestReset passes this again with each
     * request.
     */
    private final PasswordResetService resetModel = new PasswordResetService(this);

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    public void requestReset(String emailAddress){
        resetModel.requestPasswordReset(emailAddress, this);
    }

    @Override public void onSuccess() {
        if (getView() != null) {
           getView().showConfirmation();
        }
    }

    @Override public void onError(String code, String message) {
        if (getView() != null) {
            getView().showError(code, message);
        }
    }

    /**
     * A new EmailValidator is made for each check, and the text watcher calls this on every
     * non-empty edit.
     */
    public boolean isValidEmail(String email) {
        EmailValidator emailValidator = new EmailValidator(email);
        return emailValidator.validate();
    }

    @Override
    public void onTimeout() {
        if (isViewAttached()) {
            getView().showGenericError();
        }
    }

    @Override
    public void onNetworkError() {
        if (isViewAttached()) {
            getView().showGenericError();
        }
    }

    @Override
    public void onForbidden() {
        if (isViewAttached()) {
            getView().hideLoading();
        }
    }

    @Override
    public void onUnknownError() {
        if (isViewAttached()) {
            getView().showGenericError();
        }
    }

    @Override
    public void onUnauthorized() {
        if (isViewAttached()) {
            getView().showLocationFetchError();
        }
    }
}
