/*
 * Cancels a confirmed trip by id through the shared rest template and reports the outcome to a
 * CancelCallback. cancelTrip wraps the id in a TripIdRequest, and requestCancel sends it. The
 * callback treats a body arriving in onResponse as a server error and one arriving in
 * onEmptyResponse as the cancelled trip. Transport failures are mapped by onError to the
 * CommonCallback methods.
 */
package com.fensavio.app.model.api;

import android.text.TextUtils;

import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.dto.request.TripIdRequest;
import com.fensavio.app.model.data.domain.dto.response.BaseResponse;
import com.fensavio.app.model.data.domain.dto.response.BookCarCompatResponse;
import com.fensavio.app.network.ApiClient;
import com.fensavio.app.network.callback.ResponseCallback;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CancelUseCaseImpl implements CardsRepository.CancelUseCase {

    public CancelUseCaseImpl() {
    }

    @Override
    public void cancelTrip(String tripId, final CardsRepository.CancelUseCase.CancelCallback callback) {
        TripIdRequest request = new TripIdRequest.TripIdBuilder()
                .setTripId(tripId)
                .build();
        requestCancel(request, callback);

    }

    private void requestCancel(TripIdRequest request, final CardsRepository.CancelUseCase.CancelCallback callback) {
        ApiClient.getInstance().getRestTemplate().cancelConfirmedTrip(request, new ResponseCallback() {
            @Override
            protected void onResponse(BaseResponse e, Response response) {
                // The body is cast to BookCarCompatResponse here and in onEmptyResponse, so the
                // endpoint must reply with that type.
                handleError((BookCarCompatResponse) e, response);
            }

            @Override
            protected void onEmptyResponse(BaseResponse e, Response response) {
                handleSuccess((BookCarCompatResponse) e, response);
            }

            protected void handleSuccess(BookCarCompatResponse bookCompatResponse, Response response) {
                // Only the first trip of the returned list is reported; when the Response is null
                // or the list is empty, the callback gets no call at all.
                if (response != null) {
                    List<TripDetails> list = bookCompatResponse.getTripDetailsList();
                    if (!list.isEmpty()) {
                        TripDetails tripDetails = list.get(0);
                        callback.onCancelled(tripDetails);
                    }
                }
            }

            protected void handleError(BookCarCompatResponse bookCompatResponse, Response response) {
                callback.onError(bookCompatResponse.getErrorNumber(),
                        bookCompatResponse.getErrorMessage());
            }

            @Override
            protected void onError(RetrofitError e) {
                Response response = e.getResponse();
                // Checked in order: 401, 403, a message equal to "timeout", a NETWORK kind, then
                // anything else. The first match wins, so a 403 whose kind is NETWORK still goes
                // to onForbidden.
                if (response != null && response.getStatus() == 401) {
                    callback.onUnauthorized();
                } else if (response != null && response.getStatus() == 403) {
                    callback.onForbidden();
                } else if (TextUtils.equals(e.getMessage(), "timeout")) {
                    callback.onTimeout();
                } else if (e.getKind() == RetrofitError.Kind.NETWORK) {
                    callback.onNetworkError();
                } else {
                    callback.onOtherError();
                }
            }
        });
    }
}
