/*
 * Immutable body for rating a trip with a numeric rating and a review message. TripRatingBuilder
 * gathers the values, and build() passes them positionally to the private constructor. No range
 * check is applied to the rating.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class TripRatingRequest {

    @SerializedName("trip_id")
    private final String tripId;
    /**
     * Boxed Integer, so an unset rating is null rather than 0.
     */
    @SerializedName("rating_num")
    private final Integer ratingNum;
    @SerializedName("review_msg")
    private final String reviewMsg;

    private TripRatingRequest(String tripId, Integer ratingNum, String reviewMsg) {
        this.tripId = tripId;
        this.ratingNum = ratingNum;
        this.reviewMsg = reviewMsg;
    }


    public static class TripRatingBuilder {
        private String tripId;
        private Integer ratingNum;
        private String reviewMsg;

        public TripRatingBuilder setTripId(String tripId) {
            this.tripId = tripId;
            return this;
        }

        public TripRatingBuilder setRatingNum(Integer ratingNum) {
            this.ratingNum = ratingNum;
            return this;
        }

        public TripRatingBuilder setReviewMsg(String reviewMsg) {
            this.reviewMsg = reviewMsg;
            return this;
        }

        /**
         * Argument order is tripId, ratingNum, reviewMsg. Each call yields a new immutable
         * request.
         */
        public TripRatingRequest build() {
            return new TripRatingRequest(tripId, ratingNum, reviewMsg);
        }
    }

}
