package com.fensavio.app.model.api;

import android.util.SparseArray;

import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.model.data.domain.dto.response.AirlineDetailsResponse;
import com.fensavio.app.model.data.domain.dto.response.FlightDetailsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Contracts of the API use cases and their callbacks
 */
public interface CardsRepository {
    /**
     * To Fetch the Card from the API
     */
    interface CardsFetcher {

        /**
         * Besides the five CommonCallback outcomes, a fetch ends either in the card list with the
         * default card or in a server error code and message.
         */
        interface CardsListener extends CommonCallback {
            void onCardsLoaded(List<CardDetails> cardList, String defaultCard);

            void onCardsFailed(String errorCode, String errorMessage);
        }

        void fetchCards(final CardsListener listener);
    }

    /**
     * Fetch the payment cards
     */
    interface PaymentCardFetcher {

        /**
         * Unlike CardsListener, this delivers an ArrayList, so implementations must pass one and
         * not just any List.
         */
        interface PaymentCardCallback extends CommonCallback {
            void onCardsLoaded(ArrayList<CardDetails> cardList, String defaultCard);

            void onError(String errorCode, String errorMessage);
        }

        void fetchCards(String cardId, final PaymentCardCallback callback);
    }

    /**
     * Call the API and update the profile provided
     */
    interface ProfileUpdateRequest {

        /**
         * updateProfile sets the default tip percentage, while updateProfileName sets the first
         * and last name. Both report the whole updated profile as a SparseArray.
         */
        interface ProfileUpdateCallback extends CommonCallback {
            void onProfileUpdated(SparseArray<String> profileDetails);

            void onError(String errorCode, String errorMessage);
        }

        void updateProfileName(String firstName, String lastName, final ProfileUpdateCallback callback);

        void updateProfile(String defaultTipPercentage, final ProfileUpdateCallback callback);
    }

    /**
     * Remove the card selected and reload the remaining cards
     */
    interface CardRemovalContract {

        /**
         * onCardRemoved carries the card list and default card after the removal, not the card
         * that was removed.
         */
        interface CardRemovalCallback extends CommonCallback {
            void onCardRemoved(ArrayList<CardDetails> cardList, String defaultCard);

            void onCardRemovalFailed(String errorCode, String errorMessage);
        }

        void removeCard(String cardId, final CardRemovalCallback callback);
    }

    /**
     * Make the card selected the default one and reload the cards
     */
    interface DefaultCardContract {

        interface DefaultCardCallback extends CommonCallback {
            void onCardsUpdated(ArrayList<CardDetails> cardList, String defaultCard);

            void onDefaultCardFailed(String errorCode, String errorMessage);
        }

        void setDefaultCard(String cardId, final DefaultCardCallback callback);
    }

    /**
     * Fetch the flight details for a location
     */
    interface FlightDetailsRequester {

        interface Callback extends CommonCallback {
            void onFlightDetailsLoaded(FlightDetailsResponse flightDetailsResponse);

            void onFlightDetailsError(String errorCode, String errorMessage);
        }

        void requestFlightDetails(Location location, final Callback callback);
    }

    /**
     * Search the airlines given the name provided
     */
    interface AirlineLookup {

        interface Callback extends CommonCallback {
            void onAirlinesLoaded(AirlineDetailsResponse airlineDetailsResponse);

            void onAirlinesError(String errorCode, String errorMessage);
        }

        void searchAirlines(String airlineName, final Callback callback);
    }

    /**
     * The HTML text from the CMS
     */
    interface CmsContentContract {

        /**
         * Only the callback is declared here. The fetch method exists on the implementing class
         * and has no contract of its own.
         */
        interface CmsContentCallback extends CommonCallback {
            void onContentLoaded(String cmsContent);

            void onError(String errorCode, String errorMessage);
        }
    }

    /**
     * Change the drop off location of a trip
     */
    interface DropOffUseCase {

        interface DropOffCallback extends CommonCallback {
            void onTripUpdated(TripDetails tripDetails);

            void onDropOffFailed(String errorCode, String errorMessage);
        }

        void updateTrip(TripDetails tripDetails, Location newLocation,
                        final DropOffCallback callback);
    }

    /**
     * Cancel a confirmed trip
     */
    interface CancelUseCase {

        interface CancelCallback extends CommonCallback {
            void onCancelled(TripDetails tripDetails);

            void onError(String errorCode, String errorMessage);
        }

        void cancelTrip(String tripId, final CancelCallback callback);
    }

    /**
     * validate the promo code
     */
    interface PromoCallback {

        /**
         * There is no onError here. A refused code arrives as an error code and message through
         * onPromoFailure. onPromoSuccess carries the code added, its amount, currency sign and
         * currency code.
         */
        interface PromoResultListener extends CommonCallback {
            void onPromoFailure(String code, String message);

            void onPromoSuccess(String code, String amount, String currency,
                                String currencyCode);
        }

        void addPromotionCode(String inputPromo, final PromoResultListener callback);
    }

    /**
     * rate the booking
     */
    interface RatingService {

        /**
         * Success is a bare onBookAgain, while failure carries only the server's message.
         */
        interface RatingCallback extends CommonCallback {
            void onBookAgain();

            void showError(String message);
        }

        void rateTrip2(String tripId, int ratingNumber, String reviewMessage,
                       final RatingCallback callback);
    }

    /**
     * Shared callback for common api  use cases
     */
    interface CommonCallback {
        /**
         * Every callback in this file extends this interface, so a method added here must be
         * implemented by all their listeners.
         */
        void onNetworkError();

        void onOtherError();

        void onUnauthorized();

        void onTimeout();

        void onForbidden();
    }

}
