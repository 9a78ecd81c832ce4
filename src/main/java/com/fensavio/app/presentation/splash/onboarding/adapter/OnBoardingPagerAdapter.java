/*
 * Turns the order string into pager pages. Each comma-separated identifier becomes one page, built
 * as screen A, B or C by comparing it with the three identifier string resources. Created screens
 * are kept in a list indexed by page position, which the fragment reads to update titles and to
 * forward scroll events. ScreenType supplies each screen's identifier, title and subtitle strings
 * and the two dimensions its overlay animation moves between.
 */
package com.fensavio.app.presentation.splash.onboarding.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fensavio.app.R;
import com.fensavio.app.presentation.splash.onboarding.widgets.OnBoardingScreen;
import com.fensavio.app.presentation.splash.onboarding.widgets.OnBoardingScreenA;
import com.fensavio.app.presentation.splash.onboarding.widgets.OnBoardingScreenB;
import com.fensavio.app.presentation.splash.onboarding.widgets.OnBoardingScreenC;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingPagerAdapter extends PagerAdapter
{

   private final String[] identifiers;
   private List<OnBoardingScreen> screens = new ArrayList<>();
   private Context context;

   public OnBoardingPagerAdapter(Context context, String screenOrder) {
      this.context = context;
      // Whitespace is removed before splitting, so "A, B" and "A,B" give the same identifiers and
      // the same page count.
      this.identifiers = screenOrder.replaceAll("\\s+","").split(",");
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position) {
      // An identifier that matches none of the three resources produces no view, and null is
      // returned. Created screens are stored at their position and cleared from screens in
      // destroyItem.
      OnBoardingScreen screen = null;
      if(identifiers != null && identifiers.length > 0) {
         if(identifiers[position].equals(context.getString(R.string.on_boarding_identifier_a))) {
            screen = new OnBoardingScreenA(context, position, ScreenType.SCREEN_A);
         } else if(identifiers[position].equals(context.getString(R.string.on_boarding_identifier_b))) {
            screen = new OnBoardingScreenB(context, position, ScreenType.SCREEN_B);
         } else if(identifiers[position].equals(context.getString(R.string.on_boarding_identifier_c))) {
            screen = new OnBoardingScreenC(context, position, ScreenType.SCREEN_C);
         }
      }
      // Pads with nulls so that set works when pages are created out of order. For example, if
      // position 2 is built first on an empty list, three nulls are added and then index 2 is
      // filled.
      while(screens.size() <= position) {
         screens.add(null);
      }
      screens.set(position, screen);
      if(screen != null) {
         container.addView(screen);
      }
      return screen;
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
      // Clears the slot only if it still holds this object, so a newer screen at the same position
      // is not lost.
      if(position < screens.size() && screens.get(position) == object) {
         screens.set(position, null);
      }
   }

   @Override
   public int getCount() {
      return identifiers.length;
   }

   @Override
   public boolean isViewFromObject(View view, Object object) {
      // Each screen is both the page key and its view, so an identity check is enough.
      return view == object;
   }

   /**
    * Returns the live list, including null slots for destroyed or unmatched pages.
    */
   public List<OnBoardingScreen> getScreens() {
      return screens;
   }

   public OnBoardingScreen getScreen(int position) {
      // Returns null for an empty list; otherwise it returns the slot, which may itself be null.
      return screens != null && !screens.isEmpty() ? screens.get(position) : null;
   }

   /**
    * Each constant bundles identifier, title and subtitle string resources with two dimension
    * resources; the screens use index 0 and index 1 as the overlay's top margin at either end of a
    * swipe.
    */
   public enum ScreenType
   {
      SCREEN_A(
         R.string.on_boarding_identifier_a,
         R.string.on_boarding_title_a,
         R.string.on_boarding_subtitle_a,
         new int[] { R.dimen.screen_a_old, R.dimen.screen_a_new }
      ),
      SCREEN_B(
         R.string.on_boarding_identifier_b,
         R.string.on_boarding_title_b,
         R.string.on_boarding_subtitle_b,
         new int[] { R.dimen.screen_b_old, R.dimen.screen_b_new }
      ),
      SCREEN_C(
         R.string.on_boarding_identifier_c,
         R.string.on_boarding_title_c,
         R.string.on_boarding_subtitle_c,
         new int[] { R.dimen.screen_c_old, R.dimen.screen_c_new }
      );
      private int identifierRes;
      private int titleRes;
      private int subtitleRes;
      private int[] dimenRes;

      ScreenType(int identifierRes, int titleRes, int subtitleRes, int[] dimenRes) {
         this.identifierRes = identifierRes;
         this.titleRes = titleRes;
         this.subtitleRes = subtitleRes;
         this.dimenRes = dimenRes;
      }

      public int getIdentifierRes() {
         return identifierRes;
      }

      public int getTitleRes() {
         return titleRes;
      }

      public int getSubtitleRes() {
         return subtitleRes;
      }

      public int[] getDimenRes() {
         return dimenRes;
      }
   }
}
