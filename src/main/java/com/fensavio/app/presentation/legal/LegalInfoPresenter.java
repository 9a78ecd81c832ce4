/*
 * Builds the policy page URL from the default locale and the policy key set beforehand, and passes
 * it to the attached view.
 */
package com.fensavio.app.presentation.legal;

import com.fensavio.app.presentation.common.BasePresenter;

import java.util.Locale;

/**
 * Handles loading the correct policy for the current user's language.
 */
public class LegalInfoPresenter extends BasePresenter<LegalInfoContract.LegalInfoView> {

    private String policy;

    @Override
    public void onStart() {
        //NoOp
    }

    @Override
    public void onStop() {
        //NoOp
    }

    public void loadPolicyUrl() {
        String locale = Locale.getDefault().toString();
        if (isViewAttached()) {
            // For example, locale en_US and key privacy fill the path as /en_US/privacy.
            getView().showUrl(String.format("https://policies.example/%s/%s", locale, policy));
        }
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

}
