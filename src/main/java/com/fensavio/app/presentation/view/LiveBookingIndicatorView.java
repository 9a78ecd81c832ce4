/*
 * Shows a live-booking indicator whose outer ring can pulse with a repeating scale animation.
 * setVisible controls the whole view, and hiding it also stops the pulse. setFlashing starts or
 * stops the pulse, and both methods share the flashing flag, so repeated requests in the same
 * direction do nothing.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.fensavio.app.R;

public class LiveBookingIndicatorView extends FrameLayout {

    private static final String TAG = LiveBookingIndicatorView.class.getSimpleName();
    private View outerIndicator;
    private Animation flashAnimation;
    /**
     * Also lets a stop request do nothing when no pulse is running.
     */
    private boolean flashing;

    public LiveBookingIndicatorView(Context context) {
        super(context);
        initView(context);
    }

    public LiveBookingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveBookingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_live_booking_indicator, this);
        outerIndicator = findViewById(R.id.outer_indicator);

        // The view starts hidden. flashAnimation is still null at this point, but flashing is
        // false, so the nested setFlashing(false) changes nothing.
        setVisible(false);

        // Grows the ring from normal to double size around its own centre; for example, a 20 px
        // ring reaches 40 px at the end of each 600 ms cycle, repeating until cleared.
        flashAnimation = new ScaleAnimation(1f, 2f, 1f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f);
        flashAnimation.setDuration(600);
        flashAnimation.setInterpolator(new DecelerateInterpolator());
        // Without fill-after, the scaled size is not kept once the animation stops.
        flashAnimation.setFillAfter(false);
        flashAnimation.setRepeatCount(Animation.INFINITE);
    }


    /**
     * Hiding uses INVISIBLE, so the indicator keeps its layout space. The visibility checks skip
     * calls that would change nothing.
     */
    public void setVisible(boolean enabled) {
        if (enabled) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        } else {
            setFlashing(false);

            if (getVisibility() != INVISIBLE) {
                setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * The flashing flag keeps a running pulse from being restarted. Starting shows the outer ring;
     * stopping clears the animation and also hides it.
     */
    public void setFlashing(final boolean flash) {
        if (flash) {
            if (flashAnimation != null && outerIndicator != null && !flashing) {
                Log.i(TAG, "flash!");
                outerIndicator.setVisibility(VISIBLE);
                outerIndicator.startAnimation(flashAnimation);
                flashing = true;
            }
        } else {
            if (outerIndicator != null && flashing) {
                Log.i(TAG, "stop flashing!");
                outerIndicator.clearAnimation();
                outerIndicator.setVisibility(INVISIBLE);
                flashing = false;
            }
        }
    }
}
