/*
 * Inflates a one-line row that shows a local supplier's name and, when tapped, hands the bound
 * LocalSupplierDetails to an optional click listener. Callers construct the view, then call bind
 * for each supplier it should display, and each bind replaces the previous click handler.
 */
package com.fensavio.app.presentation.booking.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.LocalSupplierDetails;
import com.fensavio.app.presentation.common.adapter.ItemAdapter.ItemClickListener;

public class LocalSupplierView extends LinearLayout {

    private TextView supplierName;

    public LocalSupplierView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as the root attaches the layout's children directly to it, so
        // the name view can be found on rootView.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_local_supplier, this);
        supplierName = (TextView) rootView.findViewById(R.id.tv_supplier);
    }

    public void bind(final LocalSupplierDetails details, final ItemClickListener<LocalSupplierDetails> listener) {
        String supplier = details.getName();
        supplierName.setText(supplier);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With a null listener the row is still tappable but reports nothing.
                if (listener != null) {
                    listener.onItemClick(v, details);
                }
            }
        });
    }
}
