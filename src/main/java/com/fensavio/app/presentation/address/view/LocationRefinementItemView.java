/*
 * Row for one refinement candidate: it inflates the same view_location_row layout as
 * LocationItemView but hides the divider once at creation and shows the long name under the
 * display name.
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
 * One candidate in the refinement sheet: its display name over its long name. These rows have no
 * divider.
 */
public class LocationRefinementItemView extends LinearLayout {

    private TextView nameView;
    private TextView addressView;

    public LocationRefinementItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_location_row, this);
        nameView = (TextView) findViewById(R.id.tv_location_name);
        addressView = (TextView) findViewById(R.id.tv_location_address);
        // Hidden at creation with no setter, so the divider stays gone for the view's life.
        findViewById(R.id.location_divider).setVisibility(GONE);
    }

    /**
     * Each call sets new text and replaces the click listener, so a reused row reports the
     * location it now shows; a null listener makes taps no-ops.
     */
    public void bind(final Location location, final ItemClickListener<Location> listener) {
        nameView.setText(location.getDisplayName());
        addressView.setText(location.getLongName());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, location);
                }
            }
        });
    }
}
