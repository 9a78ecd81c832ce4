/*
 * Binds each location to a LocationRowView together with the adapter's shared click listener, and
 * draws dividers between rows.
 */
package com.fensavio.app.presentation.address.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.address.view.LocationRowView;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.presentation.common.view.ItemHolder;

public class LocationItemAdapter extends ItemAdapter<Location, LocationRowView> {

    private Context context;

    public LocationItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * viewType is ignored, and every row uses the context given to the constructor.
     */
    @Override
    protected LocationRowView createItemView(ViewGroup parent,
                                             int viewType) {
        return new LocationRowView(context);
    }

    @Override
    public void onBindViewHolder(ItemHolder<LocationRowView> holder,
                                 int position) {
        LocationRowView view = holder.getView();
        view.bind(getItems().get(position), getClickListener());
        // Every row except the last gets a divider. With three items, positions 0 and 1 show one
        // and position 2 does not.
        view.setShowDivider(position < getItems().size() - 1);
    }
}
