/*
 * Groups the per-service credential objects that Gson reads from the tokens object, each under its
 * own key. Only four of the six fields have getters; hockeyApp and flurry are used only by equals,
 * hashCode and toString. equals is null-safe for each field. StripeConfig, TuneConfig,
 * HockeyAppConfig and FlurryConfig define no equals, so those fields match only when both sides
 * hold the same instance.
 */
package com.fensavio.app.model.config;

import com.google.gson.annotations.SerializedName;

public class Tokens {

    @SerializedName("stripe")
    private StripeConfig stripe;

    @SerializedName("google")
    private Driver google;

    @SerializedName("hockeyApp")
    private HockeyAppConfig hockeyApp;

    @SerializedName("zendesk")
    private ZendeskCredentials zendesk;

    @SerializedName("tune")
    private TuneConfig tune;

    @SerializedName("flurry")
    private FlurryConfig flurry;

    public StripeConfig getStripe() {
        return stripe;
    }

    public Driver getGoogle() {
        return google;
    }

    public ZendeskCredentials getZendesk() {
        return zendesk;
    }

    public TuneConfig getTune() {
        return tune;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Tokens)) {
            return false;
        }
        final Tokens tokens = (Tokens) o;

        return (stripe != null ? stripe.equals(tokens.stripe) : tokens.stripe == null)
            && (google != null ? google.equals(tokens.google) : tokens.google == null)
            && (hockeyApp != null ? hockeyApp.equals(tokens.hockeyApp) : tokens.hockeyApp == null)
            && (zendesk != null ? zendesk.equals(tokens.zendesk) : tokens.zendesk == null)
            && (tune != null ? tune.equals(tokens.tune) : tokens.tune == null)
            && (flurry != null ? flurry.equals(tokens.flurry) : tokens.flurry == null);
    }

    @Override
    public int hashCode() {
        // Folds the six fields in declaration order with the factor 31 and null as 0, covering the
        // same fields that equals checks.
        int result = stripe != null ? stripe.hashCode() : 0;
        result = 31 * result + (google != null ? google.hashCode() : 0);
        result = 31 * result + (hockeyApp != null ? hockeyApp.hashCode() : 0);
        result = 31 * result + (zendesk != null ? zendesk.hashCode() : 0);
        result = 31 * result + (tune != null ? tune.hashCode() : 0);
        result = 31 * result + (flurry != null ? flurry.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // In toString, hockeyApp is labelled hockey rather than by its field name.
        return "Tokens{"
            + "stripe=" + stripe
            + ", google=" + google
            + ", hockey=" + hockeyApp
            + ", zendesk=" + zendesk
            + ", tune=" + tune
            + ", flurry=" + flurry
            + '}';
    }
}
