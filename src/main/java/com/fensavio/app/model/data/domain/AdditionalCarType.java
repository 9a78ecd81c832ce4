/*
 * Gson-mapped group of car positions under one type string. The list stays null when the JSON has
 * no car_details key, so callers must check before iterating.
 */
package com.fensavio.app.model.data.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A vehicle class shown on the map only, with the positions of its cars.
 */
public class AdditionalCarType implements Serializable {

    @SerializedName("type")
    private String type;

    @SerializedName("car_details")
    private List<AdditionalCarDetails> carDetails;

    public String getType() {
        return type;
    }

    public List<AdditionalCarDetails> getCarDetails() {
        return carDetails;
    }
}
