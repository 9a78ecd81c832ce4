/*
 * Reply type of getVehicles. The retry interval lives in BaseResponse; resolveRetryMs gives it, or
 * the caller's default when the reply has none.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.fensavio.app.model.data.domain.CarType;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Vehicle classes near the pickup with the suppliers' offers; may carry a retry interval (retry_ms).
 */
public class VehiclesResponse extends BaseResponse {

    @SerializedName("car_types")
    private List<CarType> carTypes;

    public List<CarType> getCarTypes() {
        return carTypes;
    }
}
