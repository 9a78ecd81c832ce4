/*
 * Sends the trip rating through a CardsRepository.RatingService and, once a rating of three or
 * less has been picked, also files a feedback ticket through a TicketSubmitter. handleRating must
 * run before submitRating for a ticket to be sent, since only it sets feedbackRequested. Rating
 * results come back through the RatingCallback methods, which reach the view only while one is
 * attached.
 */
package com.fensavio.app.presentation.rating;

import com.fensavio.app.model.api.CardsRepository;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.support.TicketDetails;
import com.fensavio.app.model.support.TicketSubmitter;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.notifications.Notifier;
import com.fensavio.app.util.StringUtils;

import java.util.List;

public class RatingPresenter extends BasePresenter<RatingContract.View2> implements CardsRepository.RatingService.RatingCallback {

    private final TripDetails tripDetails;
    private final CardsRepository.RatingService ratingService;
    /**
     * Set by the first rating of three or less and never cleared, so a later higher rating still
     * sends a ticket on submit.
     */
    private boolean feedbackRequested;
    private final TicketSubmitter feedbackService;
    private final Notifier tracker;

    public RatingPresenter(TripDetails tripDetails, TicketSubmitter feedbackService, CardsRepository.RatingService ratingService, Notifier tracker) {
        this.tripDetails = tripDetails;
        this.ratingService = ratingService;
        this.feedbackService = feedbackService;
        this.tracker = tracker;
    }

    @Override
    public void onStart() {
        //not required
    }

    @Override
    public void onStop() {
        //not required
    }

    public void submitRating(int actualRating, String message, List<String> issues) {
        // The rating request starts first with this presenter as its callback; the ticket follows
        // at once, without waiting for the rating result.
        ratingService.rateTrip2(tripDetails.getTripId(), actualRating, message, this);
        if (feedbackRequested) {
            // The subject is the supplier name, then " - Feedback - ", then the selected issues
            // joined with ','.
            sendFeedback(String.format("%s - Feedback - %s", tripDetails.getSupplierName(), StringUtils.join(issues, ',')), actualRating, message);
        }
    }

    private void sendFeedback(String title, int actualRating, String message) {
        feedbackService.submit(new TicketDetails.Builder()
                .withTripDetails(tripDetails)
                .withSubject(title)
                .withPassengerCount(actualRating)
                .withDescription(message)
                .build());
    }

    public void openReportIssue() {
        if (isViewAttached()) {
            getView().showTripDetails(tripDetails);
        }
    }

    public void handleRating(int rating) {
        if (isViewAttached()) {
            // A rating of 3 or less switches the view to the issue screen; higher ratings skip
            // that, and submit is enabled either way.
            if (rating <= 3) {
                getView().showNoResults();
                feedbackRequested = true;
            }
            getView().showNoBookmarks();
        }
    }

    @Override
    public void onBookAgain() {
        // The trip notification is cancelled before the attach check, so it happens even with no
        // view attached.
        tracker.cancelTripNotification(tripDetails.getTripId());
        if (isViewAttached()) {
            getView().showSearching();
        }
    }

    @Override
    public void showError(String message) {
        if (isViewAttached()) {
            getView().showError(message);
        }
    }

    @Override
    public void onNetworkError() {
        // Network errors, other errors and timeouts all end in refreshActions.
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
            getView().showNoHome();
        }
    }

    @Override
    public void onTimeout() {
        if (isViewAttached()) {
            getView().refreshActions();
        }
    }

    @Override
    public void onForbidden() {
        // Like a saved rating, this moves on to booking.
        if (isViewAttached()) {
            getView().showSearching();
        }
    }
}
