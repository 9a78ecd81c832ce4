/*
 * Formats coordinate pairs as comma-joined text and decodes Google Maps encoded polyline strings
 * into ordered LatLng lists.
 */
package com.fensavio.app.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineDecoder {

    /**
     * Formats the latitude and longitude in the correct format to submit to the API
     *
     * @return a formatted string latitude,longitutde
     */
    public static String formatLatLng(double latitude, double longitude) {
        return Double.toString(latitude) + ','
            + Double.toString(longitude);
    }

    /**
     * Decodes an encoded path string into a sequence of LatLngs.
     */
    public static List<LatLng> decodePolyline(String encodedPath) {
        int len = encodedPath.length();
        final List<LatLng> path = new ArrayList<LatLng>();
        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int result = 0;
            int shift = 0;
            int b;
            do {
                // Each character minus 63 is a six-bit chunk; its low five bits go into result,
                // least significant first, and bit 0x20 says another chunk follows.
                b = encodedPath.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit marks a negative value: result 4 gives +2, while result 3 gives ~1, that
            // is -2.
            int deltaLat =
                ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += deltaLat;

            shift = 0;
            result = 0;
            do {
                b = encodedPath.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int deltaLng =
                ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += deltaLng;

            // The values are running sums of deltas in units of 1e-5 degrees, so an accumulated
            // lat of 3850000 becomes 38.5.
            LatLng p =
                new LatLng((lat / 1E5), (lng / 1E5));
            path.add(p);
        }

        return path;
    }
}
