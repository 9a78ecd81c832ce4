/*
 * Presenter for the splash screen that asks an attached view to show the splash on start, and
 * records through the session store that onboarding was shown.
 */
package com.fensavio.app.presentation.splash;

import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.presentation.common.BasePresenter;

public class SplashPresenter2 extends BasePresenter<SplashCallbacks.SplashNavigator>
{

   private boolean launched;

   public SplashPresenter2(final SessionStore mSessionStore) {
      this.sessionStore = mSessionStore;
   }

   @Override
   public void onStart() {
      if(isViewAttached() && !launched) {
         getView().showSplash();
      }
      // Resetting here means setLaunched(true) suppresses showSplash for the next onStart only.
      launched = false;
   }

   @Override
   public void onStop() {

   }

   public void markOnBoardingShown() {
      sessionStore.setOnBoardingShown(true);
   }

   public void setLaunched(boolean value) {
      this.launched = value;
   }
}
