/*
 * Base64-decodes the data, XORs each byte with the key's bytes repeated cyclically, and builds a
 * String with the platform default charset; an IOException from decoding is rethrown unchecked.
 */
package com.fensavio.app.util;

import java.io.IOException;

public final class XorCipher {
    public static String xorDecode(String data, String key) {
        return new String(
            xorBytes(decodeBase64(data), key.getBytes())
        );
    }

    private static byte[] xorBytes(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];

        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }

    private static byte[] decodeBase64(String data) {
        try {
            return Base64Decoder.decode(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
