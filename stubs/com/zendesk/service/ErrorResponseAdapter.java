// Stand-in for the Zendesk Support SDK 1.x (not served by any registry): ErrorResponseAdapter, an
// ErrorResponse carrying a reason.
package com.zendesk.service;

public class ErrorResponseAdapter implements ErrorResponse {

    private final String reason;

    public ErrorResponseAdapter(String reason) {
        this.reason = reason;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
