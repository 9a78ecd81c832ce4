/*
 * Banner showing how many trips are live that reports a tap on its interaction area together with
 * the trip list. setTrips stores the list, updates the count label and only then installs the
 * click handler, so taps made before the first setTrips do nothing.
 */
package com.fensavio.app.presentation.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.TripDetails;

import java.util.ArrayList;

public class LiveIndicatorView extends LinearLayout implements View.OnClickListener {

    private TextView countLabel;
    private LinearLayout interactionContainer;
    private ArrayList<TripDetails> trips;
    private Listener listener;

    public LiveIndicatorView(Context context) {
        this(context, null);
    }

    public LiveIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_live_indicator, this);
        interactionContainer = (LinearLayout) view.findViewById(
                R.id.ll_live_indicator_interaction_container);
        countLabel = (TextView) view.findViewById(R.id.count_label);
    }

    /**
     * The list must not be null. A size of 1 picks the singular string; any other size, 0
     * included, fills the count into the plural format, so 3 trips gives live_indicator_label
     * formatted with 3.
     */
    public void setTrips(ArrayList<TripDetails> trips) {
        this.trips = trips;
        if (trips.size() == 1) {
            countLabel.setText(getResources().getString(R.string.live_indicator_label_one));
        } else {
            countLabel.setText(getResources().getString(R.string.live_indicator_label, trips.size()));
        }
        interactionContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only taps on the interaction container are forwarded, and only when a listener is set.
        if(view.equals(interactionContainer) && listener != null) {
            listener.onTripsClicked(trips);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onTripsClicked(ArrayList<TripDetails> trips);
    }
}
