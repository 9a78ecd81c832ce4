/*
 * Base for onboarding pages: a LinearLayout that animates itself on scroll and exposes the title,
 * subtitle and identifier that the fragment and adapter read.
 */
package com.fensavio.app.presentation.splash.onboarding.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class OnBoardingScreen extends LinearLayout
{
   public OnBoardingScreen(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   public abstract void onScroll(int selected, float offset);
   public abstract String getTitle();
   public abstract String getSubTitle();
   public abstract String getScreenIdentifier();
}
