/*
 * Builds a places lookup body of a position, search term, language and an autocomplete flag.
 * PlacesSearchBuilder collects values, and build() forwards them positionally to the private
 * constructor. Fields are not final, but the class offers no setters after build.
 */
package com.fensavio.app.model.data.domain.dto.request;

import com.google.gson.annotations.SerializedName;

public class PlacesSearchRequest {

    /**
     * Boxed Double, so a request built without coordinates carries null rather than 0.0.
     */
    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    /**
     * The JSON key is all lowercase, "searchterm", unlike the snake_case keys elsewhere.
     */
    @SerializedName("searchterm")
    private String searchTerm;

    @SerializedName("language")
    private String language;

    /**
     * Primitive boolean, so it is always sent, defaulting to false when setAutocomplete is never
     * called.
     */
    @SerializedName("autocomplete")
    private boolean autocomplete;

    private PlacesSearchRequest(Double latitude,
                                Double longitude,
                                String searchTerm,
                                String language,
                                boolean autocomplete) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.searchTerm = searchTerm;
        this.language = language;
        this.autocomplete = autocomplete;
    }


    public static class PlacesSearchBuilder {
        private Double latitude;
        private Double longitude;
        private String searchTerm;
        private String language;
        private boolean autocomplete;


        /**
         * Takes a primitive double that is autoboxed into the Double field. Once called, latitude
         * can no longer be null.
         */
        public PlacesSearchBuilder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public PlacesSearchBuilder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public PlacesSearchBuilder setSearchTerm(String searchTerm) {
            this.searchTerm = searchTerm;
            return this;
        }

        public PlacesSearchBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public PlacesSearchBuilder setAutocomplete(boolean autocomplete) {
            this.autocomplete = autocomplete;
            return this;
        }

        /**
         * Argument order must match the constructor: latitude, longitude, searchTerm, language,
         * autocomplete.
         */
        public PlacesSearchRequest build() {
            return new PlacesSearchRequest(latitude, longitude, searchTerm, language, autocomplete);
        }
    }
}
