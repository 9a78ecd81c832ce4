package com.fensavio.app.util;

import java.util.List;

import retrofit.client.Header;

/**
 * Helper class that reads the instructions for the client from the response headers.
 */
public class CallbackHeaderParser {
    /**
     * Scans through the list of headers that the networking client responded
     * with and returns the time out from the last X-Callback header in ms (or
     * the given default if that header wasn't returned).
     */
    public static long parseCallbackTimeout(List<Header> headers, long defaultTimeout) {
        long timeout = defaultTimeout;

        for (Header header : headers) {
            if ("X-Callback".equalsIgnoreCase(header.getName())) {
                // The value is in seconds, e.g. "30" gives 30000 ms. A later X-Callback header
                // overrides earlier ones, and a non-integer value throws NumberFormatException.
                timeout = Integer.parseInt(header.getValue()) * 1000;
            }
        }

        return timeout;
    }
}
