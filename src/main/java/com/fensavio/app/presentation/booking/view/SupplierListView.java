/*
 * Hosts the panel that lists either car offers or local suppliers in a single RecyclerView,
 * switching between CarAdapter and SupplierAdapter. Car mode combines three inputs: the car types
 * from showCarTypes, the vehicle class chosen in VehicleClassSelector and held by
 * VehicleClassPicker, and the sort chosen in SupplierSortView. refreshCars picks the matching car
 * type, sorts it and pushes it to the adapter. The sortMethod and needsRefresh fields are shared
 * by these paths, and needsRefresh forces an adapter update even when the sorted list is
 * unchanged. Taps, selections and loaded cars are reported to the SupplierActions passed to
 * setActions.
 */
package com.fensavio.app.presentation.booking.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.CarDetails;
import com.fensavio.app.model.data.domain.CarType;
import com.fensavio.app.model.data.domain.LocalSupplierDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.sorting.CarListSorter;
import com.fensavio.app.model.data.domain.sorting.SortType;
import com.fensavio.app.presentation.booking.adapter.CarAdapter;
import com.fensavio.app.presentation.booking.adapter.SupplierAdapter;
import com.fensavio.app.presentation.booking.selector.VehicleClassPicker;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.presentation.common.adapter.ItemAdapter.ItemClickListener;
import com.fensavio.app.presentation.view.vehicleclass.VehicleClass;
import com.fensavio.app.util.CarListUtils;

import java.util.List;
import java.util.Locale;

