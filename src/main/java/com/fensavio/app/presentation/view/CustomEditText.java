/*
 * EditText that reports focus changes to a second listener, set with setCustomFocusChangeListener,
 * alongside the standard OnFocusChangeListener.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CustomEditText extends AppCompatEditText {

    private OnFocusChangeListener customFocusListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCustomFocusChangeListener(OnFocusChangeListener listener) {
        this.customFocusListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Super runs first, so the view's focus state is already updated when the custom listener
        // is called; with no listener set, nothing extra happens.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (customFocusListener != null) {
            customFocusListener.onFocusChange(this, gainFocus);
        }
    }
}
