/*
 * Fluent sorter: of wraps a list, sortBy optionally picks the ordering, and getSortedCars sorts by
 * ETA or by price comparator. Sorting is done in place on the caller's list, and that same list is
 * returned. The original list is therefore reordered and must be mutable.
 */
package com.fensavio.app.model.data.domain.sorting;

import com.fensavio.app.model.data.domain.CarDetails;
import com.fensavio.app.sorting.CarDetailsEtaComparator;
import com.fensavio.app.sorting.CarDetailsPriceComparator;

import java.util.Collections;
import java.util.List;

public class CarListSorter {

    /**
     * With no sortBy call, cars are ordered by ETA.
     */
    private static final SortType DEFAULT_SORT_TYPE = SortType.DISTANCE;

    private final List<CarDetails> carDetails;

    private SortType sortType = DEFAULT_SORT_TYPE;

    private CarListSorter (List<CarDetails> carDetails) {
        this.carDetails = carDetails;
    }

    public static CarListSorter of(List<CarDetails> carDetails) {
        return new CarListSorter(carDetails);
    }

    public CarListSorter sortBy(SortType sortType) {
        // A null argument keeps the current sort type, so sortType itself is never null.
        if(sortType != null)
            this.sortType = sortType;

        return this;
    }

    public List<CarDetails> getSortedCars(){
        return sortCars(carDetails, sortType);
    }

    private List<CarDetails> sortCars(List<CarDetails> carDetailsList, SortType sortType) {
        switch (sortType) {
            // DISTANCE ordering is implemented with the ETA comparator.
            case DISTANCE:
                Collections.sort(carDetailsList, new CarDetailsEtaComparator());
                break;
            case PRICE:
                Collections.sort(carDetailsList, new CarDetailsPriceComparator());
                break;
            // Unreachable while SortType has only two constants; a new constant would leave the
            // list in its existing order.
            default:
                break;
        }

        return carDetailsList;
    }

}
