/*
 * Adapts a list of LocalSupplierDetails into LocalSupplierView rows. Each row is built from the
 * context given at construction and bound to its item and the adapter's click listener.
 */
package com.fensavio.app.presentation.booking.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.fensavio.app.model.data.domain.LocalSupplierDetails;
import com.fensavio.app.presentation.booking.view.LocalSupplierView;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.presentation.common.view.ItemHolder;

public class SupplierAdapter extends ItemAdapter<LocalSupplierDetails, LocalSupplierView> {
    
    private Context context;
    
    public SupplierAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected LocalSupplierView createItemView(ViewGroup view, int viewType) {
        return new LocalSupplierView(context);
    }

    @Override
    public void onBindViewHolder(ItemHolder<LocalSupplierView> holder, int position) {
        LocalSupplierView supplierView = holder.getView();
        // Each bind reuses the holder's view and rebinds it, so any row state must come from the
        // item passed here.
        supplierView.bind((LocalSupplierDetails) getItems().get(position), getClickListener());
    }
}
