/*
 * Sends profile changes, either the passenger's first and last name or a default tip percentage,
 * and reports the updated profile. Both public methods build a PassengerNameRequest carrying only
 * their own fields and pass it to submitProfileUpdate, which sends it with the shared ApiClient
 * rest template. The reply is relayed as a sparse array or as an error number and message, and
 * transport errors are sorted into separate ProfileUpdateCallback methods.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.dto.request.PassengerNameRequest;
import com.fensavio.app.model.data.domain.dto.response.UserProfileResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileService implements CardsRepository.ProfileUpdateRequest {

    @Override
    public void updateProfileName(String firstName, String lastName,
                                  final ProfileUpdateCallback callback) {
        // Only the name fields are set, so the tip percentage is left unset on this request.
        PassengerNameRequest request = new PassengerNameRequest.PassengerNameBuilder()
                .setFirstName(firstName)
                .setLastName(lastName)
                .build();
        submitProfileUpdate(request, callback);
    }

    @Override
    public void updateProfile(String defaultTipPercentage, final ProfileUpdateCallback callback) {
        // The tip percentage stays a String and is sent without parsing or range checks; the name
        // fields are left unset.
        PassengerNameRequest request = new PassengerNameRequest.PassengerNameBuilder()
                .setDefaultTipPercentage(defaultTipPercentage)
                .build();
        submitProfileUpdate(request, callback);
    }

    private void submitProfileUpdate(PassengerNameRequest request,
                                     final ProfileUpdateCallback callback) {
        ApiClient.getInstance().getRestTemplate().updateUserProfile(request, new ResponseCallback<UserProfileResponse>() {

            @Override
            protected void onResponse(UserProfileResponse userProfileResponse, Response retrofitResponse) {
                handleEmptyResponse(userProfileResponse, retrofitResponse);
            }

            @Override
            protected void onEmptyResponse(UserProfileResponse userProfileResponse, Response retrofitResponse) {
                handleResponse(userProfileResponse, retrofitResponse);
            }

            protected void handleResponse(UserProfileResponse userProfileResponse, Response response) {
                // The profile reaches the caller as the sparse array built by toSparseArray rather
                // than as the response object.
                callback.onProfileUpdated(userProfileResponse.toSparseArray());
            }

            protected void handleEmptyResponse(UserProfileResponse userProfileResponse, Response retrofitResponse) {
                callback.onError(userProfileResponse.getErrorNumber(), userProfileResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError error) {
                // Checked in order: a 401 status, a 403 status, a message exactly "timeout", a
                // NETWORK kind, and finally onOtherError for any other status or error.
                Response response = error.getResponse();
                if (response != null && response.getStatus() == 401) {
                    callback.onUnauthorized();
                } else if (response != null && response.getStatus() == 403) {
                    callback.onForbidden();
                } else if (TextUtils.equals(error.getMessage(), "timeout")) {
                    callback.onTimeout();
                } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    callback.onNetworkError();
                } else {
                    callback.onOtherError();
                }
            }
        });
    }


}
