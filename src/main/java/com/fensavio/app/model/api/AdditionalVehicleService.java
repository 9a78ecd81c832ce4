/*
 * Requests the extra car types available for a pickup location and hands them to an
 * AdditionalVehicleCallback. getAdditionalVehicles builds or reuses a single PickupLocationRequest
 * kept in a field, then fetchAdditionalVehicles sends it through the shared ApiClient rest
 * template with an anonymous ResponseCallback. That callback's handlers relay either the car type
 * list or the reply's error number and message, and transport errors end the call without reaching
 * the caller.
 */
package com.fensavio.app.model.api;

import com.fensavio.app.model.data.domain.AdditionalCarType;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.dto.request.PickupLocationRequest;
import com.fensavio.app.model.data.domain.dto.response.AdditionalVehiclesResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdditionalVehicleService {

    /**
     * Built on the first call and then changed in place, so every later call on this instance
     * sends the same request object with only its from location replaced.
     */
    private PickupLocationRequest request;

    public void getAdditionalVehicles(Location pickupLocation,
                                      AdditionalVehicleCallback callback) {
        // On first use the builder creates the request; afterwards only the pickup location is
        // set, so any other fields on the object carry over between calls.
        if (request == null) {
            request = new PickupLocationRequest.PickupLocationBuilder()
                    .setFromLocation(pickupLocation)
                    .build();
        } else {
            request.setFromLocation(pickupLocation);
        }
        fetchAdditionalVehicles(request, callback);
    }

    /**
     * Public so a caller can send a prebuilt request directly; that request need not be the one
     * held in the field.
     */
    public void fetchAdditionalVehicles(PickupLocationRequest request,
                                        AdditionalVehicleCallback callback) {

        ApiClient.getInstance().getRestTemplate().getAdditionalVehicles(request, new ResponseCallback<AdditionalVehiclesResponse>() {

            @Override
            protected void onResponse(AdditionalVehiclesResponse additionalVehiclesResponse, Response retrofitResponse) {
                handleEmptyResponse(additionalVehiclesResponse, retrofitResponse);
            }

            @Override
            protected void onEmptyResponse(AdditionalVehiclesResponse additionalVehiclesResponse, Response retrofitResponse) {
                handleResponse(additionalVehiclesResponse, retrofitResponse);
            }

            protected void handleResponse(AdditionalVehiclesResponse additionalVehiclesResponse, Response response) {
                // A null body produces no callback at all, so the caller hears nothing for that
                // reply.
                if (additionalVehiclesResponse != null) {
                    List<AdditionalCarType> carTypes = additionalVehiclesResponse.getCarTypes();
                    callback.onAdditionalCarTypesFetched(carTypes);
                }
            }

            protected void handleEmptyResponse(AdditionalVehiclesResponse additionalVehiclesResponse, Response retrofitResponse) {
                // Relays the server's error number and message; the body is dereferenced without a
                // null check.
                callback.onCarTypesError(additionalVehiclesResponse.getErrorNumber(), additionalVehiclesResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError error) {
                // Error callbacks ignored.
            }
        });
    }

    /**
     * Implemented by the caller to receive either the fetched car types or an error code and
     * message.
     */
    public interface AdditionalVehicleCallback {

        void onAdditionalCarTypesFetched(List<AdditionalCarType> carTypes);

        void onCarTypesError(String code, String message);
    }
}
