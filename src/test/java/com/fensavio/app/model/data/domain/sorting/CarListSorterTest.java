/*
 * Builds CarDetails from JSON with string values, as the API sends them, and checks the orders
 * CarListSorter gives. With no sort type it orders by ETA, and with SortType.PRICE by fare, each
 * compared as numbers with missing or non-numeric values last.
 */
package com.fensavio.app.model.data.domain.sorting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fensavio.app.model.data.domain.CarDetails;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The supplier list's two orders: by ETA (the default) and by fare, as numbers; cars lacking the value go last. */
public class CarListSorterTest {

    /**
     * Compared as text, "12" would come before "3" and "10.25" before "9.50", so the expected
     * orders show that the values are compared as numbers; "soon" and null count as missing.
     */
    private final List<CarDetails> cars = new ArrayList<>(Arrays.asList(
            car("A", "12", "9.50"),
            car("B", null, "7.00"),
            car("C", "3", null),
            car("D", "5", "10.25"),
            car("E", "soon", "8")));

    @Test
    public void byDefaultTheNearestComeFirstAndCarsWithoutAnEtaLast() {
        List<CarDetails> sorted = CarListSorter.of(cars).sortBy(null).getSortedCars();

        // The default sort works on the given list and returns that same list.
        assertSame(cars, sorted);
        // ETAs 3, 5 and 12 come first, then B (null) and E ("soon") in their input order.
        assertEquals("CDABE", taxis(sorted));
    }

    @Test
    public void byPriceTheCheapestComeFirstAndCarsWithoutAFareLast() {
        List<CarDetails> sorted = CarListSorter.of(cars).sortBy(SortType.PRICE).getSortedCars();

        // Fares 7.00, 8, 9.50 and 10.25 come first, then C, which has no fare.
        assertEquals("BEADC", taxis(sorted));
    }

    private static CarDetails car(String taxiId, String eta, String fare) {
        return new Gson().fromJson(String.format("{\"taxi_id\":\"%s\",\"eta\":%s,\"fare\":%s}",
                taxiId, quoted(eta), quoted(fare)), CarDetails.class);
    }

    private static String quoted(String value) {
        // A missing value becomes JSON null rather than a quoted string.
        return value == null ? "null" : "\"" + value + "\"";
    }

    private static String taxis(List<CarDetails> cars) {
        StringBuilder taxis = new StringBuilder();
        for (CarDetails car : cars) {
            taxis.append(car.getTaxiId());
        }
        return taxis.toString();
    }
}
