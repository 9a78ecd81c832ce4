/*
 * Binds each location to a LocationRefinementItemView with the shared click listener; no dividers
 * are set here.
 */
package com.fensavio.app.presentation.address.adapter;

import android.view.ViewGroup;

import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.address.view.LocationRefinementItemView;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.presentation.common.view.ItemHolder;

public class LocationRefinementAdapter extends ItemAdapter<Location, LocationRefinementItemView> {

    /**
     * No context is stored, because each row takes its context from the parent view group.
     */
    @Override
    protected LocationRefinementItemView createItemView(ViewGroup parent,
                                                        int viewType) {
        return new LocationRefinementItemView(parent.getContext());
    }

    @Override
    public void onBindViewHolder(ItemHolder<LocationRefinementItemView> holder,
                                 int position) {
        holder.getView()
              .bind(getItems().get(position),
                    getClickListener());
    }
}
