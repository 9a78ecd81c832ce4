/*
 * Mutable static holders shared across the app; baseUrl and googleBaseUrl take their property
 * values when the class is first loaded, with the fallbacks used when a property is unset.
 */
package com.fensavio.app.network;

/**
 * Settings and the tokens the backend calls carry. The base URLs are read from the system
 * properties "fensavio.api.url" and "fensavio.google.url" (runs and tests point them at this
 * machine) before the first client is made.
 */
public final class ApiConstants {

    /* Settings */
    public static String baseUrl = System.getProperty("fensavio.api.url", "https://api.fensavio.example");
    public static String googleBaseUrl = System.getProperty("fensavio.google.url", "https://maps.googleapis.com");

    /* Tokens, held while a user is signed in (set by SessionStore.setSessionToken) */
    public static String sessionToken;
    /**
     * ApiClient's interceptor does not read this field; only sessionToken is added there.
     */
    public static String authToken;

    /**
     * Private constructor: only the static fields are used.
     */
    private ApiConstants() {
    }
}
