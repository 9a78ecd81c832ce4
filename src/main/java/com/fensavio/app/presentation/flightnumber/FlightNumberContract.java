/*
 * Callbacks the flight-number presenter uses to drive its view; FlightNumberActivity implements
 * them to show results, the invalid-flight message and the check button.
 */
package com.fensavio.app.presentation.flightnumber;

import com.fensavio.app.model.data.domain.Airline;
import com.fensavio.app.model.data.domain.dto.response.FlightDetailsResponse;

import java.util.List;

public interface FlightNumberContract {

    interface View2 {

        void showFlightDetails(FlightDetailsResponse response);

        void showAirlines(List<Airline> airlines);

        void showNoBookmarks();

        void showSearching();

        void refreshActions();

        void showNoHome();

        void showLocationFetchError();
    }
}
