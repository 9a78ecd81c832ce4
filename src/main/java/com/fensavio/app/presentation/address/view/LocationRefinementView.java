/*
 * Vertical container that inflates view_location_refinement with a RecyclerView of candidates and
 * a close icon. init wires the adapter's item clicks and the close button to the listener held in
 * actions, which is read at tap time, so setActions may come before or after setLocations and can
 * be replaced later. Until actions is set, taps are ignored.
 */
package com.fensavio.app.presentation.address.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.address.adapter.LocationRefinementAdapter;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;

import java.util.List;

/**
 * Sheet offering the candidates of a place that has more than one match. A tapped candidate goes
 * to selectRefinedLocation; the close button asks the host to hide the sheet.
 */
public class LocationRefinementView extends LinearLayout {

    public interface LocationRefinementListener {
        void hideRefinement();

        void selectRefinedLocation(Location location);
    }

    /**
     * Created in init and kept for the view's life; setLocations only swaps its items.
     */
    private LocationRefinementAdapter adapter;
    private LocationRefinementListener actions;

    public LocationRefinementView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The AttributeSet constructor lets the sheet be declared in XML; both constructors run the
     * same init.
     */
    public LocationRefinementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_location_refinement, this);

        RecyclerView recycler = (RecyclerView) findViewById(R.id.rv_refinement);
        // Vertical and not reversed, so the first candidate is at the top.
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new LocationRefinementAdapter();
        adapter.setClickListener(new ItemAdapter.ItemClickListener<Location>() {
            @Override
            public void onItemClick(View view, Location item) {
                // Checked on every tap, since actions may not be set yet.
                if (actions != null) {
                    actions.selectRefinedLocation(item);
                }
            }
        });
        recycler.setAdapter(adapter);

        findViewById(R.id.iv_refinement_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actions != null) {
                    actions.hideRefinement();
                }
            }
        });
    }

    public void setActions(LocationRefinementListener actions) {
        this.actions = actions;
    }

    public void setLocations(List<Location> locations) {
        // Hands the list to the adapter as is; no copy or filtering happens here.
        adapter.setItems(locations);
    }
}
