// Stands in for the app's backend, which can't be had here: the place list, service areas,
// suppliers with their vehicles, and airlines the stand-in server (BackendServer) works from,
// plus the geometry it computes answers with (distances, vehicle positions, routes, polylines).
package com.fensavio.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class Places {

    /** Vehicles drive at 30 km/h. */
    static final double KM_PER_MS = 30.0 / 3600000.0;

    static final class Area {
        final String city, country, currency, currencyCode, timeZone, phonePrefix;
        final double lat, lng, radiusKm;
        final boolean tippable;

        Area(String city, String country, String currency, String currencyCode, String timeZone,
             String phonePrefix, double lat, double lng, double radiusKm, boolean tippable) {
            this.city = city;
            this.country = country;
            this.currency = currency;
            this.currencyCode = currencyCode;
            this.timeZone = timeZone;
            this.phonePrefix = phonePrefix;
            this.lat = lat;
            this.lng = lng;
            this.radiusKm = radiusKm;
            this.tippable = tippable;
        }
    }

    static final class Place {
        final String id, parent, name, line2, airportCode, terminal;
        final double lat, lng;
        final Area area;

        Place(String id, String parent, String name, String line2, double lat, double lng, Area area,
              String airportCode, String terminal) {
            this.id = id;
            this.parent = parent;
            this.name = name;
            this.line2 = line2;
            this.lat = lat;
            this.lng = lng;
            this.area = area;
            this.airportCode = airportCode;
            this.terminal = terminal;
        }
    }

    static final class CarClass {
        final String name, model;
        final double flagFall, perKm;

        CarClass(String name, String model, double flagFall, double perKm) {
            this.name = name;
            this.model = model;
            this.flagFall = flagFall;
            this.perKm = perKm;
        }
    }

    static final class Supplier {
        final String id, name, phone, gratuity;
        final float rating;
        final double lat, lng, radiusKm, priceFactor, cancelFee;
        final Double bookingFee;
        final int freeCancelMinutes;
        final boolean destinationRequired, hasTerms;
        final CarClass[] classes;
        final Area area;

        Supplier(String id, String name, String phone, float rating, double lat, double lng,
                 double radiusKm, Area area, CarClass[] classes, double priceFactor, Double bookingFee,
                 String gratuity, boolean destinationRequired, int freeCancelMinutes, double cancelFee,
                 boolean hasTerms) {
            this.id = id;
            this.name = name;
            this.phone = phone;
            this.rating = rating;
            this.lat = lat;
            this.lng = lng;
            this.radiusKm = radiusKm;
            this.area = area;
            this.classes = classes;
            this.priceFactor = priceFactor;
            this.bookingFee = bookingFee;
            this.gratuity = gratuity;
            this.destinationRequired = destinationRequired;
            this.freeCancelMinutes = freeCancelMinutes;
            this.cancelFee = cancelFee;
            this.hasTerms = hasTerms;
        }

        CarClass carClass(String name) {
            for (CarClass c : classes) {
                if (c.name.equals(name)) {
                    return c;
                }
            }
            return null;
        }

        /** Three vehicles of each class circle the base, at radii spread over the service area. */
        int vehicleCount() {
            return classes.length * 3;
        }

        CarClass vehicleClass(int k) {
            return classes[k % classes.length];
        }

        double[] vehiclePosition(int k, long now) {
            int n = vehicleCount();
            double r = radiusKm * (k + 1) / (n + 1);
            double angle = 2 * Math.PI * k / n + (k % 2 == 0 ? 1 : -1) * now * KM_PER_MS / r;
            return offset(lat, lng, r * Math.cos(angle), r * Math.sin(angle));
        }

        /** The vehicle of the given class nearest to the point, or -1 when the class is not run. */
        int nearestVehicle(String carClass, double lat, double lng, long now) {
            int best = -1;
            double bestKm = Double.MAX_VALUE;
            for (int k = 0; k < vehicleCount(); k++) {
                if (vehicleClass(k).name.equals(carClass)) {
                    double[] p = vehiclePosition(k, now);
                    double km = km(p[0], p[1], lat, lng);
                    if (km < bestKm) {
                        bestKm = km;
                        best = k;
                    }
                }
            }
            return best;
        }

        boolean covers(double pLat, double pLng) {
            return km(lat, lng, pLat, pLng) <= radiusKm;
        }

        /** Price for a road distance: flag fall plus distance rate, scaled by the supplier. */
        double price(CarClass c, double roadKm) {
            return Math.round((c.flagFall + c.perKm * roadKm) * priceFactor * 100) / 100.0;
        }
    }

    static final Area LONDON = new Area("London", "GB", "£", "GBP", "Europe/London", "+44 7700 900",
            51.5074, -0.1278, 40, false);
    static final Area NEW_YORK = new Area("New York", "US", "$", "USD", "America/New_York", "+1 212 555 0",
            40.7128, -74.0060, 40, true);
    static final Area[] AREAS = {LONDON, NEW_YORK};

    static final List<Place> PLACES = new ArrayList<>();
    static final List<Supplier> SUPPLIERS = new ArrayList<>();
    /** iata, icao, callsign, name */
    static final String[][] AIRLINES = {
            {"BA", "BAW", "SPEEDBIRD", "British Airways"},
            {"VS", "VIR", "VIRGIN", "Virgin Atlantic"},
            {"EI", "EIN", "SHAMROCK", "Aer Lingus"},
            {"AA", "AAL", "AMERICAN", "American Airlines"},
            {"DL", "DAL", "DELTA", "Delta Air Lines"},
            {"UA", "UAL", "UNITED", "United Airlines"},
            {"B6", "JBU", "JETBLUE", "JetBlue Airways"},
            {"LH", "DLH", "LUFTHANSA", "Lufthansa"},
            {"AF", "AFR", "AIRFRANS", "Air France"},
            {"EK", "UAE", "EMIRATES", "Emirates"},
    };

    static {
        place("kings-cross", null, "King's Cross Station", "Euston Road, London N1 9AL", 51.5308, -0.1238, LONDON, null, null);
        place("british-museum", null, "British Museum", "Great Russell Street, London WC1B 3DG", 51.5194, -0.1270, LONDON, null, null);
        place("tower-of-london", null, "Tower of London", "Tower Hill, London EC3N 4AB", 51.5081, -0.0759, LONDON, null, null);
        place("westminster-abbey", null, "Westminster Abbey", "20 Deans Yard, London SW1P 3PA", 51.4994, -0.1273, LONDON, null, null);
        place("paddington", null, "Paddington Station", "Praed Street, London W2 1HQ", 51.5154, -0.1755, LONDON, null, null);
        place("epping-forest", null, "Epping Forest Visitor Centre", "Nursery Road, Loughton IG10 4AF", 51.6575, 0.0500, LONDON, null, null);
        place("lhr", null, "Heathrow Airport (LHR)", "Hounslow TW6, London", 51.4700, -0.4543, LONDON, "LHR", null);
        place("lhr-t2", "lhr", "Heathrow Terminal 2", "Inner Ring East, Hounslow TW6 1EW", 51.4713, -0.4526, LONDON, "LHR", "2");
        place("lhr-t3", "lhr", "Heathrow Terminal 3", "Inner Ring East, Hounslow TW6 1QG", 51.4703, -0.4569, LONDON, "LHR", "3");
        place("lhr-t4", "lhr", "Heathrow Terminal 4", "Stratford Road, Hounslow TW6 3XA", 51.4596, -0.4467, LONDON, "LHR", "4");
        place("lhr-t5", "lhr", "Heathrow Terminal 5", "Wallis Road, Hounslow TW6 2GA", 51.4723, -0.4889, LONDON, "LHR", "5");
        place("times-square", null, "Times Square", "Manhattan, New York, NY 10036", 40.7580, -73.9855, NEW_YORK, null, null);
        place("empire-state", null, "Empire State Building", "350 5th Ave, New York, NY 10118", 40.7484, -73.9857, NEW_YORK, null, null);
        place("grand-central", null, "Grand Central Terminal", "89 E 42nd St, New York, NY 10017", 40.7527, -73.9772, NEW_YORK, null, null);
        place("central-park-zoo", null, "Central Park Zoo", "East 64th Street, New York, NY 10065", 40.7678, -73.9718, NEW_YORK, null, null);
        place("jfk", null, "John F. Kennedy International Airport (JFK)", "Queens, New York, NY 11430", 40.6413, -73.7781, NEW_YORK, "JFK", null);
        place("jfk-t1", "jfk", "JFK Terminal 1", "Queens, New York, NY 11430", 40.6434, -73.7897, NEW_YORK, "JFK", "1");
        place("jfk-t4", "jfk", "JFK Terminal 4", "Queens, New York, NY 11430", 40.6442, -73.7823, NEW_YORK, "JFK", "4");
        place("jfk-t5", "jfk", "JFK Terminal 5", "Queens, New York, NY 11430", 40.6454, -73.7768, NEW_YORK, "JFK", "5");
        place("jfk-t8", "jfk", "JFK Terminal 8", "Queens, New York, NY 11430", 40.6470, -73.7895, NEW_YORK, "JFK", "8");
        // Outside every service area
        PLACES.add(new Place("manchester-piccadilly", null, "Manchester Piccadilly", "Manchester M60 7RA", 53.4774, -2.2309,
                new Area("Manchester", "GB", "£", "GBP", "Europe/London", "+44 7700 900", 53.4774, -2.2309, 0, false), null, null));

        CarClass saloon = new CarClass("Saloon", "Toyota Prius", 2.50, 1.60);
        CarClass estate = new CarClass("Estate", "Skoda Octavia Estate", 3.00, 1.80);
        CarClass mpv = new CarClass("MPV", "Ford Galaxy", 4.00, 2.10);
        CarClass executive = new CarClass("Executive", "Mercedes E-Class", 6.00, 2.80);
        CarClass sedan = new CarClass("Sedan", "Toyota Camry", 3.00, 1.75);
        CarClass suv = new CarClass("SUV", "Chevrolet Suburban", 5.00, 2.60);
        SUPPLIERS.add(new Supplier("101", "Capital Cars", "+44 20 7946 0101", 4.5f, 51.5308, -0.1238, 15, LONDON,
                new CarClass[]{saloon, estate, mpv}, 1.0, 0.50, null, false, 3, 5.00, true));
        SUPPLIERS.add(new Supplier("102", "Thames Executive", "+44 20 7946 0102", 4.8f, 51.4975, -0.1357, 18, LONDON,
                new CarClass[]{saloon, executive}, 1.2, null, "10", true, 5, 10.00, true));
        SUPPLIERS.add(new Supplier("103", "Heathrow Cabs", "+44 20 7946 0103", 4.1f, 51.4700, -0.4543, 12, LONDON,
                new CarClass[]{saloon, estate}, 0.95, null, null, false, 0, 7.50, false));
        SUPPLIERS.add(new Supplier("201", "Empire Rides", "+1 212 555 0101", 4.6f, 40.7549, -73.9840, 20, NEW_YORK,
                new CarClass[]{sedan, suv}, 1.0, 1.00, null, false, 2, 5.00, true));
        SUPPLIERS.add(new Supplier("202", "Queens Car Service", "+1 718 555 0102", 4.2f, 40.6600, -73.7900, 15, NEW_YORK,
                new CarClass[]{sedan}, 0.9, null, "15", false, 5, 5.00, true));
    }

    private static void place(String id, String parent, String name, String line2, double lat, double lng,
                              Area area, String airportCode, String terminal) {
        PLACES.add(new Place(id, parent, name, line2, lat, lng, area, airportCode, terminal));
    }

    private Places() {
    }

    static Place place(String id) {
        for (Place p : PLACES) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    static List<Place> children(String id) {
        List<Place> result = new ArrayList<>();
        for (Place p : PLACES) {
            if (id.equals(p.parent)) {
                result.add(p);
            }
        }
        return result;
    }

    static Place nearest(double lat, double lng) {
        Place best = null;
        for (Place p : PLACES) {
            if (best == null || km(lat, lng, p.lat, p.lng) < km(lat, lng, best.lat, best.lng)) {
                best = p;
            }
        }
        return best;
    }

    /** The service area the point lies in, or null outside all of them. */
    static Area areaAt(double lat, double lng) {
        for (Area a : AREAS) {
            if (km(a.lat, a.lng, lat, lng) <= a.radiusKm) {
                return a;
            }
        }
        return null;
    }

    static Supplier supplier(String id) {
        for (Supplier s : SUPPLIERS) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** The place as the app's Location JSON (model/data/domain/booking/Location). */
    static JsonObject location(Place p, boolean isFinal, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("latitude", p.lat);
        o.addProperty("longitude", p.lng);
        o.addProperty("name", p.name);
        o.addProperty("place_id", p.id);
        o.addProperty("is_final", isFinal);
        o.addProperty("short_name_line1", p.name);
        o.addProperty("short_name_line2", p.line2);
        o.addProperty("long_name", p.name + ", " + p.line2);
        o.addProperty("type", p.airportCode != null ? "airport" : "address");
        JsonObject address = new JsonObject();
        address.addProperty("country", p.area.country);
        address.addProperty("city", p.area.city);
        o.add("address", address);
        if (p.airportCode != null) {
            JsonObject airport = new JsonObject();
            airport.addProperty("code", p.airportCode);
            airport.addProperty("name", p.name);
            airport.addProperty("pickup_type", "US".equals(p.area.country) ? "standby" : "meet_greet");
            if (p.terminal != null) {
                airport.addProperty("terminal", p.terminal);
                airport.addProperty("meeting_point", "Arrivals hall, " + p.name);
            }
            o.add("airport", airport);
        }
        o.add("tz", timeZone(p.area.timeZone, now));
        return o;
    }

    static JsonObject timeZone(String name, long now) {
        int minutes = TimeZone.getTimeZone(name).getOffset(now) / 60000;
        JsonObject tz = new JsonObject();
        tz.addProperty("name", name);
        tz.addProperty("offset", String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+",
                Math.abs(minutes) / 60, Math.abs(minutes) % 60));
        return tz;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A point moved north and east by the given kilometres. */
    static double[] offset(double lat, double lng, double northKm, double eastKm) {
        return new double[]{lat + northKm / 111.32,
                lng + eastKm / (111.32 * Math.cos(Math.toRadians(lat)))};
    }

    /** The road route the stand-in drives: along the latitude first, then the longitude. */
    static List<double[]> route(double lat1, double lng1, double lat2, double lng2) {
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= 8; i++) {
            points.add(new double[]{lat1, lng1 + (lng2 - lng1) * i / 8});
        }
        for (int i = 1; i <= 8; i++) {
            points.add(new double[]{lat1 + (lat2 - lat1) * i / 8, lng2});
        }
        return points;
    }

    static double roadKm(double lat1, double lng1, double lat2, double lng2) {
        return km(lat1, lng1, lat1, lng2) + km(lat1, lng2, lat2, lng2);
    }

    /** Google's encoded polyline format. */
    static String encodePolyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long value, StringBuilder sb) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
