package com.fensavio.app.presentation.booking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.View;
import android.widget.EditText;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.SupplierManager;
import com.fensavio.app.model.data.domain.CarDetails;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.presentation.address.AddressActivity;
import com.fensavio.app.presentation.fragment.BookingMapFragment;
import com.fensavio.app.testing.AppRule;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The booking screen as the start hands over to it (SplashFragment's intent with the device position), and
 * what a person does on it: drag the map, tap the address fields and pick a place on the address screen.
 */
public final class BookingScreen {

    /** Westminster Abbey: a known address, served by two London suppliers. */
    public static final double LAT = 51.4994;
    public static final double LNG = -0.1273;

    private BookingScreen() {
    }

    /** Launches the booking screen with the position the splash hands over; the device then reports its fix. */
    public static BookingActivity open(AppRule app, double lat, double lng) {
        return openController(app, lat, lng).get();
    }

    /** As open, for a test that then takes the screen through its lifecycle. */
    public static ActivityController<BookingActivity> openController(AppRule app, double lat, double lng) {
        app.givePosition(lat, lng);
        ActivityController<BookingActivity> controller = controller(app, lat, lng).setup();
        app.givePosition(lat, lng);
        return controller;
    }

    /** The splash's intent: NEW_TASK | CLEAR_TASK with the last position. */
    public static BookingActivity launch(AppRule app, double lat, double lng) {
        return controller(app, lat, lng).setup().get();
    }

    public static ActivityController<BookingActivity> controller(AppRule app, double lat, double lng) {
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lng);
        Intent intent = BookingActivity.IntentBuilder.create().withLocation(location).build(app.app());
        return Robolectric.buildActivity(BookingActivity.class, intent);
    }

    /**
     * Lets the clock move on a frame at a time and plays the views' slide animations each frame, as the display
     * does while drawing (the host draws no frames of its own).
     */
    public static void playAnimations(AppRule app, Activity activity, long ms) {
        Transformation transformation = new Transformation();
        for (long t = 0; t < ms; t += 16) {
            app.idleFor(16);
            playFrame(activity.getWindow().getDecorView(), transformation);
        }
    }

    private static void playFrame(View view, Transformation transformation) {
        Animation animation = view.getAnimation();
        if (animation != null && !animation.hasEnded()) {
            if (!animation.isInitialized()) {
                View parent = (View) view.getParent();
                animation.initialize(view.getWidth(), view.getHeight(), parent.getWidth(), parent.getHeight());
            }
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                playFrame(((android.view.ViewGroup) view).getChildAt(i), transformation);
            }
        }
    }

    /** The texts of the dialog showing last. */
    public static List<String> dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Location on, allowed, but the device has no fix. */
    public static void locationWithoutFix(AppRule app) {
        shadowOf(app.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    public static String text(Activity activity, int id) {
        return String.valueOf(((android.widget.TextView) activity.findViewById(id)).getText());
    }

    public static String pickupText(BookingActivity booking) {
        return text(booking, R.id.tv_pickup);
    }

    /** Waits until the supplier list shows cars (polling answered 200). */
    public static RecyclerView waitForCars(AppRule app, BookingActivity booking) {
        final RecyclerView list = booking.findViewById(R.id.supplier_recycler);
        app.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0
                && list.getChildCount() > 0);
        return list;
    }

    /**
     * Waits until the list shows cars priced for the drop-off. The search is asked again at the next poll, which
     * the server sets up to 10 s (wall clock) after the last answer, and then answers pending for 2 s.
     */
    @SuppressWarnings("unchecked")
    public static RecyclerView waitForFares(AppRule app, BookingActivity booking) {
        RecyclerView list = booking.findViewById(R.id.supplier_recycler);
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            List<CarDetails> cars = ((ItemAdapter<CarDetails, ?>) list.getAdapter()).getItems();
            if (list.getVisibility() == View.VISIBLE && list.getChildCount() > 0 && cars != null && !cars.isEmpty()
                    && "fixed".equals(cars.get(0).getFareType())) {
                return list;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no fares for the drop-off");
            }
            app.idleFor(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the supplier list's row for this supplier (scrolling the list to it). */
    @SuppressWarnings("unchecked")
    public static void tapCar(AppRule app, BookingActivity booking, String supplierName) {
        RecyclerView list = booking.findViewById(R.id.supplier_recycler);
        List<CarDetails> cars = ((ItemAdapter<CarDetails, ?>) list.getAdapter()).getItems();
        for (int i = 0; i < cars.size(); i++) {
            if (supplierName.equals(cars.get(i).getSupplierName())) {
                list.scrollToPosition(i);
                app.idleFor(100);
                for (int c = 0; c < list.getChildCount(); c++) {
                    if (contains(list.getChildAt(c), supplierName)) {
                        list.getChildAt(c).performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no row for " + supplierName + " in " + cars);
    }

    public static BookingMapFragment mapFragment(BookingActivity booking) {
        return (BookingMapFragment) booking.getSupportFragmentManager().findFragmentById(R.id.fragment_map);
    }

    public static GoogleMap map(BookingActivity booking) {
        return mapFragment(booking).getMap();
    }

    /** The markers the map stand-in keeps. */
    @SuppressWarnings("unchecked")
    public static List<Marker> markers(BookingActivity booking) {
        return new ArrayList<>((List<Marker>) field(map(booking), "markers"));
    }

    /** The markers drawn with the car icon. */
    public static List<Marker> carMarkers(BookingActivity booking) {
        List<Marker> cars = new ArrayList<>();
        for (Marker marker : markers(booking)) {
            if (BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_car).equals(field(marker, "icon"))) {
                cars.add(marker);
            }
        }
        return cars;
    }

    @SuppressWarnings("unchecked")
    public static List<Polyline> polylines(BookingActivity booking) {
        return new ArrayList<>((List<Polyline>) field(map(booking), "polylines"));
    }

    @SuppressWarnings("unchecked")
    public static List<LatLng> points(Polyline line) {
        return (List<LatLng>) field(line, "points");
    }

    /** A finger drags the map so that the point comes under the pin, then lets go. */
    public static void dragMapTo(AppRule app, BookingActivity booking, double lat, double lng) {
        View mapView = mapFragment(booking).getView();
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        map(booking).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), map(booking).getCameraPosition().zoom));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 200, 200, 0));
        app.idleFor(100);
    }

    /**
     * Taps the field, types the query on the address screen it opens, taps the result row with the given name
     * and hands the address screen's answer back; returns the address screen.
     */
    public static AddressActivity pickAddress(AppRule app, BookingActivity booking, int fieldId, String query,
                                              String resultName) {
        booking.findViewById(fieldId).performClick();
        AddressActivity address = app.follow(booking, AddressActivity.class);
        chooseResult(app, address, query, resultName);
        returnResult(booking, address);
        return address;
    }

    /** Types the query and taps the search result row showing the given name. */
    public static void chooseResult(AppRule app, AddressActivity address, String query, String resultName) {
        ((EditText) address.findViewById(R.id.search_view)).setText(query);
        tapRow(app, address, R.id.rv_locations, resultName);
        app.waitUntil(address::isFinishing);
    }

    /** Waits for the list's row showing the text and taps it. */
    public static void tapRow(AppRule app, Activity activity, int listId, String text) {
        View[] row = new View[1];
        app.waitUntil(() -> {
            RecyclerView list = activity.findViewById(listId);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (contains(list.getChildAt(i), text)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null && row[0].isShown();
        });
        row[0].performClick();
    }

    /** Whether the view or one inside it shows exactly this text. */
    public static boolean contains(View view, String text) {
        if (view instanceof android.widget.TextView) {
            return text.contentEquals(((android.widget.TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Requests for results made so far (the host keeps one list for every screen). */
    private static final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();

    /**
     * Delivers the finished screen's result to the screen that started it, with the request code it was
     * started under (the host matches requests by component only, which two address screens share).
     */
    public static void returnResult(Activity caller, Activity finished) {
        assertEquals(true, finished.isFinishing());
        for (ShadowActivity.IntentForResult r; (r = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
            requests.add(r);
        }
        ShadowActivity.IntentForResult request = null;
        for (ShadowActivity.IntentForResult r : requests) {
            if (r.intent.filterEquals(finished.getIntent())
                    && String.valueOf(r.intent.getExtras()).equals(String.valueOf(finished.getIntent().getExtras()))) {
                request = r;
            }
        }
        if (request == null) {
            throw new AssertionError(finished + " was not started for a result");
        }
        requests.remove(request);
        try {
            java.lang.reflect.Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class,
                    int.class, Intent.class);
            onResult.setAccessible(true);
            onResult.invoke(caller, request.requestCode, shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static SupplierManager suppliers() {
        return SupplierManager.getInstance();
    }

    static Object field(Object owner, String name) {
        try {
            Class<?> type = owner.getClass();
            while (type != null) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(owner);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                }
            }
            throw new AssertionError("no field " + name);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
