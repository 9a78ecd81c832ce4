/*
 * Result of Location.getLocationType: a plain place, or a UK or US airport.
 */
package com.fensavio.app.model.data.domain.booking;

public enum LocationType {
    STANDARD,
    AIRPORT_UK,
    AIRPORT_US
}
