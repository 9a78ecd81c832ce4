/*
 * Inflates the alert_faretype_base layout into this LinearLayout and starts the toll_tip_anim
 * animation on its toll-tip icon as soon as the view is built.
 */
package com.fensavio.app.presentation.booking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fensavio.app.R;

public class BaseFareView extends LinearLayout {

    private ImageView tollTipIcon;

    public BaseFareView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public BaseFareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public BaseFareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * Every constructor ends here, so the icon reference is set and the animation started however
     * the view is created.
     */
    private void inflateLayout(Context context) {
        View view = inflate(context, R.layout.alert_faretype_base, this);
        tollTipIcon = view.findViewById(R.id.toll_tip);

        startTollTipAnimation();
    }

    private void startTollTipAnimation() {
        // loadAnimation returns a fresh Animation each time, so instances don't share animation
        // state.
        Animation pulseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.toll_tip_anim);
        tollTipIcon.startAnimation(pulseAnimation);
    }
}
