/*
 * Decodes with Base64.DEFAULT flags and turns the platform's IllegalArgumentException on bad input
 * into a checked IOException.
 */
package com.fensavio.app.util;

import android.util.Base64;

import java.io.IOException;

/**
 * Decodes Base64 text through android.util.Base64.
 */
public final class Base64Decoder {

    private Base64Decoder() {
    }

    /**
     * @throws IOException when the text is not valid Base64
     */
    public static byte[] decode(String data) throws IOException {
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // The original exception is kept as the cause.
            throw new IOException(e);
        }
    }
}
