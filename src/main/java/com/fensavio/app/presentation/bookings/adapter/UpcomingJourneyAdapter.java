/*
 * Shows upcoming trips in a RecyclerView. Each row is a new UpcomingJourneyItemView made from the
 * stored context, with parent and viewType ignored, and binding hands the row the TripDetails at
 * its position plus the adapter's click listener.
 */
package com.fensavio.app.presentation.bookings.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.bookings.views.UpcomingJourneyItemView;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.presentation.common.view.ItemHolder;

public class UpcomingJourneyAdapter extends ItemAdapter {

    private Context context;

    public UpcomingJourneyAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return createUpcomingItemView(parent, viewType);
    }

    protected UpcomingJourneyItemView createUpcomingItemView(ViewGroup parent, int viewType) {
        return new UpcomingJourneyItemView(context);
    }

    public void bindItem(ItemHolder<UpcomingJourneyItemView> holder, int position) {
        holder.getView().bind((TripDetails)getItems().get(position), getClickListener());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast expects every holder to wrap an UpcomingJourneyItemView, and bindItem expects
        // the item list to hold only TripDetails.
        bindItem((ItemHolder<UpcomingJourneyItemView>) holder, position);
    }
}
