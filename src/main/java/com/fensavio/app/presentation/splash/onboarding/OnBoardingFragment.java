/*
 * Shows a swipeable onboarding pager whose pages and order come from a comma-separated identifier
 * string in the fragment arguments. A title and subtitle sit above the pager and fade and swap as
 * the user swipes. The host activity must implement OnBoardingActions. It is bound in onAttach and
 * then receives onAttached, onCancel with the current page's identifier, and onDone when next is
 * pressed on the last page. onActivityCreated reads the arguments, falls back to a default
 * three-page order when the string is invalid, and builds the adapter on the views bound in
 * bindViews. onPageScrolled drives both the title fade and each screen's own scroll animation.
 */
package com.fensavio.app.presentation.splash.onboarding;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.presentation.common.BaseFragment;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.splash.onboarding.adapter.OnBoardingPagerAdapter;
import com.fensavio.app.presentation.splash.onboarding.widgets.OnBoardingScreen;
import com.fensavio.app.presentation.splash.onboarding.widgets.OnBoardingViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;
import java.util.Locale;

public class OnBoardingFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener
{
   private static final String TAG = OnBoardingFragment.class.getSimpleName();

   private LinearLayout titleContainer;
   private TextView titleView;
   private TextView subtitleView;
   private CirclePageIndicator pagerIndicator;
   private OnBoardingViewPager pager;
   private Button nextButton;
   private ImageView cancelButton;
   private OnBoardingActions actions;
   private ImageView fensavioLogo;

   private boolean allowCancellation;
   private String screenOrder;
   private float lastPositionOffset;

   /**
    * The keys written here must match those read in readArguments; identifiers is the
    * comma-separated page order.
    */
   public static Fragment newInstance(boolean allowCancellation, String identifiers) {
      Bundle arguments = new Bundle();
      arguments.putBoolean("arg::allow::cancellation", allowCancellation);
      arguments.putString("arg::screen::order", identifiers);
      Fragment fragment = new OnBoardingFragment();
      fragment.setArguments(arguments);
      return fragment;
   }

   @Override
   protected void bindViews(View view) {
      fensavioLogo = view.findViewById(R.id.fensavio_logo);
      cancelButton = view.findViewById(R.id.on_boarding_cancel);
      titleContainer = view.findViewById(R.id.on_boarding_title_container);
      titleView = view.findViewById(R.id.on_boarding_title);
      subtitleView = view.findViewById(R.id.on_boarding_subtitle);
      pager = view.findViewById(R.id.on_boarding_pager);
      pagerIndicator = view.findViewById(R.id.on_boarding_pager_indicator);
      nextButton = view.findViewById(R.id.on_boarding_next);
      // The logo is shown or removed according to a boolean resource, so it can differ per
      // resource configuration; GONE also frees its layout space.
      boolean showFensavioLogo = getResources().getBoolean(R.bool.on_boarding_show_logo);
      fensavioLogo.setVisibility(showFensavioLogo ? View.VISIBLE : View.GONE);
   }

   @Override
   protected void initViews() {
      cancelButton.setOnClickListener(this);
      nextButton.setOnClickListener(this);
      // The listener is set on the indicator rather than the pager; once setViewPager links them,
      // the indicator passes the pager's page events on to this fragment.
      pagerIndicator.setOnPageChangeListener(this);
   }

   @Override
   protected BasePresenter createPresenter() {
      return newPresenter();
   }

   /**
    * Attaches this fragment as the presenter's view before handing the presenter to
    * createPresenter.
    */
   protected OnBoardingPresenter newPresenter() {
      OnBoardingPresenter presenter = new OnBoardingPresenter();
      presenter.attachView(this);
      return presenter;
   }

   @Override
   protected int getLayoutResId() {
      return R.layout.fragment_on_boarding;
   }

