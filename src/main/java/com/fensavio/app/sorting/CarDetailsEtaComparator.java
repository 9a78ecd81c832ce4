/*
 * Compares the ETA strings through NumberParser, so an unreadable ETA becomes Double.MAX_VALUE,
 * sorts after every readable one and ties with other unreadable ETAs.
 */
package com.fensavio.app.sorting;

import com.fensavio.app.model.data.domain.CarDetails;

import java.util.Comparator;

/**
 * Orders cars by ETA in minutes, soonest first. A car without a readable ETA goes last.
 */
public class CarDetailsEtaComparator implements Comparator<CarDetails> {

    @Override
    public int compare(CarDetails first, CarDetails second) {
        return Double.compare(NumberParser.parse(first.getEta()), NumberParser.parse(second.getEta()));
    }
}
