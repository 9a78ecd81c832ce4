/*
 * Serialises request objects made by their builders with Gson and checks the JSON keys and value
 * types that are sent. It also checks which keys PassengerNameRequest leaves out depending on the
 * tip percentage.
 */
package com.fensavio.app.model.data.domain.dto.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

public class RequestJsonTest {

    /**
     * A plain Gson, so the checked keys come from the request classes themselves, and null fields
     * are left out by default.
     */
    private final Gson gson = new Gson();

    private JsonObject toJson(Object request) {
        return gson.toJsonTree(request).getAsJsonObject();
    }

    @Test
    public void phoneVerificationSendsEachValueUnderItsKey() {
        JsonObject json = toJson(new PhoneNumberRequest.PhoneNumberBuilder()
                .setCountryIsoCode("GB").setPhoneNumber("7700900123").setCode("1234").build());
        assertEquals("GB", json.get("country_iso_code").getAsString());
        assertEquals("7700900123", json.get("phone_number").getAsString());
        assertEquals("1234", json.get("code").getAsString());
    }

    @Test
    public void ratingSendsTheStarsAsANumber() {
        JsonObject json = toJson(new TripRatingRequest.TripRatingBuilder()
                .setTripId("t1").setRatingNum(4).setReviewMsg("Fine").build());
        assertEquals("t1", json.get("trip_id").getAsString());
        // getAsInt succeeding shows that rating_num is written as a JSON number, not a string.
        assertEquals(4, json.get("rating_num").getAsInt());
        assertEquals("Fine", json.get("review_msg").getAsString());
    }

    @Test
    public void aTipPercentageReplacesTheNames() {
        // A non-empty tip percentage makes the request drop both names; because Gson leaves out
        // null fields, the name keys are absent altogether.
        JsonObject tip = toJson(new PassengerNameRequest.PassengerNameBuilder()
                .setFirstName("Ann").setLastName("Lee").setDefaultTipPercentage("15").build());
        assertEquals("15", tip.get("default_tip_percentage").getAsString());
        assertFalse(tip.has("first_name"));
        assertFalse(tip.has("last_name"));

        JsonObject names = toJson(new PassengerNameRequest.PassengerNameBuilder()
                .setFirstName("Ann").setLastName("Lee").setDefaultTipPercentage("").build());
        assertEquals("Ann", names.get("first_name").getAsString());
        assertEquals("Lee", names.get("last_name").getAsString());
        assertFalse(names.has("default_tip_percentage"));
    }
}
