package com.fensavio.app.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fensavio.app.R;

/**
 * Static view that only inflates view_pickup_full into itself. It has no state or setters.
 */
public class PickUpFullImageView extends LinearLayout {

    public PickUpFullImageView(Context context) {
        super(context);
        initView(context);
    }

    public PickUpFullImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_pickup_full, this);
    }
}
