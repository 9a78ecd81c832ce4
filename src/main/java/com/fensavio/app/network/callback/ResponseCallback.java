/*
 * Base Retrofit callback that sorts each outcome into one of three subclass hooks and drops every
 * result once cancel has been called. Successes go through deliverResponse, which turns a null
 * body into an error. Failures go straight to onError.
 */
package com.fensavio.app.network.callback;

import com.fensavio.app.model.data.domain.dto.response.BaseResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class ResponseCallback<T extends BaseResponse> implements Callback<T> {

    // Once set, no further results are delivered to the subclass
    private boolean cancelled;

    @Override
    public void success(T response, Response result) {
        deliverResponse(response, result);
    }

    /**
     * Final so the cancellation check and null-body handling always run. It is public, so a result
     * can also be pushed through the same routing directly, outside Retrofit.
     */
    public final void deliverResponse(T response, Response result) {
        if (!cancelled) {
            // With a null body, status 204 or 404 becomes an HTTP error and any other status
            // becomes an unexpected error with a fixed message.
            if (response == null) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case 204:
                        case 404:
                            // No content or not found: report the status without a body
                            onError(RetrofitError.httpError(result.getUrl(), result, null, null));
                            return;
                    }
                }
                onError(RetrofitError.unexpectedError(result.getUrl(), new Exception("Success but response object was null")));
            } else if (response.isSuccessful()) {
                onEmptyResponse(response, result);
            } else {
                onResponse(response, result);
            }
        }
    }

    @Override
    public final void failure(RetrofitError error) {
        if (!cancelled) {
            onError(error);
        }
    }

    protected abstract void onResponse(T response, Response result);

    protected abstract void onError(RetrofitError error);

    protected abstract void onEmptyResponse(T response, Response result);

    /**
     * Only sets the flag. A later success or failure still arrives here but is no longer passed on
     * to the subclass.
     */
    public void cancel() {
        this.cancelled = true;
    }
}
