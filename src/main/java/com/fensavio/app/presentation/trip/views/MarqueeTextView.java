/*
 * TextView that always reports itself focused, so a marquee ellipsis keeps scrolling without real
 * focus.
 */
package com.fensavio.app.presentation.trip.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public MarqueeTextView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
    }

    /**
     * Focus loss is not passed on to TextView, so the view keeps its focused state and its marquee
     * running; focus gains still are.
     */
    @Override
    protected void onFocusChanged(final boolean focused, final int direction,
                                  final Rect previouslyFocusedRect) {
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
