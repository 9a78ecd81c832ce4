/*
 * Panel whose height animates between a collapsed and an expanded size, tracked by a PanelState.
 * setPanelState and toggle update the state, then animate from the current measured height to the
 * target by rewriting the layout params on each frame. A registered listener hears the state when
 * the animation ends. The enabled flag gates every change: collapse animates shut and then
 * disables the panel, after which nothing moves until enable is called.
 */
package com.fensavio.app.presentation.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fensavio.app.R;

public class CollapsiblePanelView extends RelativeLayout {

    /**
     * Each panel keeps its own heights, read from resources by the constructor.
     */
    private Float collapsedHeight;
    private Float expandedHeight;

    private PanelState state = PanelState.COLLAPSED;
    private PanelStateListener stateListener;

    public enum PanelState {
        COLLAPSED, EXPANDED;
    }

    public CollapsiblePanelView(Context context) {
        super(context);
        readDimens(context);
    }

    public CollapsiblePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readDimens(context);
    }

    private void readDimens(Context context) {
        Resources r = context.getResources();
        collapsedHeight = r.getDimension(R.dimen.collapsible_panel_collapsed_height);
        expandedHeight = r.getDimension(R.dimen.collapsible_pane_expanded_height);
    }

    public void setCollapsedHeight(float collapsedHeight) {
        this.collapsedHeight = collapsedHeight;
    }

    public void setExpandedHeight(float expandedHeight) {
        this.expandedHeight = expandedHeight;
    }

    /**
     * Does nothing while disabled, not even storing the state. Requesting the current state again
     * still runs an animation toward the same height.
     */
    public void setPanelState(PanelState newState) {
        if (isEnabled()) {
            state = newState;
            if (newState == PanelState.COLLAPSED) {
                animateHeight(collapsedHeight);
            } else {
                animateHeight(expandedHeight);
            }
        }
    }

    public void toggle() {
        if (isEnabled()) {
            if (state == PanelState.EXPANDED) {
                state = PanelState.COLLAPSED;
                animateHeight(collapsedHeight);
            } else {
                state = PanelState.EXPANDED;
                animateHeight(expandedHeight);
            }
        }
    }

    private void animateHeight(float height) {
        // Starts from the measured height rather than from the stored state, so a reversal
        // mid-animation continues from where the panel is; the float target is truncated, so 120.7
        // px becomes 120.
        ValueAnimator animator = ValueAnimator.ofInt(getHeight(), (int) height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Assumes the parent gives RelativeLayout.LayoutParams; any other type fails this
                // cast with a ClassCastException.
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) getLayoutParams();
                if (layoutParams.height != value) {
                    layoutParams.height = value;
                    setLayoutParams(layoutParams);
                    requestLayout();
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stateListener != null) {
                    // Reports the state field as it is when this animation ends, which is the
                    // latest request if another animation started in the meantime.
                    stateListener.onPanelStateChanged(state);
                }
            }
        });
        animator.setDuration(getResources().getInteger(R.integer.animation_duration_slide_out_or_in));
        animator.start();
    }

    public void enable() {
        if (!isEnabled()) {
            setEnabled(true);
        }
    }

    /**
     * Animates shut before disabling, because setPanelState ignores every request once the panel
     * is disabled.
     */
    public void collapse() {
        setPanelState(PanelState.COLLAPSED);
        if (isEnabled()) {
            setEnabled(false);
        }
    }

    public void setOnPanelStateChangedListener(PanelStateListener listener) {
        this.stateListener = listener;
    }

    public interface PanelStateListener {
        void onPanelStateChanged(PanelState state);
    }
}
