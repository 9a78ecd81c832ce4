/*
 * A ViewPager that ignores touch entirely, so page changes come only from code.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager the user cannot swipe: pages change only through setCurrentItem.
 */
public class NonInteractiveViewPager extends ViewPager {

    public NonInteractiveViewPager(Context context) {
        super(context);
    }

    public NonInteractiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts, so touches on the pages' own child views still reach them.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes nothing, so a swipe never starts a page drag.
        return false;
    }
}
