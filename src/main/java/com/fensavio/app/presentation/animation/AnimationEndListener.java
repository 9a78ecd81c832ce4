/*
 * Empty bodies for all three Animation.AnimationListener callbacks, so an anonymous subclass
 * handed to setAnimationListener overrides only what it reacts to.
 */
package com.fensavio.app.presentation.animation;

import android.view.animation.Animation;

/**
 * Animation listener whose callbacks do nothing, so callers override only the ones they need
 * (usually onAnimationEnd).
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
