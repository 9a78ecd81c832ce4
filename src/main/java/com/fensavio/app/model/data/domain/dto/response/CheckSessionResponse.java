/*
 * Reply type of checkSession: three lists of trip id strings and a PromotionCode, all bound by
 * Gson beside the BaseResponse fields. The lists hold only ids, not trip data.
 */
package com.fensavio.app.model.data.domain.dto.response;

import com.fensavio.app.model.data.domain.PromotionCode;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The trip ids of the session: current, upcoming and unrated, and the code the user can share.
 */
public class CheckSessionResponse extends BaseResponse {

    /**
     * Each of the three lists is null, not empty, when its key is missing from the reply.
     */
    @SerializedName("current_trip_ids")
    private List<String> currentTripIds;

    @SerializedName("upcoming_trip_ids")
    private List<String> upcomingTripIds;

    @SerializedName("unrated_trip_ids")
    private List<String> unratedTripIds;

    @SerializedName("share_promo")
    private PromotionCode sharePromo;

    public List<String> getCurrentTripIds() {
        return currentTripIds;
    }

    public List<String> getUpcomingTripIds() {
        return upcomingTripIds;
    }

    public List<String> getUnratedTripIds() {
        return unratedTripIds;
    }

    public PromotionCode getSharePromo() {
        return sharePromo;
    }
}
