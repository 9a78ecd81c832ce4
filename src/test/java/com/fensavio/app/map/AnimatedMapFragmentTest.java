/*
 * Attaches a subclass of AnimatedMapFragment to a Robolectric activity, adds a marker at (10, 20)
 * and drives marker animations by advancing the main looper and drawing the fragment view. It
 * checks the midpoint and end position of one animation. It also checks that a second animation of
 * the same marker wins over the first, and that animating before the fragment has a view throws
 * IllegalStateException.
 */
package com.fensavio.app.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimatedMapFragmentTest {

    /**
     * Public and static so the fragment can be created without an outer instance; it only exposes
     * the protected animateMarker.
     */
    public static class MapFragment extends AnimatedMapFragment {
        void move(Marker marker, LatLng target, long duration) {
            // A linear interpolation between positions, so the marker's path depends only on the
            // animation's time curve.
            animateMarker(marker, target, new LatLngInterpolator.LinearLatLngInterpolator(), duration);
        }
    }

    @Test
    public void movesTheMarkerFrameByFrameToItsTarget() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MapFragment fragment = new MapFragment();
        activity.getSupportFragmentManager().beginTransaction()
            .add(android.R.id.content, fragment).commitNow();
        Marker marker = fragment.getMap().addMarker(new MarkerOptions().position(new LatLng(10, 20)));

        // From (10, 20) to (20, 40) over 1000 ms; at 500 ms the curve is at one half, which gives
        // about (15, 30).
        fragment.move(marker, new LatLng(20, 40), 1000L);
        drawFrameAfter(fragment.getView(), 500);
        LatLng halfway = marker.getPosition();
        // 500 + 600 = 1100 ms, past the duration, so the last frame must land exactly on the
        // target.
        drawFrameAfter(fragment.getView(), 600);

        // The accelerate-decelerate curve is at one half at half the duration.
        assertEquals(15, halfway.latitude, 0.5);
        assertEquals(30, halfway.longitude, 1);
        assertEquals(new LatLng(20, 40), marker.getPosition());
    }

    @Test
    public void aNewAnimationOfTheSameMarkerReplacesTheRunningOne() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MapFragment fragment = new MapFragment();
        activity.getSupportFragmentManager().beginTransaction()
            .add(android.R.id.content, fragment).commitNow();
        Marker marker = fragment.getMap().addMarker(new MarkerOptions().position(new LatLng(10, 20)));

        fragment.move(marker, new LatLng(20, 40), 1000L);
        drawFrameAfter(fragment.getView(), 500);
        // Started halfway through the first move; both moves have ended by the last draw, 1100 ms
        // after the first one began.
        fragment.move(marker, new LatLng(0, 0), 200L);
        drawFrameAfter(fragment.getView(), 300);
        drawFrameAfter(fragment.getView(), 800);

        // Had the first animation kept running, its last frame at 1000 ms would have left the
        // marker at (20, 40).
        assertEquals(new LatLng(0, 0), marker.getPosition());
    }

    @Test(expected = IllegalStateException.class)
    public void animatingBeforeTheViewExistsThrows() {
        // The fragment is never attached, so it throws before the null marker is touched.
        new MapFragment().move(null, new LatLng(20, 40), 1000L);
    }

    /** The host draws no frames, so the test draws the one the map view asks for. */
    private static void drawFrameAfter(View view, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Drawing into a 1×1 bitmap is enough to run the frame callback without a real surface.
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }
}
