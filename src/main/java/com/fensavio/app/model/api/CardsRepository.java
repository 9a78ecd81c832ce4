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

            void onError(String errorCode, String errorMessage);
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
         * updateProfile takes a card id, while updateProfileValue sets one value under the given
         * profile key. Both report the whole updated profile as a SparseArray.
         */
        interface ProfileUpdateCallback extends CommonCallback {
            void onProfileUpdated(SparseArray<String> profileDetails);

            void onError(String errorCode, String errorMessage);
        }

        void updateProfile(String cardId, final ProfileUpdateCallback callback);

        void updateProfileValue(String value, String profileKey,
                                final ProfileUpdateCallback callback);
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

            void onError(String errorCode, String errorMessage);
        }

        void removeCard(String cardId, final CardRemovalCallback callback);
    }

    /**
     * Fetch the flight details for a location
     */
    interface FlightDetailsContract {

        interface FlightDetailsCallback extends CommonCallback {
            void onFlightDetails(FlightDetailsResponse flightDetailsResponse);

            void onError(String errorCode, String errorMessage);
        }

        void getFlightDetails(Location location, final FlightDetailsCallback callback);
    }

    /**
     * Search the airlines given the name provided
     */
    interface AirlineSearchContract {

        interface AirlineSearchCallback extends CommonCallback {
            void onAirlinesFound(AirlineDetailsResponse airlineDetailsResponse);

            void onError(String errorCode, String errorMessage);
        }

        void searchAirlines(String airlineName, final AirlineSearchCallback callback);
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
            void onDroppedOff(TripDetails tripDetails);

            void onError(String errorCode, String errorMessage);
        }

        void dropOff(TripDetails tripDetails, Location newLocation,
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
         * There is no onError here. A promo outcome arrives as a code and message through
         * onPromoResult. onPromoDetails carries the credit both formatted and raw, with its
         * currency.
         */
        interface PromoResultListener extends CommonCallback {
            void onPromoResult(String code, String message);

            void onPromoDetails(String formattedCredit, String credit, String currency,
                                String captionMessage);
        }

        void validatePromo(String inputPromo, final PromoResultListener callback);
    }

    /**
     * rate the booking
     */
    interface RatingService {

        /**
         * Success reports a code, while failure is a bare onRatingFailed with no error code or
         * message.
         */
        interface RatingCallback extends CommonCallback {
            void onRatingSaved(String code);

            void onRatingFailed();
        }

        void submitRating(String comment, int ratingNumber, String tripId,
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
