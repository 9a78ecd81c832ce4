/*
 * Maps a fare type string to FIXED, METERED or BASE after lower-casing it, so "Metered" gives
 * METERED, while input CharSequenceUtils.isEmpty reports as empty, or text such as "zone", gives
 * FIXED.
 */
package com.fensavio.app.model.data.domain;

import com.fensavio.app.util.CharSequenceUtils;

public enum FareKind {
    FIXED, METERED, BASE;

    public static FareKind fromString(String type) {
        if (CharSequenceUtils.isEmpty(type)) {
            return FIXED;
        }
        switch (type.toLowerCase()) {
            case "fixed":
                return FIXED;
            case "metered":
                return METERED;
            case "base":
                return BASE;
            default:
                return FIXED;
        }
    }
}
