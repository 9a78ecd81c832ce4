/*
 * Feeds airline search results into a RecyclerView with one AirlineItemView per row; the shared
 * ItemAdapter holds the items and the click listener.
 */
package com.fensavio.app.presentation.flightnumber.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.fensavio.app.model.data.domain.Airline;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.presentation.common.view.ItemHolder;
import com.fensavio.app.presentation.flightnumber.widget.AirlineItemView;

public class AirlineAdapter extends ItemAdapter<Airline, AirlineItemView> {

    private Context context;

    /**
     * The context is kept only so createItemView can build row views.
     */
    public AirlineAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected AirlineItemView createItemView(ViewGroup parent, int viewType) {
        return new AirlineItemView(context);
    }

    @Override
    public void onBindViewHolder(ItemHolder<AirlineItemView> holder, int position) {
        // Passes the adapter's click listener so a row tap reaches onItemClick.
        holder.getView().bind(getItems().get(position), getClickListener());
    }
}
