/*
 * Row view that inflates view_location_row into itself and shows a Location's display name over
 * its second short-name line. bind can be called again on the same instance, setting new text and
 * a fresh click listener, and setShowDivider hides or shows the divider independently of the bound
 * data.
 */
package com.fensavio.app.presentation.address.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.common.adapter.ItemAdapter.ItemClickListener;

/**
 * Row for a place: its display name over its second address line, with an optional
 * divider below.
 */
public class LocationItemView extends LinearLayout {

    private TextView nameView;
    private TextView addressView;
    private View divider;

    /**
     * Only a Context constructor, so the row can be created in code but not inflated from XML.
     */
    public LocationItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Inflated with this as an attached root, so the layout's children land directly in this
        // LinearLayout; the findViewById calls below depend on that.
        LayoutInflater.from(context).inflate(R.layout.view_location_row, this);
        nameView = (TextView) findViewById(R.id.tv_location_name);
        addressView = (TextView) findViewById(R.id.tv_location_address);
        divider = findViewById(R.id.location_divider);
    }

    /**
     * Each bind replaces the click listener, so a recycled row reports the location it now shows.
     */
    public void bind(final Location location, final ItemClickListener<Location> listener) {
        nameView.setText(location.getDisplayName());
        addressView.setText(location.getShortNameLine2());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing, though the row still takes clicks.
                if (listener != null) {
                    listener.onItemClick(v, location);
                }
            }
        });
    }

    public void setShowDivider(boolean showDivider) {
        // GONE rather than INVISIBLE, so a hidden divider takes no space.
        divider.setVisibility(showDivider ? VISIBLE : GONE);
    }
}
