/*
 * LinearLayout that only inflates view_dropoff_empty into itself; in AddressesPickerView, every
 * method that touches it sets it to GONE.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fensavio.app.R;

public class DropOffImageView extends LinearLayout {

    public DropOffImageView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public DropOffImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.view_dropoff_empty, this);
    }

}
