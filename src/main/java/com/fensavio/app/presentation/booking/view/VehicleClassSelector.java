/*
 * Shows vehicle classes as tabs and reports the class of a selected tab to a SelectionListener.
 * setData rebuilds the tabs only when the new array differs from the stored one. Each tab carries
 * its VehicleClass as its tag and an UnavailableVehicleView as its custom view, and the tab
 * listener set up in init reads that tag back on selection.
 */
package com.fensavio.app.presentation.booking.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.fensavio.app.R;
import com.fensavio.app.presentation.view.vehicleclass.VehicleClass;

public class VehicleClassSelector extends RelativeLayout {

    private TabLayout tabs;
    /**
     * The array last accepted by setData, kept for the change check.
     */
    private VehicleClass[] vehicleClasses;
    private SelectionListener listener;

    public VehicleClassSelector(Context context) {
        this(context, null, 0);
    }

    public VehicleClassSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VehicleClassSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.view_vehicle_selector, this);
        tabs = (TabLayout) rootView.findViewById(R.id.vehicle_tabs);

        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the VehicleClass set in setData; while no listener is set, selections
                // are silent.
                VehicleClass vehicleClass = (VehicleClass) tab.getTag();
                if (listener != null) {
                    listener.onVehicleClassSelected(vehicleClass);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // not needed
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // not needed
            }
        });
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setData(VehicleClass[] vehicleClasses) {
        if (isChanged(this.vehicleClasses, vehicleClasses)) {

            this.vehicleClasses = vehicleClasses;

            // Rebuilding removes every tab; adding the first tab to the emptied TabLayout selects
            // it, which reaches the listener through onTabSelected.
            tabs.removeAllTabs();
            for (VehicleClass vehicleClass : vehicleClasses) {
                TabLayout.Tab tab = tabs.newTab();
                UnavailableVehicleView view = new UnavailableVehicleView(getContext());
                view.setName(vehicleClass.getName());
                view.setAvailable(vehicleClass.getActive());

                tab.setTag(vehicleClass);
                tab.setCustomView(view);

                tabs.addTab(tab);
            }
        }
    }

    private static boolean isChanged(VehicleClass[] origin, VehicleClass[] compared) {
        // A null stored array means setData has not yet accepted data, so any array counts as a
        // change; the new array is expected to be non-null.
        if (origin == null) {
            return true;
        }

        return hasDifferentElements(origin, compared);
    }

    private static boolean hasDifferentElements(VehicleClass[] origin, VehicleClass[] compared) {
        boolean hasDifferentElements = false;
        // The arrays differ if their lengths differ or any position holds unequal classes, e.g.
        // [A, B] against [A, C] differs at index 1, while [A, B] against an equal [A, B] leaves
        // the tabs untouched.
        if (compared.length == origin.length) {
            for (int i = 0; i < origin.length; i++) {
                if (!compared[i].equals(origin[i])) {
                    hasDifferentElements = true;
                    break;
                }
            }
        } else {
            hasDifferentElements = true;
        }
        return hasDifferentElements;
    }

    public interface SelectionListener {

        void onVehicleClassSelected(VehicleClass vehicleClass);
    }
}
