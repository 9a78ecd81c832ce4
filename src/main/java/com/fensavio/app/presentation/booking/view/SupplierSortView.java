/*
 * Provides two toggle buttons that choose between distance and price sorting and report the choice
 * to a SortListener. setSelectedSortMethod stores the method and restyles both buttons. Clicks and
 * setLocation call it and then notify the listener, while the initial DISTANCE selection in init
 * does not. Price sorting is allowed only after setLocation has received a non-null location;
 * before that, a price tap calls onPriceSortUnavailable instead. The listener is called without a
 * null check, so setListener must come before setLocation and any click.
 */
package com.fensavio.app.presentation.booking.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.sorting.SortType;

public class SupplierSortView extends LinearLayout implements View.OnClickListener {

    private LinearLayout etaButton;
    private TextView etaText;
    private LinearLayout priceButton;
    private TextView priceText;
    private int selectedColor;
    private int unselectedColor;
    private SortListener listener;
    private SortType sortMethod;
    /**
     * Set only by setLocation, and it decides whether the price button sorts or asks for a
     * location.
     */
    private boolean hasLocation = false;

    public SupplierSortView(final Context context) {
        this(context, null, 0);
    }

    public SupplierSortView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SupplierSortView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_supplier_sort, this);
        selectedColor = ContextCompat.getColor(getContext(), R.color.sorter_pink);
        unselectedColor = ContextCompat.getColor(getContext(), R.color.white);

        etaButton = (LinearLayout) rootView.findViewById(R.id.eta_button);
        etaText = (TextView) rootView.findViewById(R.id.eta_text);
        priceButton = (LinearLayout) rootView.findViewById(R.id.price_button);
        priceText = (TextView) rootView.findViewById(R.id.price_text);

        // The initial style matches the DISTANCE default that SupplierListView starts with.
        etaButton.setActivated(true);
        priceButton.setActivated(false);
        setSelectedSortMethod(SortType.DISTANCE);

        etaButton.setOnClickListener(this);
        priceButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        // The ETA button selects DISTANCE sorting, and a tap reports it even when it was already
        // selected.
        if (view.equals(etaButton)) {
            setSelectedSortMethod(SortType.DISTANCE);
            listener.onSortMethodChanged(sortMethod);
        } else if (view.equals(priceButton)) {
            if (hasLocation) {
                setSelectedSortMethod(SortType.PRICE);
                listener.onSortMethodChanged(sortMethod);
            } else {
                listener.onPriceSortUnavailable();
            }
        }
    }

    private void setSelectedSortMethod(SortType method) {
        this.sortMethod = method;
        switch (method) {
            case DISTANCE:
                selectDistanceStyle();
                break;
            case PRICE:
                selectPriceStyle();
                break;
        }
    }

    /**
     * The active button shows white text and the inactive one the pink color, e.g. under distance
     * sorting the ETA label is white and the price label pink.
     */
    private void selectDistanceStyle() {
        priceButton.setActivated(false);
        priceText.setTextColor(selectedColor);
        etaButton.setActivated(true);
        etaText.setTextColor(unselectedColor);
    }

    private void selectPriceStyle() {
        etaButton.setActivated(false);
        etaText.setTextColor(selectedColor);
        priceButton.setActivated(true);
        priceText.setTextColor(unselectedColor);
    }

    public void setLocation(final Location location, boolean etaEnabled) {
        if (null == location) {
            hasLocation = false;
            // A location switches to price sorting and a missing one switches back to distance;
            // the listener is told either way, even if the method did not change.
            setSelectedSortMethod(SortType.DISTANCE);
        } else {
            hasLocation = true;
            setSelectedSortMethod(SortType.PRICE);
        }

        setEtaButtonIsClickable(etaEnabled);

        listener.onSortMethodChanged(sortMethod);
    }

    private void setEtaButtonIsClickable(boolean etaEnabled) {
        // A disabled ETA button is dimmed to 60% opacity and stops taking clicks, yet it keeps its
        // selected style while distance is the method.
        etaButton.setAlpha(etaEnabled ? 1 : 0.6f);
        etaText.setAlpha(!etaEnabled ? 0.6f : 1);
        etaButton.setClickable(etaEnabled);
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    /* INTERFACE */
    public interface SortListener {
        void onSortMethodChanged(SortType sortMethod);

        void onPriceSortUnavailable();
    }
}
