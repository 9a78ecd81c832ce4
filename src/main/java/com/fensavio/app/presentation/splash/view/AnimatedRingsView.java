/*
 * Builds a splash decoration of nine ring images from view_rings and plays the same
 * fruit_loop_splash animation on each one, staggered by a start offset per ring. Every constructor
 * inflates the layout, binds the rings and starts the animations at once, so the rings move as
 * soon as the view exists. startAnimations replays them later through the same path. Each ring
 * gets a hardware layer while its animation is built and drops it when that animation ends.
 */
package com.fensavio.app.presentation.splash.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fensavio.app.R;
import com.fensavio.app.presentation.animation.AnimationEndListener;

public class AnimatedRingsView extends FrameLayout {

    private ImageView ringTopLeft;
    private ImageView ringTopRight;
    private ImageView ringTopRightSmaller;
    private ImageView ringMiddleLeft;
    private ImageView ringMiddleLeftSmaller;
    private ImageView ringMiddleRight;
    private ImageView ringBottomLeft;
    private ImageView ringBottomRight;
    private ImageView ringTopLeftSmaller;

    public AnimatedRingsView(Context context) {
        super(context);
        inflateRings(context);
    }

    public AnimatedRingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateRings(context);
    }

    public AnimatedRingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateRings(context);
    }

    /**
     * inflate with this as root attaches the layout's children to this FrameLayout and returns
     * this view, so findViewById searches those children. Every field must be bound before
     * setAnimations runs, because it uses each ring.
     */
    private void inflateRings(Context context) {
        View rootView = inflate(context, R.layout.view_rings, this);
        ringTopLeft = (ImageView) rootView.findViewById(R.id.ring_top_left);
        ringTopLeftSmaller = (ImageView) rootView.findViewById(R.id.ring_top_left_smaller);
        ringTopRight = (ImageView) rootView.findViewById(R.id.ring_top_right);
        ringTopRightSmaller = (ImageView) rootView.findViewById(R.id.ring_top_right_smaller);
        ringMiddleLeft = (ImageView) rootView.findViewById(R.id.ring_middle_left);
        ringMiddleLeftSmaller = (ImageView) rootView.findViewById(R.id.ring_middle_left_smaller);
        ringMiddleRight = (ImageView) rootView.findViewById(R.id.ring_middle_right);
        ringBottomLeft = (ImageView) rootView.findViewById(R.id.ring_bottom_left);
        ringBottomRight = (ImageView) rootView.findViewById(R.id.ring_bottom_right);
        setAnimations(context);
    }

    /**
     * Offsets are in milliseconds. The larger rings start between 0 and 400 ms and the smaller
     * ones between 450 and 750 ms; for example, ringTopLeft starts at once and ringTopLeftSmaller
     * 450 ms later. Each call loads a new Animation, so no two rings share an instance.
     */
    private void setAnimations(Context context) {
        ringTopLeft.startAnimation(createRingAnimation(context, R.anim.fruit_loop_splash, 0, ringTopLeft));
        ringTopLeftSmaller.startAnimation(createRingAnimation(context, R.anim.fruit_loop_splash, 450, ringTopLeftSmaller));
        ringTopRight.startAnimation(createRingAnimation(context, R.anim.fruit_loop_splash, 100, ringTopRight));
        ringTopRightSmaller.startAnimation(createRingAnimation(context, R.anim.fruit_loop_splash, 650, ringTopRightSmaller));
        ringMiddleLeft.startAnimation(createRingAnimation(context, R.anim.fruit_loop_splash, 300, ringMiddleLeft));
        ringMiddleLeftSmaller.startAnimation(createRingAnimation(context, R.anim.fruit_loop_splash, 750, ringMiddleLeftSmaller));
        ringMiddleRight.startAnimation(createRingAnimation(context, R.anim.fruit_loop_splash, 400, ringMiddleRight));
        ringBottomLeft.startAnimation(createRingAnimation(context, R.anim.fruit_loop_splash, 250, ringBottomLeft));
        ringBottomRight.startAnimation(createRingAnimation(context, R.anim.fruit_loop_splash, 400, ringBottomRight));
    }

    /**
     * Returns a new animation from animationRes, delayed by offset ms, with an end listener that
     * resets the layer of this one view.
     */
    private Animation createRingAnimation(Context context, int animationRes, int offset,
                                          final View view) {
        // Hardware layer only while the animation runs
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        Animation animation = AnimationUtils.loadAnimation(context, animationRes);
        animation.setStartOffset(offset);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        return animation;
    }

    /**
     * Starts fresh animations, with their offsets, on all nine rings.
     */
    public void startAnimations() {
        // Re-runs setAnimations with this view's own context. startAnimation on a ring replaces
        // any animation it is still running, and each ring is given a hardware layer again until
        // the new run ends.
        setAnimations(getContext());
    }

}
