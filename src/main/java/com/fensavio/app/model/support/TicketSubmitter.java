/*
 * Contract for sending a TicketDetails; submit returns nothing, which leaves the reporting of
 * results to the implementation.
 */
package com.fensavio.app.model.support;

public interface TicketSubmitter {

    void submit(TicketDetails ticketDetails);
}
