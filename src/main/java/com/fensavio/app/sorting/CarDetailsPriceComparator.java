/*
 * Compares fare strings through NumberParser; a missing or malformed fare becomes
 * Double.MAX_VALUE, sorts last and ties with the others like it.
 */
package com.fensavio.app.sorting;

import com.fensavio.app.model.data.domain.CarDetails;

import java.util.Comparator;

/**
 * Orders cars by fare, cheapest first. A car without a readable fare goes last.
 */
public class CarDetailsPriceComparator implements Comparator<CarDetails> {

    @Override
    public int compare(CarDetails first, CarDetails second) {
        return Double.compare(NumberParser.parse(first.getFare()), NumberParser.parse(second.getFare()));
    }
}
