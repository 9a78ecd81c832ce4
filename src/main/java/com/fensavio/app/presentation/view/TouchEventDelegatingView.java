/*
 * Forwards touches to a view whose id comes from an XML attribute read at construction, and
 * resolves that view lazily on the first touch; it draws nothing itself.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fensavio.app.R;

/**
 * Passes all of its touch events to another view
 * Like a transparent overlay that is still active
 */
public class TouchEventDelegatingView extends View {

    private View targetView;
    private int targetViewId;

    public TouchEventDelegatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public TouchEventDelegatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }


    private void readAttributes(Context context, AttributeSet attrs) {

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TouchEventDelegatingView, 0, 0
        );
        try {
            targetViewId = a.getResourceId(0, -1);
        } finally {
            a.recycle();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The target is found through the root view, so it may be anywhere in the hierarchy. Until
        // it is found, the lookup is tried again on every touch.
        if (targetView == null && targetViewId != -1) {
            targetView = getRootView().findViewById(targetViewId);
        }

        // Returning false lets the touch fall through to views underneath when no target exists.
        if(targetView == null)
            return false;

        // The event is passed unchanged, so its coordinates stay relative to this view. Returning
        // true keeps the rest of the gesture coming here.
        targetView.dispatchTouchEvent(event);

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {}
}