   /**
    * On API 23 and above the actions are bound from this callback.
    */
   @TargetApi(23)
   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      attachActions(context);
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // Below API 23 only this callback binds the actions; the version check keeps onAttached from
      // being sent twice when both onAttach callbacks run.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
         attachActions(activity);
      }
   }

   /**
    * Casting a null context yields null without error, hence the null check; a host of the wrong
    * type is rethrown as a ClassCastException with a clearer message.
    */
   protected void attachActions(Context context) {
      try {
         actions = (OnBoardingActions) context;
         if(actions != null) {
            actions.onAttached();
         }
      } catch(ClassCastException e) {
         throw new ClassCastException(context.toString() + " must implement Actions");
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      readArguments();
      // A limit of 2 keeps up to two pages on each side of the current one alive, so a three-page
      // order keeps every screen instantiated for onPageScrolled and onClick.
      pager.setOffscreenPageLimit(2);
      // Page changes scroll five times slower than the default, but only if OnBoardingViewPager
      // managed to install its custom scroller.
      pager.setScrollDurationFactor(5);
      pager.setAdapter(new OnBoardingPagerAdapter(getContext(), screenOrder));
      pagerIndicator.setViewPager(pager);
   }

   private void readArguments() {
      final Bundle arguments = getArguments();
      if(arguments != null && !arguments.isEmpty()) {
         allowCancellation = arguments.getBoolean("arg::allow::cancellation");
         screenOrder = arguments.getString("arg::screen::order");
         // A null order is left unchanged; an order that fails hasValidOrder is replaced by all
         // three identifiers in a, b, c resource order.
         if(screenOrder != null && !hasValidOrder()) { // screen order is not valid so restored to default
            screenOrder = String.format(Locale.getDefault(),
               "%s, %s, %s",

               getString(R.string.on_boarding_identifier_a),
               getString(R.string.on_boarding_identifier_b),
               getString(R.string.on_boarding_identifier_c)
            );
         }
      }
   }

   /**
    * Strips whitespace and splits on commas, then requires as many distinct identifiers as there
    * are parts. With 2 parts such as "B, A", any two of the three must appear. Matching uses
    * contains on the whole string, so it tests substrings rather than each part. Four or more
    * parts, or a repeated identifier like "A,A", returns false and triggers the default order.
    */
   private boolean hasValidOrder() {
      boolean isValid = false;
      String[] parts = screenOrder.replaceAll("\\s+", "").split(",");
      String id_a = getString(R.string.on_boarding_identifier_a);
      String id_b = getString(R.string.on_boarding_identifier_b);
      String id_c = getString(R.string.on_boarding_identifier_c);
      if(parts.length == 3) {
         isValid = screenOrder.contains(id_a) && screenOrder.contains(id_b) && screenOrder.contains(id_c);
      } else if(parts.length == 2) {
         isValid = screenOrder.contains(id_a) && screenOrder.contains(id_b) ||
            screenOrder.contains(id_a) && screenOrder.contains(id_c) ||
            screenOrder.contains(id_b) && screenOrder.contains(id_c);
      } else if(parts.length == 1) {
         isValid = screenOrder.contains(id_a) || screenOrder.contains(id_b) || screenOrder.contains(id_c);
      }
      return isValid;
   }

   @Override
   public void onResume() {
      super.onResume();
      // INVISIBLE rather than GONE keeps the cancel button's space in the layout.
      cancelButton.setVisibility(allowCancellation ? View.VISIBLE : View.INVISIBLE);
      if(pager != null) {
         // Restores the current page's title and subtitle on resume, since otherwise they are only
         // set while scrolling.
         OnBoardingPagerAdapter adapter = (OnBoardingPagerAdapter) pager.getAdapter();
         if(adapter != null) {
            List<OnBoardingScreen> screens = adapter.getScreens();
            if(screens != null && !screens.isEmpty()) {
               titleView.setText(screens.get(pager.getCurrentItem()).getTitle());
               subtitleView.setText(screens.get(pager.getCurrentItem()).getSubTitle());
            }
         }
      }
   }

   @Override
   public void onClick(View view) {
      if(view.equals(cancelButton)) {
         // Reports the identifier of the page currently shown, or nothing if that slot holds no
         // screen.
         OnBoardingScreen screen = ((OnBoardingPagerAdapter) pager.getAdapter()).getScreen(pager.getCurrentItem());
         if(actions != null && screen != null) {
            actions.onCancel(screen.getScreenIdentifier());
         }
      } else if(view.equals(nextButton)) {
         // On the last page, next reports done instead of advancing.
         if(pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
         } else {
            Log.e(TAG, "DONE");
            if(actions != null) {
               actions.onDone();
            }
         }
      }
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      OnBoardingPagerAdapter adapter = (OnBoardingPagerAdapter) pager.getAdapter();
      List<OnBoardingScreen> screens = adapter.getScreens();
      // At rest on the first page, the first screen's texts are set; this also covers the first
      // display.
      if(position == 0 && positionOffset == 0) {
         titleView.setText(screens.get(0).getTitle());
         subtitleView.setText(screens.get(0).getSubTitle());
      }

      // Fade factor: 2/(sin(pi*offset)+1)-1 is 1 at offset 0 and 1 and is 0 at offset 0.5, so the
      // title fades out and back in over each swipe.
      float sinScale3 = (float) (2 / (Math.sin(Math.PI * positionOffset) + 1) - 1);
      // Below 0.01, roughly offsets 0.44 to 0.56, the title is nearly invisible, so its text is
      // swapped at that point.
      if(sinScale3 < 0.01){
         // Compares against the previous total to find the direction, since position stays the
         // left page. Swiping from page 0 to 1, the offset rises from 0.43 to 0.5, which is
         // larger, so page 1's texts are shown. Swiping back, the offset falls, so page 0's texts
         // are shown.
         if(position + positionOffset > lastPositionOffset) {
            // Keeps the position + 1 index inside the list.
            if(position < adapter.getCount() - 1) {
               titleView.setText(screens.get(position + 1).getTitle());
               subtitleView.setText(screens.get(position + 1).getSubTitle());
            }
         } else {
            if(position < adapter.getCount() - 1) {
               titleView.setText(screens.get(position).getTitle());
               subtitleView.setText(screens.get(position).getSubTitle());
            }
         }
      }

      final float alpha = sinScale3;
      // Applies the fade factor as the title container's alpha.
      Animation anim = new Animation()
      {
         @Override
         protected void applyTransformation(float interpolatedTime, Transformation t) {
            titleContainer.setAlpha(alpha);
         }
      };
      titleContainer.startAnimation(anim);

      if(screens != null && !screens.isEmpty()) {
         // Every screen receives the raw position and offset and works out its own animation from
         // them.
         for(OnBoardingScreen screen : screens) {
            screen.onScroll(position, positionOffset);
         }
      }
      // Stored for the direction check on the next scroll callback.
      lastPositionOffset = position + positionOffset;
   }

   @Override
   public void onPageSelected(int position) {

   }

   @Override
   public void onPageScrollStateChanged(int state) {

   }

   /**
    * The contract the host activity must implement; attachActions enforces it with a cast.
    */
   public interface OnBoardingActions
   {
      void onAttached();
      void onCancel(String identifier);
      void onDone();
   }
}
