/*
 * Submits a promotion code through the repository, with itself as the result listener, and turns
 * each outcome into one view call. An outcome is dropped if no view is attached when it arrives.
 */
package com.fensavio.app.presentation.promo.add;

import com.fensavio.app.model.api.CardsRepository;
import com.fensavio.app.presentation.common.BasePresenter;

public class AddPromoCodePresenter extends BasePresenter<AddPromoCodeContract.AddPromoCodeView>
        implements CardsRepository.PromoCallback.PromoResultListener {

    private CardsRepository.PromoCallback repository;

    public AddPromoCodePresenter(CardsRepository.PromoCallback repository) {
        this.repository = repository;
    }

    @Override
    public void onStart() {
        //NoOp
    }

    @Override
    public void onStop() {
        //NoOp
    }

    public void submitPromo(String code) {
        repository.addPromotionCode(code, this);
    }

    @Override
    public void onPromoSuccess(String code, String brandId, String brandName, String groupId) {
        if (isViewAttached()) {
            getView().onPromoAdded(code);
        }
    }

    @Override
    public void onPromoFailure(String code, String message) {
        if (isViewAttached()) {
            getView().onPromoError(code);
        }
    }

    @Override
    public void onNetworkError() {
        if (isViewAttached()) {
            getView().showNoResults();
        }
    }

    @Override
    public void onOtherError() {
        if (isViewAttached()) {
            getView().showNoResults();
        }
    }

    @Override
    public void onForbidden() {
        // A forbidden response gets its own view call, unlike network, timeout and other errors,
        // which share showNoResults.
        if (isViewAttached()) {
            getView().showNoBookmarks();
        }
    }

    @Override
    public void onTimeout() {
        if (isViewAttached()) {
            getView().showNoResults();
        }
    }

    @Override
    public void onUnauthorized() {
        // A 401 ends the session through the screen's auto-logout dialog.
        if (isViewAttached()) {
            getView().showLocationFetchError();
        }
    }
}
