/*
 * Sits between FlightNumberActivity and two data sources. It forwards flight-detail and airline
 * searches to the injected requester and lookup, passing itself as their callback, and turns each
 * outcome into one view call. Every view callback checks isViewAttached first, so a result that
 * arrives after the view detaches is dropped. It also keeps the last matched FlightDetailsResponse
 * so the result intent can be built later.
 */
package com.fensavio.app.presentation.flightnumber;

import android.content.Intent;
import android.os.Parcelable;

import com.fensavio.app.model.api.CardsRepository;
import com.fensavio.app.model.data.domain.Airline;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.dto.response.AirlineDetailsResponse;
import com.fensavio.app.model.data.domain.dto.response.FlightDetailsResponse;
import com.fensavio.app.presentation.common.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class FlightNumberPresenter extends BasePresenter<FlightNumberContract.View2>
        implements CardsRepository.AirlineLookup.Callback, CardsRepository.FlightDetailsRequester.Callback {

    /**
     * Set by the activity after a successful lookup; null until then.
     */
    private FlightDetailsResponse flightDetails;
    private CardsRepository.FlightDetailsRequester flightDetailsRequester;
    private CardsRepository.AirlineLookup airlineLookup;

    public FlightNumberPresenter(CardsRepository.FlightDetailsRequester flightDetailsRequester,
                                 CardsRepository.AirlineLookup airlineLookup) {
        this.flightDetailsRequester = flightDetailsRequester;
        this.airlineLookup = airlineLookup;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    public void loadFlightDetails(Location origin) {
        flightDetailsRequester.requestFlightDetails(origin, this);
    }

    public void searchAirlines(String prefix) {
        airlineLookup.searchAirlines(prefix, this);
    }

    public void presentAirlines(List<Airline> airlines) {
        if (isViewAttached()) {
            getView().showAirlines(airlines);
        }
    }

    public void setFlightDetails(FlightDetailsResponse flightDetails) {
        this.flightDetails = flightDetails;
    }

    public void clearAirlines() {
        if (isViewAttached()) {
            getView().showAirlines(new ArrayList<Airline>());
        }
    }

    @Override
    public void onFlightDetailsLoaded(FlightDetailsResponse response) {
        if (isViewAttached()) {
            getView().showFlightDetails(response);
        }
    }

    /**
     * Every flight-detail error, including the 404 the interactor reports this way, becomes
     * showNoBookmarks, which is the invalid-flight state on screen.
     */
    @Override
    public void onFlightDetailsError(String errorCode, String message) {
        if (isViewAttached()) {
            getView().showNoBookmarks();
        }
    }

    @Override
    public void onTimeout() {
        if (isViewAttached()) {
            getView().showSearching();
        }
    }

    /**
     * Network failures and other failures get the same view call.
     */
    @Override
    public void onNetworkError() {
        if (isViewAttached()) {
            getView().refreshActions();
        }
    }

    @Override
    public void onOtherError() {
        if (isViewAttached()) {
            getView().refreshActions();
        }
    }

    @Override
    public void onUnauthorized() {
        if (isViewAttached()) {
            getView().showLocationFetchError();
        }
    }

    @Override
    public void onForbidden() {
        if (isViewAttached()) {
            getView().showNoHome();
        }
    }

    @Override
    public void onAirlinesLoaded(AirlineDetailsResponse response) {
        presentAirlines(response.getAirlines());
    }

    /**
     * A failed airline search empties the list instead of keeping earlier matches.
     */
    @Override
    public void onAirlinesError(String errorCode, String message) {
        clearAirlines();
    }

    /**
     * Needs setFlightDetails to have run first, or flightDetails is null. Copies the flight
     * number, the description and the two airport codes from the stored response onto the given
     * Location, which is changed in place, and returns it under the "Constants.Extras.Address"
     * extra.
     */
    public Intent buildResultIntent(Location origin) {
        Intent intent = new Intent();
        origin.setFlightNumber(flightDetails.getFlightNumber());
        origin.setAirlineName(flightDetails.getDescription());
        origin.setAirportLabel(flightDetails.getArrivalCode());
        origin.setAirportName(flightDetails.getAirportCode());

        intent.putExtra("Constants.Extras.Address", (Parcelable) origin);
        return intent;
    }
}
