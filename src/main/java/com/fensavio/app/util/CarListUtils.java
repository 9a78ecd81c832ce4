/*
 * Compares car lists element by element through List.equals and CarDetails.equals; null equals
 * only null, and a null list never equals an empty one.
 */
package com.fensavio.app.util;

import com.fensavio.app.model.data.domain.CarDetails;

import java.util.List;

public final class CarListUtils {

    private CarListUtils() {
    }

    /**
     * Two lists are the same when they hold equal cars in the same order; two nulls are the same.
     */
    public static boolean isSameList(List<CarDetails> first, List<CarDetails> second) {
        return first == null ? second == null : first.equals(second);
    }
}
