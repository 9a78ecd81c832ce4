/*
 * String helpers for URL encoding as UTF-8, for joining arrays or lists with a single-character
 * delimiter, and for left padding. padLeft picks a strategy from the pad length and the pad
 * string. Single-character pads of up to 8192 characters go through padLeftWithChar, which builds
 * the run with repeatChar.
 */
package com.fensavio.app.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class StringUtils {

    private static final String TAG = "StringUtils";

    /**
     * url encode a string as UTF-8
     */
    public static String urlEncode(String s) {
        try {
            // URLEncoder produces form encoding, so spaces become "+".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf(TAG, "UTF-8 should always be supported", e);
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }

    /**
     * Join an array with the supplied delimiter.
     * @return String
     */
    public static String join(final String[] list, final char delim) {
        String joinStr;

        if (list == null) {
            // A null array gives an empty string, and the List overload routes null and empty
            // lists here as well.
            joinStr = "";
        } else {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.length; ++i) {
                sb.append(list[i]);
                // The delimiter goes only between elements, so {"a","b","c"} with ',' gives
                // "a,b,c"; a null element appears as "null".
                if (i < list.length - 1) {
                    sb.append(delim);
                }
            }
            joinStr = sb.toString();
        }

        return joinStr;
    }

    /**
     * Join a List with the supplied delimiter.
     * @return String
     */
    public static String join(final List<String> list, final char delim) {
        if (list == null || list.isEmpty()) {
            return join((String[])null, delim);
        } else {
            return join(list.toArray(new String[list.size()]), delim);
        }
    }

    public static String padLeft(final String str,
                                 final int size,
                                 final String padStr) {
        String newStr;
        if (str == null) {
            newStr = null;
        } else {
            // A null or empty pad string falls back to a single space.
            final String padWith = CharSequenceUtils.isEmpty(padStr) ? " " : padStr;
            final int sLen = str.length();
            final int pLen = padWith.length();
            final int padLen = size - sLen;

            // A string already at or beyond size is returned unchanged and never truncated.
            if (padLen <= 0) {
                newStr = str;
            } else if (pLen == 1 && padLen <= 8192) {
                newStr = padLeftWithChar(str, size, padWith.charAt(0));
            } else if (padLen == pLen) {
                newStr = padWith.concat(str);
            } else if (padLen < pLen) {
                // A pad longer than needed is cut from its start: "xy" padded to size 4 with "abc"
                // gives "abxy".
                newStr = padWith.substring(0, padLen).concat(str);
            } else {
                final char[] padding = new char[padLen];
                final char[] padChars = padWith.toCharArray();
                // The pad string repeats and is cut off at the end: "xy" padded to size 5 with
                // "ab" gives "abaxy".
                for (int i = 0; i < padLen; ++i) {
                    padding[i] = padChars[i % pLen];
                }
                newStr = (new String(padding)).concat(str);
            }
        }
        return newStr;
    }

    private static String padLeftWithChar(final String str,
                                          final int size,
                                          final char padChar) {
        String newStr;
        if (str == null) {
            newStr = null;
        } else {
            final int padLen = size - str.length();

            if (padLen <= 0) {
                newStr = str;
            } else if (padLen > 8192) {
                // Runs longer than 8192 go back to padLeft, which skips its single-character
                // branch above 8192 and so ends in the cyclic branch.
                newStr = padLeft(str, size, String.valueOf(padChar));
            } else {
                newStr = repeatChar(padChar, padLen).concat(str);
            }
        }
        return newStr;
    }

    private static String repeatChar(final char ch,
                                     final int repeat) {
        final char[] buf = new char[repeat];
        for (int i = repeat - 1; i >= 0; i--) {
            buf[i] = ch;
        }

        return new String(buf);
    }
}
