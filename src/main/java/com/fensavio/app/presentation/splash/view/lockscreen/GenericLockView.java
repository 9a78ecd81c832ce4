/*
 * A lock panel with no behaviour of its own: each constructor inflates view_generic_lock into this
 * RelativeLayout and binds nothing, so LockScreenView only shows, fades and hides it.
 */
package com.fensavio.app.presentation.splash.view.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fensavio.app.R;

public class GenericLockView extends RelativeLayout {

    public GenericLockView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public GenericLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public GenericLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.view_generic_lock, this);
    }
}
