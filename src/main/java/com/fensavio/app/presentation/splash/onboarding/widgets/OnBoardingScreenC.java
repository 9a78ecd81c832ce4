/*
 * Third onboarding page type. It inflates a layout with an overlay image whose top margin follows
 * the pager's scroll offset between the two dimensions of its ScreenType. The page position given
 * by the adapter decides whether the margin moves forward or backward. Title, subtitle and
 * identifier are string lookups done on each call.
 */
package com.fensavio.app.presentation.splash.onboarding.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fensavio.app.R;
import com.fensavio.app.presentation.splash.onboarding.adapter.OnBoardingPagerAdapter;

public class OnBoardingScreenC extends OnBoardingScreen
{

   private ImageView overlayView;
   private Resources resources;
   private int position;
   private int identifierRes;
   private int titleRes;
   private int subtitleRes;
   private int[] dimenRes;

   public OnBoardingScreenC(Context context, int position, OnBoardingPagerAdapter.ScreenType screenType) {
      // The overlay is inflated by the delegated constructor before the position and resource ids
      // used by onScroll are stored.
      this(context, null, 0);
      this.resources = getResources();
      this.position = position;
      this.identifierRes = screenType.getIdentifierRes();
      this.titleRes = screenType.getTitleRes();
      this.subtitleRes = screenType.getSubtitleRes();
      this.dimenRes = screenType.getDimenRes();

   }

   public OnBoardingScreenC(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      inflateOverlay(context);
   }

   private void inflateOverlay(Context context) {
      // Attaching to this screen requires the overlay's parent in this layout to be a FrameLayout,
      // because onScroll casts its layout params.
      View view = LayoutInflater.from(context).inflate(R.layout.view_on_boarding_screen_c, this);
      overlayView = view.findViewById(R.id.iv_screen_c_overlay);
   }

   @Override
   public void onScroll(int selected, float offset) {
      final float start;
      final float end;
      // If this screen's page is the one being scrolled from, the margin goes from dimension 0 to
      // 1 as the offset rises; otherwise it goes from 1 to 0.
      if(this.position == selected) {
         start = resources.getDimension(dimenRes[0]);
         end = resources.getDimension(dimenRes[1]);
      } else {
         start = resources.getDimension(dimenRes[1]);
         end = resources.getDimension(dimenRes[0]);
      }

      Animation anim = new Animation()
      {
         @Override
         protected void applyTransformation(float interpolatedTime, Transformation t) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlayView.getLayoutParams();
            // Interpolates by offset: start 80px, end 20px and offset 0.75 give 80 - 60*0.75 =
            // 35px, truncated to an int.
            params.topMargin = (int) (start - (start - end) * offset);
            overlayView.setLayoutParams(params);
         }
      };
      overlayView.startAnimation(anim);
   }

   /**
    * Resolved from the stored resource id on each call.
    */
   @Override
   public String getScreenIdentifier() {
      return getContext().getString(identifierRes);
   }

   @Override
   public String getTitle() {
      return getContext().getString(titleRes);
   }

   @Override
   public String getSubTitle() {
      return getContext().getString(subtitleRes);
   }
}
