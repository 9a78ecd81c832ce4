/*
 * Holds two string lists from the texts object, tracking_texts and accepted_texts, which
 * ClientConfiguration exposes through its own getters. Either list is null when its key is absent.
 * equals and hashCode use both lists through the getters, so both the order and the content of
 * each list matter.
 */
package com.fensavio.app.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrackingTexts {

    @SerializedName("tracking_texts")
    private List<String> trackingTexts;

    @SerializedName("accepted_texts")
    private List<String> acceptedTexts;

    public List<String> getTrackingTexts() {
        return trackingTexts;
    }

    public List<String> getAcceptedTexts() {
        return acceptedTexts;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrackingTexts)) {
            return false;
        }

        final TrackingTexts that = (TrackingTexts) o;

        return (getTrackingTexts() != null ?
            getTrackingTexts().equals(that.getTrackingTexts()) :
            that.getTrackingTexts() == null) && (getAcceptedTexts() != null ?
            getAcceptedTexts().equals(that.getAcceptedTexts()) :
            that.getAcceptedTexts() == null);

    }

    @Override
    public int hashCode() {
        // Uses the same 31-based fold as the other config types, with a null list counting as 0.
        int result = getTrackingTexts() != null ? getTrackingTexts().hashCode() : 0;
        result = 31 * result + (getAcceptedTexts() != null ? getAcceptedTexts().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The toString labels differ from the field names: TrackingText, requestingLabels and
        // acceptedLabels.
        return "TrackingText{"
            + "requestingLabels=" + trackingTexts
            + ", acceptedLabels=" + acceptedTexts
            + '}';
    }
}
