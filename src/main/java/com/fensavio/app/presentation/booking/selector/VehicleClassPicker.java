/*
 * Turns CarType entries into VehicleClass items for a VehicleClassSelector and remembers one
 * selected class across updates.
 */
package com.fensavio.app.presentation.booking.selector;

import com.fensavio.app.model.data.domain.CarType;
import com.fensavio.app.presentation.booking.view.VehicleClassSelector;
import com.fensavio.app.presentation.view.vehicleclass.VehicleClass;

import java.util.ArrayList;
import java.util.List;

public class VehicleClassPicker {

    private VehicleClass selected;
    private VehicleClassSelector selector;

    public VehicleClassPicker(VehicleClassSelector selector) {
        this.selector = selector;
    }

    public void updateClasses(List<CarType> types) {
        List<VehicleClass> vehicleClasses = new ArrayList<>();
        for (CarType type : types) {
            String className = type.getType();
            // A class is active only when its car details list has at least one entry.
            boolean active = !type.getCarDetails().isEmpty();
            vehicleClasses.add(new VehicleClass(className, active));
        }

        VehicleClass[] classArray = vehicleClasses.toArray(new VehicleClass[vehicleClasses.size()]);
        selector.setData(classArray);

        // An earlier selection survives updates. Only on the first update is the first class
        // chosen, which needs types to be non-empty at that point.
        setSelected(selected != null ? selected : classArray[0]);
    }

    public VehicleClass getSelected() {
        return selected;
    }

    public void setSelected(VehicleClass vehicleClass) {
        // A class with the same name as the current one doesn't replace it, so the stored object
        // stays the earlier instance.
        if (selected == null || !selected.getName().equals(vehicleClass.getName())) {
            this.selected = vehicleClass;
        }
    }

}
