/*
 * Gson-mapped vehicle class: a type string and the list of CarDetails offered in it, which is null
 * when car_details is absent from the JSON.
 */
package com.fensavio.app.model.data.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A vehicle class and the cars the suppliers offer in it.
 */
public class CarType implements Serializable {

    @SerializedName("type")
    private String type;

    @SerializedName("car_details")
    private List<CarDetails> carDetails;

    public String getType() {
        return type;
    }

    public List<CarDetails> getCarDetails() {
        return carDetails;
    }
}
