/*
 * Fieldless type bound to the hockeyApp key; it compares by reference.
 */
package com.fensavio.app.model.config;

public class HockeyAppConfig {
}
