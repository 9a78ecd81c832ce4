/*
 * Top-level client configuration that Gson fills from JSON, each field bound to the key in its
 * SerializedName and read only through getters. The nested settings, versions, tokens, texts and
 * signup objects are separate model types. The two text getters reach through the texts object, so
 * callers never handle it directly. equals and hashCode combine all six fields null-safely, so two
 * configurations match only when every part matches by its own equals.
 */
package com.fensavio.app.model.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClientConfiguration implements Serializable {

    @SerializedName("settings")
    private Settings2 settings;

    @SerializedName("versions")
    private Versions versions;

    @SerializedName("tokens")
    private Tokens tokens;

    @SerializedName("texts")
    private TrackingTexts texts;

    /**
     * Bound to the signup key rather than to a key named after the field.
     */
    @SerializedName("signup")
    private RegistrationType registrationType;

    @SerializedName("tippable_countries")
    private List<String> tippableCountries;

    public Versions getVersions() {
        return versions;
    }

    public Tokens getTokens() {
        return tokens;
    }

    public Settings2 getSettings() {
        return settings;
    }

    /**
     * Returns a new empty list only when the whole texts object is absent; when texts is present
     * but lacks tracking_texts, the result is null instead.
     */
    public List<String> getTrackingTexts() {
        if (texts != null) {
            return texts.getTrackingTexts();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Same fallback as getTrackingTexts: an empty list only when texts itself is missing.
     */
    public List<String> getAcceptedTexts() {
        if (texts != null) {
            return texts.getAcceptedTexts();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Null when the JSON lacks tippable_countries; unlike the text getters, there is no empty-list
     * fallback.
     */
    public List<String> getTippableCountries() {
        return tippableCountries;
    }

    public RegistrationType getRegistrationType() {
        return registrationType;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ClientConfiguration that = (ClientConfiguration) o;

        return (settings != null ? settings.equals(that.settings) : that.settings == null)
            && (versions != null ? versions.equals(that.versions) : that.versions == null)
            && (tokens != null ? tokens.equals(that.tokens) : that.tokens == null)
            && (texts != null ? texts.equals(that.texts) : that.texts == null)
            && (registrationType != null ?
                registrationType.equals(that.registrationType) :
                that.registrationType == null)
            && (tippableCountries != null ?
                tippableCountries.equals(that.tippableCountries) :
                that.tippableCountries == null);

    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with the factor 31, with null counting as 0; it
        // uses the same six fields as equals, so equal objects hash alike.
        int result = settings != null ? settings.hashCode() : 0;
        result = 31 * result + (versions != null ? versions.hashCode() : 0);
        result = 31 * result + (tokens != null ? tokens.hashCode() : 0);
        result = 31 * result + (texts != null ? texts.hashCode() : 0);
        result = 31 * result + (registrationType != null ? registrationType.hashCode() : 0);
        result = 31 * result + (tippableCountries != null ? tippableCountries.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ClientConfiguration{"
            + "settings=" + settings
            + ", versions=" + versions
            + ", tokens=" + tokens
            + ", trackingText=" + texts
            + ", registrationType=" + registrationType
            + ", tippableCountries=" + tippableCountries
            + '}';
    }
}
