/*
 * Package-private tab label for a vehicle class that shows its name in the primary text color when
 * the class is available and in the unavailable color otherwise; VehicleClassSelector creates one
 * for each tab.
 */
package com.fensavio.app.presentation.booking.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;

class UnavailableVehicleView extends LinearLayout {

    private TextView nameText;

    public UnavailableVehicleView(Context context) {
        super(context);
        init();
    }

    public UnavailableVehicleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating into this view attaches the layout's children to it, so the name view can be
        // looked up.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_vehicle_unavailable, this);
        nameText = (TextView) rootView.findViewById(R.id.name);
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    public void setAvailable(final boolean available) {
        int textColor;
        if (available) {
            // The branch picks only a color resource id, which is resolved to a color value once
            // below.
            textColor = R.color.text_primary;
        } else {
            textColor = R.color.text_unavailable;
        }

        nameText.setTextColor(ContextCompat.getColor(getContext(), textColor));
    }
}
