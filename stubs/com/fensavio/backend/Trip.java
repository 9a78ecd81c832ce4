// Stands in for the app's backend, which can't be had here: one trip booked on the stand-in server
// (BackendServer). Its status, driver position, ETA and fare follow from the time it was booked and
// the server's clock: requested -> accepted (driver assigned) -> enroute (driving to the pickup) ->
// arrived -> pob (on board, driving to the drop-off) -> completed, unless it is cancelled.
package com.fensavio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class Trip {

    static final long ACCEPT_MS = 15000;
    static final long DISPATCH_MS = 15000;
    static final long WAIT_MS = 60000;
    static final long UNKNOWN_RIDE_MS = 15 * 60000;
    private static final String[] STATUSES = {"requested", "accepted", "enroute", "arrived", "pob", "completed"};
    private static final String[] DRIVERS = {"Sam Patel", "Alex Morgan", "Priya Shah", "Tom Walker",
            "Grace Okafor", "Leo Novak", "Maria Lopez", "James Carter", "Kim Nguyen"};
    private static final String[] COLOURS = {"Silver", "Black", "White", "Blue", "Grey"};

    final String id, accountId;
    final Places.Supplier supplier;
    final Places.CarClass carClass;
    final boolean future;
    final JsonObject from, card, promo;
    final long created;
    final Long scheduled;
    final String vehicleId, driverName, driverPhone, registration, vehicleDescription;
    final double driverLat, driverLng;
    final List<JsonObject> requests = new ArrayList<>();
    JsonObject to;
    String notes, fareType;
    double quote;
    Long cancelledAt;
    double cancelFee;
    Float rating;
    String review;
    /* Set when the drop-off changes on board: the ride goes on from where the car was then. */
    private Long rideStart;
    private double rideFromLat, rideFromLng;
    private long lastChange;

    Trip(String id, String accountId, Places.Supplier supplier, Places.CarClass carClass, boolean future,
         JsonObject from, JsonObject to, long created, Long scheduled, JsonObject card, JsonObject promo,
         String notes, int vehicle, double[] vehiclePosition) {
        this.id = id;
        this.accountId = accountId;
        this.supplier = supplier;
        this.carClass = carClass;
        this.future = future;
        this.from = from;
        this.to = to;
        this.created = created;
        this.scheduled = scheduled;
        this.card = card;
        this.promo = promo;
        this.notes = notes;
        this.lastChange = created;
        this.driverLat = vehiclePosition[0];
        this.driverLng = vehiclePosition[1];
        vehicleId = supplier.id + "-" + vehicle;
        int h = vehicleId.hashCode() & 0x7fffffff;
        driverName = DRIVERS[h % DRIVERS.length];
        driverPhone = supplier.area.phonePrefix + String.format(Locale.US, "%03d", h % 1000);
        registration = "GB".equals(supplier.area.country)
                ? "LK" + (60 + h % 14) + " " + (char) ('A' + h % 26) + (char) ('A' + h / 26 % 26) + (char) ('A' + h / 676 % 26)
                : "T" + (100000 + h % 900000) + "C";
        vehicleDescription = carClass.model + " (" + COLOURS[h % COLOURS.length] + ")";
        fareType = to != null ? "fixed" : "metered";
        quote = to != null ? supplier.price(carClass, roadKm(from, to)) : supplier.price(carClass, 0);
    }

    static double lat(JsonObject location) {
        return location.get("latitude").getAsDouble();
    }

    static double lng(JsonObject location) {
        return location.get("longitude").getAsDouble();
    }

    static double roadKm(JsonObject a, JsonObject b) {
        return Places.roadKm(lat(a), lng(a), lat(b), lng(b));
    }

    /** The backend's time stamps: micro-second precision with the zone offset. */
    static String stamp(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'Z", Locale.US).format(new Date(time));
    }

    long acceptedAt() {
        return created + ACCEPT_MS;
    }

    long driveMs() {
        return (long) (Places.km(driverLat, driverLng, lat(from), lng(from)) / Places.KM_PER_MS);
    }

    /** An immediate trip is dispatched soon after acceptance; a future one so it arrives on time. */
    long driveStart() {
        return future ? Math.max(acceptedAt(), scheduled - driveMs()) : acceptedAt() + DISPATCH_MS;
    }

    long arrivedAt() {
        return driveStart() + driveMs();
    }

    long pobAt() {
        return arrivedAt() + WAIT_MS;
    }

    private long rideStartAt() {
        return rideStart != null ? rideStart : pobAt();
    }

    private double[] rideFrom() {
        return rideStart != null ? new double[]{rideFromLat, rideFromLng} : new double[]{lat(from), lng(from)};
    }

    private long rideMs() {
        double[] start = rideFrom();
        return to == null ? UNKNOWN_RIDE_MS
                : (long) (Places.roadKm(start[0], start[1], lat(to), lng(to)) / Places.KM_PER_MS);
    }

    long completedAt() {
        return rideStartAt() + rideMs();
    }

    private long[] transitions() {
        return new long[]{created, acceptedAt(), driveStart(), arrivedAt(), pobAt(), completedAt()};
    }

    String status(long now) {
        if (cancelledAt != null) {
            return "cancelled";
        }
        long[] times = transitions();
        int i = times.length - 1;
        while (i > 0 && now < times[i]) {
            i--;
        }
        return STATUSES[i];
    }

    static boolean isLive(String status) {
        return !"completed".equals(status) && !"cancelled".equals(status);
    }

    /** The fee the supplier's policy charges for cancelling now, or -1 when it is too late. */
    double cancellationFee(long now) {
        switch (status(now)) {
            case "requested":
                return 0;
            case "accepted":
            case "enroute":
                return now - acceptedAt() < supplier.freeCancelMinutes * 60000L ? 0 : supplier.cancelFee;
            case "arrived":
                return supplier.cancelFee;
            default:
                return -1;
        }
    }

    void cancel(long now, double fee) {
        cancelledAt = now;
        cancelFee = fee;
        request(now, "success", fee > 0 ? "Cancelled with a fee of " + supplier.area.currency + money(fee)
                : "Cancelled free of charge");
    }

    void changeDropOff(JsonObject location, long now) {
        if ("pob".equals(status(now))) {
            double[] position = driverPosition(now);
            rideFromLat = position[0];
            rideFromLng = position[1];
            rideStart = now;
        }
        to = location;
        if ("fixed".equals(fareType)) {
            quote = supplier.price(carClass, roadKm(from, to));
        }
        request(now, "success", "Drop-off changed to " + (location.has("short_name_line1")
                ? location.get("short_name_line1").getAsString() : "the new address"));
    }

    private void request(long now, String status, String message) {
        lastChange = now;
        JsonObject request = new JsonObject();
        request.addProperty("message", message);
        request.addProperty("date_time", stamp(now));
        request.addProperty("status", status);
        requests.add(request);
    }

    double[] driverPosition(long now) {
        switch (status(now)) {
            case "accepted":
                return new double[]{driverLat, driverLng};
            case "enroute":
                return between(driverLat, driverLng, lat(from), lng(from), (now - driveStart()) / (double) driveMs());
            case "arrived":
                return new double[]{lat(from), lng(from)};
            case "pob":
                double[] start = rideFrom();
                return to == null ? start
                        : between(start[0], start[1], lat(to), lng(to), (now - rideStartAt()) / (double) rideMs());
            case "completed":
                JsonObject end = to != null ? to : from;
                return new double[]{lat(end), lng(end)};
            default:
                return null;
        }
    }

    private static double[] between(double lat1, double lng1, double lat2, double lng2, double fraction) {
        return new double[]{lat1 + (lat2 - lat1) * fraction, lng1 + (lng2 - lng1) * fraction};
    }

    /** What the journey costs: the fixed quote, or the meter over the distance driven. */
    private double journeyFare() {
        if ("fixed".equals(fareType)) {
            return quote;
        }
        double km = to != null ? roadKm(from, to) : UNKNOWN_RIDE_MS * Places.KM_PER_MS;
        return supplier.price(carClass, km);
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private JsonObject fareComponent(String name, double amount) {
        JsonObject component = new JsonObject();
        component.addProperty("name", name);
        component.addProperty("currency", supplier.area.currency);
        component.addProperty("amount", amount);
        return component;
    }

    /** The trip as the app's TripDetails JSON. */
    JsonObject toJson(long now) {
        String status = status(now);
        JsonObject t = new JsonObject();
        t.addProperty("trip_id", id);
        t.addProperty("status", status);
        t.addProperty("type", future ? "future" : "immediate");
        if (scheduled != null) {
            t.addProperty("date_scheduled", stamp(scheduled));
        }
        t.addProperty("created_date_time", stamp(created));
        long updated = lastChange;
        for (long time : transitions()) {
            if (time <= now && cancelledAt == null) {
                updated = Math.max(updated, time);
            }
        }
        t.addProperty("updated_date_time", stamp(updated));
        t.addProperty("supplier_id", supplier.id);
        t.addProperty("supplier_name", supplier.name);
        t.addProperty("supplier_trip_id", supplier.id + "/" + id);
        t.addProperty("supplier_phone_number", supplier.phone);
        t.addProperty("vehicle_type", carClass.name);
        boolean assigned = cancelledAt != null ? cancelledAt >= acceptedAt() : now >= acceptedAt();
        if (assigned) {
            t.addProperty("vehicle_id", vehicleId);
            t.addProperty("vehicle_reg_number", registration);
            t.addProperty("vehicle_desc", vehicleDescription);
            t.addProperty("driver_name", driverName);
            t.addProperty("driver_phone_number", driverPhone);
        }
        t.add("from_location", from);
        if (to != null) {
            t.add("to_location", to);
            double km = roadKm(from, to);
            t.addProperty("distance", String.format(Locale.US, "%.1f", km));
            t.addProperty("duration", Math.round(km / Places.KM_PER_MS / 60000.0 * 10) / 10.0);
        }
        double[] position = driverPosition(now);
        if (position != null) {
            t.addProperty("driver_current_latitude", position[0]);
            t.addProperty("driver_current_longitude", position[1]);
        }
        if (isLive(status)) {
            long target = "pob".equals(status) ? completedAt() : "arrived".equals(status) ? now : arrivedAt();
            t.addProperty("eta", Math.round((target - now) / 6000.0) / 10.0);
        }
        if (rating != null) {
            t.addProperty("rating", rating);
        }
        if (notes != null) {
            t.addProperty("extra_notes", notes);
        }
        JsonArray histories = new JsonArray();
        long[] times = transitions();
        for (int i = 0; i < times.length; i++) {
            if (times[i] <= now && (cancelledAt == null || times[i] <= cancelledAt)) {
                JsonObject history = new JsonObject();
                history.addProperty("status", STATUSES[i]);
                history.addProperty("date_time", stamp(times[i]));
                histories.add(history);
            }
        }
        if (cancelledAt != null) {
            JsonObject history = new JsonObject();
            history.addProperty("status", "cancelled");
            history.addProperty("date_time", stamp(cancelledAt));
            histories.add(history);
        }
        t.add("status_histories", histories);
        JsonArray requestHistories = new JsonArray();
        for (JsonObject request : requests) {
            requestHistories.add(request);
        }
        t.add("request_histories", requestHistories);
        t.addProperty("payment_gateway", "1");
        t.addProperty("payment_card_id", card.get("id").getAsString());
        t.add("payment_card", card);
        t.addProperty("quote", quote);
        t.addProperty("currency", supplier.area.currency);
        t.addProperty("currency_code", supplier.area.currencyCode);
        t.addProperty("fare_type", fareType);
        JsonArray components = new JsonArray();
        if ("cancelled".equals(status)) {
            t.addProperty("fare", cancelFee);
            if (cancelFee > 0) {
                components.add(fareComponent("Cancellation fee", cancelFee));
            }
        } else if ("completed".equals(status)) {
            double journey = journeyFare();
            double bookingFee = supplier.bookingFee != null ? supplier.bookingFee : 0;
            double discount = promo != null ? promo.get("amount").getAsDouble() : 0;
            t.addProperty("fare", Math.max(0, Math.round((journey + bookingFee - discount) * 100) / 100.0));
            components.add(fareComponent("Journey", journey));
            if (bookingFee > 0) {
                components.add(fareComponent("Booking fee", bookingFee));
            }
        }
        t.add("fare_components", components);
        if (promo != null) {
            t.add("promo", promo);
        }
        return t;
    }
}
