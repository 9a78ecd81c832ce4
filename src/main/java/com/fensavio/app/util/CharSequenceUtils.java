/*
 * Null-tolerant checks on character sequences: emptiness, and character-by-character equality
 * across different CharSequence types.
 */
package com.fensavio.app.util;

public final class CharSequenceUtils {

    public static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean contentEquals(final CharSequence cs1,
                                        final CharSequence cs2) {
        boolean result = true;
        // The same reference, including both being null, counts as equal.
        if (cs1 == cs2) {
            result = true;
        } else if ((cs1 == null) || (cs2 == null)) {
            result = false;
        } else {
            final int length = cs1.length();
            if (length != cs2.length()) {
                result = false;
            } else {
                // Two Strings are compared with String.equals; any other combination compares each
                // char in turn, so a String and a StringBuilder with the same text are equal.
                if (cs1 instanceof String && cs2 instanceof String) {
                    result = cs1.equals(cs2);
                } else {
                    for (int i = 0; i < length; i++) {
                        if (cs1.charAt(i) != cs2.charAt(i)) {
                            result = false;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }
}
