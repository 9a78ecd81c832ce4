/*
 * Row view for one airline that shows its name and IATA code; it inflates its own layout and
 * reports taps with the airline it currently shows.
 */
package com.fensavio.app.presentation.flightnumber.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.Airline;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;

public class AirlineItemView extends LinearLayout {

    private TextView airlineNameView;
    private TextView iataView;

    public AirlineItemView(Context context) {
        super(context);
        initView(context);
    }

    public AirlineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AirlineItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor ends here, so the row works whether it is built in code or from XML; the
     * layout is inflated with this view as its root.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_airline_item, this, true);
        airlineNameView = (TextView) findViewById(R.id.airline);
        iataView = (TextView) findViewById(R.id.iata_text);
    }

    /**
     * The click listener is replaced on every bind, so a recycled row reports its new airline and
     * not the one it first showed. listener must not be null, since the click calls it directly.
     */
    public void bind(final Airline airline, final ItemAdapter.ItemClickListener<Airline> listener) {
        airlineNameView.setText(airline.getName());
        iataView.setText(airline.getIata());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, airline);
            }
        });
    }
}
