/*
 * Price pane that shows either a loading spinner or an estimated fare with its fare type, an
 * optional fare-info icon, and a promo price that animates in over the estimate.
 * startPromoPriceAnimation fades the estimate out, starts the promo price fade-in as that fade
 * begins, and strikes through the estimate when the fade ends. The animationStarted flag lets this
 * run once until resetPrices clears both prices, their animations, the strike-through and the
 * flag. Showing the spinner calls resetPrices too.
 */
package com.fensavio.app.presentation.booking.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.presentation.animation.AnimationEndListener;

public class BookingPriceView extends LinearLayout {

    private ProgressBar priceProgressBar;
    private TextView estimatedPriceText;
    private TextView fareTypeText;
    private TextView promoPriceText;
    private ImageView fareInfoIcon;

    /**
     * Guards startPromoPriceAnimation; set when the animation starts and cleared only by
     * resetPrices.
     */
    private boolean animationStarted = false;

    public BookingPriceView(Context context) {
        super(context);
        initViews(context);
    }

    public BookingPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BookingPriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, R.layout.view_booking_price, this);
        priceProgressBar = (ProgressBar) view.findViewById(R.id.price_progressbar);
        estimatedPriceText = (TextView) view.findViewById(R.id.tv_estimated_price);
        fareTypeText = (TextView) view.findViewById(R.id.tv_fare_type);
        promoPriceText = (TextView) view.findViewById(R.id.tv_promo_price);
        fareInfoIcon = (ImageView) view.findViewById(R.id.iv_fare_info);
    }

    public void setPriceProgressBarVisibility(boolean visible) {
        // Showing the spinner clears stale prices and rearms the promo animation, so a later fare
        // starts fresh.
        if (visible) {
            resetPrices();
        }

        priceProgressBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setEstimatedFareVisibility(boolean visible) {
        estimatedPriceText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFareTypeVisibility(boolean visible) {
        fareTypeText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFareTypeInfoVisibility(boolean visible) {
        fareInfoIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Setting a price also makes it visible again, undoing an earlier
     * setEstimatedFareVisibility(false).
     */
    public void setEstimatedFarePrice(String price) {
        estimatedPriceText.setText(price);
        setEstimatedFareVisibility(true);
    }

    public void setFareType(String type) {
        fareTypeText.setText(type);
        setFareTypeVisibility(true);
    }

    public void setFareTypeColour(int colorRes) {
        fareTypeText.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void startPromoPriceAnimation(final String promoPrice, final long delay) {
        // The animation only runs once until the prices are reset.
        if (!animationStarted) {
            animationStarted = true;
            Animation fadeOutAnim = AnimationUtils.loadAnimation(getContext(),
                    R.anim.anim_fade_estimated_price);
            // The same delay is used as the start offset here and for the promo fade-in.
            fadeOutAnim.setStartOffset(delay);
            fadeOutAnim.setAnimationListener(new AnimationEndListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);

                    // The promo fade-in is created only once the estimate's fade-out starts, which
                    // ties the two animations together.
                    animatePromoPrice(promoPrice, delay);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);

                    // The strike-through bit is OR-ed into the existing paint flags so other flags
                    // survive; resetPrices removes only this bit.
                    estimatedPriceText.setPaintFlags(estimatedPriceText.getPaintFlags() | Paint
                            .STRIKE_THRU_TEXT_FLAG);
                }
            });

            estimatedPriceText.startAnimation(fadeOutAnim);
        }
    }

    private void animatePromoPrice(final String text, final long delay) {
        Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(),
                R.anim.anim_fade_in_promo_price);
        fadeInAnim.setStartOffset(delay);
        fadeInAnim.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);

                // Text and visibility are set when the fade-in starts, so the promo price appears
                // together with its animation.
                promoPriceText.setText(text);
                promoPriceText.setVisibility(VISIBLE);
            }
        });

        promoPriceText.startAnimation(fadeInAnim);
    }

    /**
     * Also clears the animation flag, so the next startPromoPriceAnimation runs again; the promo
     * text's visibility is left unchanged.
     */
    public void resetPrices() {
        estimatedPriceText.setText("");
        estimatedPriceText.clearAnimation();
        estimatedPriceText.setPaintFlags(estimatedPriceText.getPaintFlags() & ~Paint
                .STRIKE_THRU_TEXT_FLAG);
        promoPriceText.setText("");
        promoPriceText.clearAnimation();
        animationStarted = false;
    }

}
