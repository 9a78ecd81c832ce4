package com.fensavio.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {

    private final List<Location> received = new ArrayList<>();
    private final LocationProvider.LocationUpdateListener listener =
        new LocationProvider.LocationUpdateListener() {
            @Override
            public void onLocationReceived(Location location) {
                received.add(location);
            }
        };
    private Application application;
    private ShadowLocationManager locationManager;
    private LocationProvider provider;

    @Before
    public void setUp() throws Exception {
        // The singleton would otherwise keep the application of an earlier test.
        Field instance = LocationProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        application = RuntimeEnvironment.getApplication();
        locationManager = shadowOf(
            (LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        provider = LocationProvider.getInstance();
    }

    @Test
    public void receivesAPositionGivenToTheDevice() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        provider.start(listener);
        shadowOf(Looper.getMainLooper()).idle();

        locationManager.simulateLocation(fix(51.5, -0.12, 10f));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(51.5, received.get(0).getLatitude(), 0);
        assertEquals(new LatLng(51.5, -0.12), provider.getLastKnownLocation());
    }

    @Test
    public void aFixOf100MetresOrMoreIsStoredButNotPassedOn() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        provider.start(listener);
        shadowOf(Looper.getMainLooper()).idle();

        locationManager.simulateLocation(fix(48.85, 2.35, 100f));
        shadowOf(Looper.getMainLooper()).idle();
        provider.stop();

        assertTrue(received.isEmpty());
        // Disconnected, the stored coordinates are what remains.
        assertEquals(new LatLng(48.85, 2.35), provider.getLastKnownLocation());
    }

    @Test
    public void withoutPermissionNoUpdatesAreRequestedAndTheLastLocationIsTheOrigin() {
        provider.start(listener);
        shadowOf(Looper.getMainLooper()).idle();

        locationManager.simulateLocation(fix(51.5, -0.12, 10f));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(received.isEmpty());
        assertEquals(new LatLng(0, 0), provider.getLastKnownLocation());
    }

    @Test
    public void aStartAfterStopReconnectsAndDeliversToTheNewListener() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final List<Location> earlier = new ArrayList<>();
        provider.start(new LocationProvider.LocationUpdateListener() {
            @Override
            public void onLocationReceived(Location location) {
                earlier.add(location);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        provider.stop();

        provider.start(listener);
        shadowOf(Looper.getMainLooper()).idle();
        locationManager.simulateLocation(fix(51.5, -0.12, 10f));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(earlier.isEmpty());
        assertEquals(1, received.size());
    }

    private static Location fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
