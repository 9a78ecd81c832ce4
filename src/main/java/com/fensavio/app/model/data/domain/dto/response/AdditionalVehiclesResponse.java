/*
 * Reply type of getAdditionalVehicles: a list of AdditionalCarType bound from car_types beside the
 * shared success and error fields, null when the key is missing.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.fensavio.app.model.data.domain.AdditionalCarType;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Vehicle classes near the pickup that are shown on the map only.
 */
public class AdditionalVehiclesResponse extends BaseResponse {

    @SerializedName("car_types")
    private List<AdditionalCarType> carTypes;

    public List<AdditionalCarType> getCarTypes() {
        return carTypes;
    }
}
