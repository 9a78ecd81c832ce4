/*
 * Listener whose every SupplierManager callback, success or failure, is an empty body. Handing it
 * to the manager means results still in flight change nothing. That includes vehicles, car types,
 * local suppliers and request acceptance. Timeouts, network errors, unknown errors and refused
 * authorisation are dropped the same way.
 */
package com.fensavio.app.presentation.booking;

import com.fensavio.app.model.bootstrap.SupplierManager;
import com.fensavio.app.model.data.domain.AdditionalCarType;
import com.fensavio.app.model.data.domain.CarType;
import com.fensavio.app.model.data.domain.LocalSupplierDetails;

import java.util.List;

/**
 * Takes the SupplierManager results that arrive after polling has stopped, and drops them.
 */
public class NullSupplierListener implements SupplierManager.SupplierListener {

    @Override
    public void onRequestAccepted() {
    }

    @Override
    public void onNoVehiclesFound() {
    }

    @Override
    public void onOutOfServiceArea() {
    }

    @Override
    public void onCarTypesLoaded(List<CarType> carTypes) {
    }

    @Override
    public void onAdditionalCarTypesLoaded(List<AdditionalCarType> carTypes) {
    }

    @Override
    public void onLocalSuppliersLoaded(List<LocalSupplierDetails> localSuppliers) {
    }

    @Override
    public void onLocalSuppliersError(String errorCode, String message) {
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onNetworkError() {
    }

    @Override
    public void onUnknownError() {
    }

    /**
     * Authorisation failures are ignored as well, so none of them reaches any screen.
     */
    @Override
    public void onUnauthorized() {
    }

    @Override
    public void onForbidden() {
    }
}
