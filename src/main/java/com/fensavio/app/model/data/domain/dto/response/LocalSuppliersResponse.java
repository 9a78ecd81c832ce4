/*
 * Reply type of getLocalSuppliers, which posts a CoordinatesRequest; the local_suppliers array is
 * bound to a list of LocalSupplierDetails and is null when absent.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.fensavio.app.model.data.domain.LocalSupplierDetails;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Local suppliers near a point.
 */
public class LocalSuppliersResponse extends BaseResponse {

    @SerializedName("local_suppliers")
    private List<LocalSupplierDetails> localSupplierDetails;

    public List<LocalSupplierDetails> getLocalSupplierDetails() {
        return localSupplierDetails;
    }
}