public class SupplierListView extends FrameLayout implements View.OnClickListener,
        SupplierSortView.SortListener, VehicleClassSelector.SelectionListener {

    private RelativeLayout handleView;
    private ImageView handleArrow;
    private VehicleClassSelector vehicleSelector;
    private RecyclerView supplierRecycler;
    private ProgressBar progressBar;
    private TextView errorText;
    private SupplierSortView sortView;
    private SupplierAdapter localSuppliersAdapter;
    private CarAdapter carsAdapter;
    private List<CarType> carTypes;
    private VehicleClassPicker carTypeFilter;
    private SupplierActions actions;
    /**
     * Starts as DISTANCE, the same method SupplierSortView selects when it inflates.
     */
    private SortType sortMethod = SortType.DISTANCE;
    /**
     * Set by any change that alters how rows draw without changing the cars, and cleared once
     * refreshCars has pushed a list.
     */
    private boolean needsRefresh = false;

    /**
     * Both item listeners skip the call while no SupplierActions has been set.
     */
    private ItemClickListener<CarDetails> carClickListener = new ItemClickListener<CarDetails>() {
        @Override
        public void onItemClick(final View itemView, final CarDetails car) {
            if (actions != null) {
                actions.onCarSelected(car);
            }
        }
    };

    private ItemClickListener<LocalSupplierDetails> localSupplierClickListener =
            new ItemClickListener<LocalSupplierDetails>() {

                @Override
                public void onItemClick(final View itemView, final LocalSupplierDetails item) {
                    if (actions != null) {
                        // Only the supplier's phone number is passed on, not the whole item.
                        SupplierListView.this.actions.onLocalSupplierSelected(item.getPhoneNumber());
                    }
                }
            };

    public SupplierListView(final Context context) {
        super(context);
        init(context);
    }

    public SupplierListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_supplier_list, this);
        handleView = (RelativeLayout) rootView.findViewById(R.id.handle);
        handleArrow = (ImageView) rootView.findViewById(R.id.handle_arrow);
        vehicleSelector = (VehicleClassSelector) rootView.findViewById(R.id.vehicle_class_selector);
        supplierRecycler = (RecyclerView) rootView.findViewById(R.id.supplier_recycler);
        progressBar = (ProgressBar) rootView.findViewById(R.id.supplier_progress_bar);
        errorText = (TextView) rootView.findViewById(R.id.tv_supplier_error);
        sortView = (SupplierSortView) rootView.findViewById(R.id.ssv_sorter);

        handleView.setOnClickListener(this);

        // The picker is built over the same selector whose tab selections this view receives as
        // its listener.
        carTypeFilter = new VehicleClassPicker(vehicleSelector);
        vehicleSelector.setListener(this);

        LinearLayoutManager layout = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        supplierRecycler.setHasFixedSize(true);
        supplierRecycler.setLayoutManager(layout);
        supplierRecycler.setItemAnimator(new DefaultItemAnimator());
        carsAdapter = new CarAdapter(context);
        carsAdapter.setClickListener(carClickListener);
        localSuppliersAdapter = new SupplierAdapter(context);
        localSuppliersAdapter.setClickListener(localSupplierClickListener);
        // Car mode is the starting mode; the supplier adapter is kept ready for
        // showLocalSuppliers.
        supplierRecycler.setAdapter(carsAdapter);
        sortView.setListener(this);
    }

    @Override
    public void onClick(final View view) {
        // actions is used here without a null check, so setActions must come before a handle tap.
        if (view.equals(handleView)) {
            actions.onPanelHandleClicked(view);
        }
    }

    public void setHandleRotation(final int degrees) {
        handleArrow.setRotation(degrees);
    }

    // SUPPLIER LIST SETUP
    public void showLoading() {
        sortView.setVisibility(INVISIBLE);
        vehicleSelector.setVisibility(INVISIBLE);
        supplierRecycler.setVisibility(INVISIBLE);
        errorText.setVisibility(GONE);
        // Only a GONE progress bar is revealed; one left INVISIBLE stays hidden.
        if (progressBar.getVisibility() == GONE) {
            progressBar.setVisibility(VISIBLE);
        }
    }

    public void showCarTypes(List<CarType> newCarTypes, boolean showEta) {
        // Swapping first makes the car adapter the recycler's adapter before refreshCars fills it.
        swapAdapter(carsAdapter);
        carTypes = newCarTypes;

        carTypeFilter.updateClasses(newCarTypes);

        supplierRecycler.setVisibility(VISIBLE);
        vehicleSelector.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        errorText.setVisibility(GONE);

        // A null list still switches to car mode and updates the picker, but the rows already in
        // the adapter remain.
        if (null != newCarTypes) {
            refreshCars();
        }

        sortView.setVisibility(VISIBLE);
        setShowEta(showEta);
    }

    public void showLocalSuppliers(List<LocalSupplierDetails> suppliers) {
        Log.d("SupplierListView", "showLocalSuppliers");
        swapAdapter(localSuppliersAdapter);
        localSuppliersAdapter.setItems(suppliers);
        localSuppliersAdapter.notifyDataSetChanged();

        progressBar.setVisibility(GONE);
        errorText.setVisibility(GONE);
        supplierRecycler.setVisibility(VISIBLE);
        // The class tabs and sort buttons apply only to cars, so they are removed from the layout
        // here.
        vehicleSelector.setVisibility(GONE);
        sortView.setVisibility(GONE);
    }

    private void swapAdapter(final ItemAdapter adapter) {
        RecyclerView.Adapter oldAdapter = supplierRecycler.getAdapter();
        // setAdapter is skipped when that adapter is already attached, so switching to the current
        // mode does not reset the recycler.
        if (oldAdapter == null || !oldAdapter.equals(adapter)) {
            supplierRecycler.setAdapter(adapter);
        }
    }

    public void showEmptyLocalSuppliers() {
        progressBar.setVisibility(GONE);
        errorText.setText(getResources().getString(R.string.empty_local_suppliers));
        errorText.setVisibility(VISIBLE);
        // INVISIBLE keeps the recycler's space while the message is shown.
        supplierRecycler.setVisibility(INVISIBLE);
        vehicleSelector.setVisibility(GONE);
        sortView.setVisibility(GONE);
    }

    public void refreshCars() {
        // Does nothing until showCarTypes has supplied a non-null list.
        if (carTypes != null) {
            final String type = carTypeFilter.getSelected().getName();
            for (CarType carType : carTypes) {
                // Car types are matched to the selected class by name, and TextUtils.equals treats
                // two nulls as equal. The loop has no break, so if several types match, each one
                // is processed and the last sets the error text.
                if (TextUtils.equals(carType.getType(), type)) {
                    List<CarDetails> newCars = CarListSorter.of(carType.getCarDetails()).sortBy(sortMethod)
                            .getSortedCars();
                    // The comparison with the adapter's current rows lets an unchanged list skip
                    // the redraw and the onCarsLoaded call.
                    boolean isSameListOfCars = CarListUtils.isSameList(carsAdapter.getItems(), newCars);

                    if (needsRefresh || !isSameListOfCars) {
                        carsAdapter.setItems(newCars);
                        carsAdapter.notifyDataSetChanged();
                        // onCarsLoaded is called without a null check, so actions must be set
                        // before cars are refreshed.
                        actions.onCarsLoaded(newCars);

                        needsRefresh = false;
                    }

                    errorText.setText(getResources().getString(R.string.empty_cars, carType.getType().toLowerCase(
                            Locale.getDefault())));
                    // The empty-type message is rebuilt on every pass, e.g. type "Taxi" fills it
                    // with "taxi", and it shows only when the sorted list is empty.
                    errorText.setVisibility(newCars.isEmpty() ? VISIBLE : GONE);
                }
            }
        }
    }

    public void setShowFares(boolean showFares) {
        carsAdapter.setShowFares(showFares);
        // The rows change even though the cars do not, so the next refreshCars must push the list
        // again.
        needsRefresh = true;
    }

    public void setShowEta(boolean showEta) {
        carsAdapter.setShowEta(showEta);
    }

    // "CAR TYPE" FILTER SETUP

    public void updateLocation(Location location, boolean etaAvailable) {
        sortView.setLocation(location, etaAvailable);
    }

    @Override
    public void onVehicleClassSelected(VehicleClass vehicleClass) {
        // The selection is stored in the picker before refreshCars, which reads it back through
        // getSelected.
        carTypeFilter.setSelected(vehicleClass);
        needsRefresh = true;
        refreshCars();
        carsAdapter.notifyDataSetChanged();
        actions.onVehicleClassSelected(vehicleClass);
    }

    // SORT VIEW SETUP
    @Override
    public void onSortMethodChanged(SortType sortMethod) {
        // The change is reported with the old and new method names, and only when the method
        // actually changed.
        if (null != actions && this.sortMethod != sortMethod) {
            actions.onSortChanged(this.sortMethod.toString(), sortMethod.toString());
        }
        // The field is updated before refreshCars because refreshCars sorts by it; the adapter's
        // sort order is set afterwards.
        this.sortMethod = sortMethod;
        needsRefresh = true;
        refreshCars();
        carsAdapter.setSortOrder(sortMethod);
    }

    @Override
    public void onPriceSortUnavailable() {
        // SupplierSortView calls this when price sorting is tapped without a location.
        actions.openDropOffAddressSearch();
    }

    public void setActions(SupplierActions actions) {
        this.actions = actions;
    }

    public void clearFares() {
        List<CarDetails> cars = carsAdapter.getItems();
        if (cars != null && !cars.isEmpty()) {
            // Fares are nulled in place on the adapter's own CarDetails objects and the rows are
            // then redrawn; a null or empty list is left alone.
            for (CarDetails car : cars) {
                car.setFare(null);
            }
            carsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Callbacks for the host; each method is reached from a tap, a selection, a sort change or a
     * refresh in this view.
     */
    public interface SupplierActions {

        void onCarSelected(CarDetails car);

        void onVehicleClassSelected(VehicleClass vehicleClass);

        void onLocalSupplierSelected(String phone);

        void onCarsLoaded(List<CarDetails> cars);

        void onSortChanged(String fromMethod, String toMethod);

        void openDropOffAddressSearch();

        void onPanelHandleClicked(View handleView);
    }
}
