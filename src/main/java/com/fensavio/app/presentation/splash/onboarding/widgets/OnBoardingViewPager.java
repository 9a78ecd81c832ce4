/*
 * A ViewPager whose page-change scroll duration can be scaled. At construction it swaps
 * ViewPager's private scroller for a DurationScroller by reflection. If that fails, the default
 * scroller stays, scroller remains null and setScrollDurationFactor does nothing.
 */
package com.fensavio.app.presentation.splash.onboarding.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class OnBoardingViewPager extends ViewPager
{
   private DurationScroller scroller = null;

   public OnBoardingViewPager(Context context) {
      this(context, null);
   }

   public OnBoardingViewPager(Context context, AttributeSet attrs) {
      super(context, attrs);
      install();
   }

   private void install() {
      try {
         // Reuses ViewPager's own static interpolator so only the duration changes, not the easing
         // curve.
         Field scroll = ViewPager.class.getDeclaredField("mScroller");
         scroll.setAccessible(true);
         Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
         interpolator.setAccessible(true);

         scroller = new DurationScroller(getContext(), (Interpolator) interpolator.get(null));
         scroll.set(this, scroller);
      } catch(Exception e) {
         // installation failed
      }

   }

   public void setScrollDurationFactor(double multiplier) {
      if(scroller != null) {
         scroller.setDurationFactor(multiplier);
      }
   }

   private class DurationScroller extends Scroller
   {
      private double durationFactor = 1;

      public DurationScroller(Context context, Interpolator interpolator) {
         super(context, interpolator);
      }

      public void setDurationFactor(double factor) {
         this.durationFactor = factor;
      }

      @Override
      public void startScroll(int startX, int startY, int dx, int dy, int duration) {
         // Multiplies each requested duration by the factor: 200 ms with factor 5 becomes 1000 ms,
         // truncated to an int.
         super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
      }
   }
}
