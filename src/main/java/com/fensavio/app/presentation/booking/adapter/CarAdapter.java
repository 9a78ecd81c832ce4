/*
 * Adapts a list of CarDetails into SupplierItemView rows. It passes each row three display
 * settings held by the adapter: whether fares show, whether ETAs show, and the sort type. Changing
 * any setting rebinds every row.
 */
package com.fensavio.app.presentation.booking.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.fensavio.app.model.data.domain.CarDetails;
import com.fensavio.app.model.data.domain.sorting.SortType;
import com.fensavio.app.presentation.booking.view.SupplierItemView;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.presentation.common.view.ItemHolder;

public class CarAdapter extends ItemAdapter<CarDetails, SupplierItemView> {
    private Context context;
    /**
     * Defaults are fares hidden, ETAs shown and DISTANCE sorting, until a setter changes them.
     */
    private boolean showFares = false;
    private boolean showEta = true;
    private SortType sortOrder = SortType.DISTANCE;

    public CarAdapter(Context context) {
        this.context = context;

    }

    @Override
    protected SupplierItemView createItemView(ViewGroup view, int viewType) {
        return new SupplierItemView(context);
    }

    @Override
    public void onBindViewHolder(ItemHolder<SupplierItemView> holder, int position) {
        SupplierItemView carView = holder.getView();
        // The cast assumes the item at position is a CarDetails. The current flags and the shared
        // click listener are handed to the row on every bind.
        carView.bind((CarDetails) getItems().get(position), showFares, showEta, sortOrder,
                     getClickListener());
    }

    public void setShowFares(boolean showFares) {
        this.showFares = showFares;
        // Rows read the flags only when bound, so without notifyDataSetChanged the visible rows
        // would keep the old setting.
        notifyDataSetChanged();
    }

    public void setShowEta(boolean showEta) {
        this.showEta = showEta;
        notifyDataSetChanged();
    }

    public void setSortOrder(SortType sortOrder) {
        this.sortOrder = sortOrder;
        notifyDataSetChanged();
    }
}
