/*
 * Searches places by text, optionally with a coordinate, and reports results through a
 * PlaceSearchCallback. The user id given to the constructor is stored once and written into every
 * built request's language field. Both searchPlaces overloads build a PlacesSearchRequest with
 * autocomplete off and pass it to fetchPlaces, which sends it on the shared ApiClient rest
 * template and maps the reply or transport error to one callback method.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.dto.request.PlacesSearchRequest;
import com.fensavio.app.model.data.domain.dto.response.SecondaryLocationsResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlaceSearchService {

    /**
     * Fixed for the life of the service; it is copied into the language field of each request
     * built here.
     */
    private final String userId;

    public PlaceSearchService(String userId) {
        this.userId = userId;
    }

    public void searchPlaces(String placeSearch, double latitude,
                             double longitude, final PlaceSearchCallback callback) {
        // Autocomplete is set to false on every request either overload builds.
        PlacesSearchRequest request = new PlacesSearchRequest.PlacesSearchBuilder()
                .setAutocomplete(false)
                .setLanguage(userId)
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setSearchTerm(placeSearch)
                .build();
        fetchPlaces(request, callback);
    }

    /**
     * Same as the coordinate overload but never sets latitude or longitude on the builder, so
     * those fields keep whatever the builder leaves them as.
     */
    public void searchPlaces(String searchTerm, final PlaceSearchCallback callback) {
        PlacesSearchRequest request = new PlacesSearchRequest.PlacesSearchBuilder()
                .setAutocomplete(false)
                .setLanguage(userId)
                .setSearchTerm(searchTerm)
                .build();
        fetchPlaces(request, callback);
    }

    /**
     * Public, so a caller may send its own request; such a request is not forced to have
     * autocomplete off or to carry the stored user id.
     */
    public void fetchPlaces(PlacesSearchRequest request, final PlaceSearchCallback callback) {
        ApiClient.getInstance().getRestTemplate().searchPlaces(request, new ResponseCallback<SecondaryLocationsResponse>() {


            @Override
            protected void onResponse(SecondaryLocationsResponse secondaryLocationsResponse, Response retrofitResponse) {
                handleEmptyResponse(secondaryLocationsResponse, retrofitResponse);
            }

            @Override
            protected void onEmptyResponse(SecondaryLocationsResponse secondaryLocationsResponse, Response retrofitResponse) {
                handleResponse(secondaryLocationsResponse, retrofitResponse);
            }

            protected void handleResponse(SecondaryLocationsResponse secondaryLocationsResponse, Response response) {
                // The whole response is passed on; pulling the locations out of it is left to the
                // caller.
                callback.onSuccess(secondaryLocationsResponse);
            }

            protected void handleEmptyResponse(SecondaryLocationsResponse secondaryLocationsResponse, Response retrofitResponse) {
                callback.onError(secondaryLocationsResponse.getErrorNumber(), secondaryLocationsResponse.getErrorMessage());
            }


            @Override
            protected void onError(RetrofitError error) {
                // Status 401 and 403 are checked before the "timeout" message, which must match
                // exactly, and then the NETWORK kind; everything else, such as a 404 or 500, lands
                // in onUnknownError.
                Response response = error.getResponse();
                if (response != null && response.getStatus() == 401) {
                    callback.onUnauthorised();
                } else if (response != null && response.getStatus() == 403) {
                    callback.onForbidden();
                } else if (TextUtils.equals(error.getMessage(), "timeout")) {
                    callback.onTimeout();
                } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    callback.onNetworkError();
                } else {
                    callback.onUnknownError();
                }
            }


        });
    }

    public interface PlaceSearchCallback {

        void onSuccess(SecondaryLocationsResponse locationsResponse);

        void onError(String code, String message);

        void onUnauthorised();

        void onForbidden();

        void onTimeout();

        void onNetworkError();

        void onUnknownError();
    }
}
