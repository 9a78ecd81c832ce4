/*
 * Two-outcome listener for a ticket submission; neither outcome carries any data.
 */
package com.fensavio.app.model.support;

public interface TicketCallback {
    void onSuccess();
    void onError();
}
