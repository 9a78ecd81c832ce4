/*
 * Shows locations as LocationItemView rows, each bound to the shared click listener, with dividers
 * between rows.
 */
package com.fensavio.app.presentation.address.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.address.view.LocationItemView;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.presentation.common.view.ItemHolder;

import java.util.List;

public class LocationListAdapter extends ItemAdapter<Location, LocationItemView> {

    private final Context context;

    public LocationListAdapter(Context context) {
        this.context = context;
    }

    /**
     * All rows share one type and use the constructor's context rather than the parent's.
     */
    @Override
    protected LocationItemView createItemView(ViewGroup parent,
                                              int viewType) {
        return new LocationItemView(context);
    }

    @Override
    public void onBindViewHolder(ItemHolder<LocationItemView> holder,
                                 int position) {
        LocationItemView view = holder.getView();

        // The list is read once, so binding and the divider test see the same items. With a single
        // item, position 0 gets no divider.
        List<Location> items = getItems();
        view.bind(items.get(position),
                  getClickListener());
        // add a divider if we're not at the end of the list
        view.setShowDivider(position < items.size() - 1);
    }
}
