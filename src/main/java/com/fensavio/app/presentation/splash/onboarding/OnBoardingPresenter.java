/*
 * Presenter for the onboarding fragment; its start and stop hooks do nothing.
 */
package com.fensavio.app.presentation.splash.onboarding;

import com.fensavio.app.presentation.common.BasePresenter;

public class OnBoardingPresenter extends BasePresenter<Object>
{

   @Override
   public void onStart() {
   }

   @Override
   public void onStop() {
   }
}
