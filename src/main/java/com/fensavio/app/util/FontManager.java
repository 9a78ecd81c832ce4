/*
 * Lazily loads the Roboto Light and Medium typefaces from the app's assets on first request and
 * caches them in the single shared instance. The Context passed in is used only on that first
 * call, and later calls return the same Typeface object.
 */
package com.fensavio.app.util;

import android.content.Context;
import android.graphics.Typeface;

public final class FontManager {
    /*
     * Singleton object.
     */
    private static FontManager instance;

    /**
     * Singleton instance method.
     *
     * @return singleton instance.
     */
    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }

        return instance;
    }

    private FontManager() {
    }

    private Typeface robotoLight;
    private Typeface robotoMedium;

    public Typeface getRobotoLight(Context context) {
        if (robotoLight == null) {
            robotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        }

        return robotoLight;
    }

    public Typeface getRobotoMedium(Context context) {
        if (robotoMedium == null) {
            robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        }
        return robotoMedium;
    }
}
