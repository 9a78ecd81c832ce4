/*
 * Request body sending one place identifier as place_id. It is built once through PlaceIdBuilder,
 * and the class exposes no way to change it.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class PlaceIdRequest {

    @SerializedName("place_id")
    private String placeId;

    private PlaceIdRequest(String placeId) {
        this.placeId = placeId;
    }

    public static class PlaceIdBuilder {
        private String placeId;

        public PlaceIdBuilder setPlaceId(String placeId) {
            this.placeId = placeId;
            return this;
        }

        public PlaceIdRequest build() {
            return new PlaceIdRequest(placeId);
        }
    }
}
