/*
 * LinearLayout that only inflates view_dropoff_full into itself; AddressesPickerView shows it as
 * the drop-off marker while the pickup row is visible.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fensavio.app.R;

public class DropOffFullImageView extends LinearLayout {

    public DropOffFullImageView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public DropOffFullImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.view_dropoff_full, this);
    }

}
