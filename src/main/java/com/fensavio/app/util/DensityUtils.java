package com.fensavio.app.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Utility classes that helps user to convert sizes in dp to sizes in
 * px.
 */
public class DensityUtils {
    public static int dpToPx(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        // Scales by densityDpi / 160 and truncates, e.g. 16 dp at 480 dpi gives 48 px.
        return (int) (dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
