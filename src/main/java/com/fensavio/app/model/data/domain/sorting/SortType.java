/*
 * Orderings for CarListSorter: DISTANCE sorts by ETA, PRICE by price.
 */
package com.fensavio.app.model.data.domain.sorting;

public enum SortType {
    DISTANCE,
    PRICE
}
