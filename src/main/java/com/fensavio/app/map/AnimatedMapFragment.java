/*
 * Wraps the map view of a SupportMapFragment in a FrameLayout whose draw pass drives marker
 * animations. Subclasses call animateMarker after onCreateView has run, and the request goes into
 * the overlay's set, which then invalidates itself. Each onDraw advances every pending animation
 * by the current animation clock and drops the finished ones. While any remain, it asks for
 * another frame through postInvalidateOnAnimation, so motion continues only while frames keep
 * being drawn.
 */
package com.fensavio.app.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Uses invalidation and frame rate callbacks to animate markers
 *
 */
public abstract class AnimatedMapFragment extends SupportMapFragment {

    /**
     * Set only in onCreateView; it is null before that, and animateMarker rejects calls in that
     * state.
     */
    private AnimatedOverlayLayout overlay;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The overlay becomes the fragment's root view with the map view as its only child, so the
        // overlay's draw pass runs whenever the map area is redrawn.
        overlay = new AnimatedOverlayLayout(getActivity());
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        overlay.addView(mapView);
        return overlay;
    }

    /**
     * duration is in milliseconds, the same unit as the animation clock that AnimatedMarker reads.
     */
    protected void animateMarker(
            final Marker marker,
            final LatLng finalPosition,
            final LatLngInterpolator latLngInterpolator,
            final long duration) {
        if (overlay == null) {
            throw new IllegalStateException("TripMapFragment view not yet created.");
        } else {
            overlay.addAnimation(marker, finalPosition, latLngInterpolator, duration);
        }

    }

    public static class AnimatedOverlayLayout extends FrameLayout {
        /**
         * Keyed by marker through AnimatedMarker's equals and hashCode, so the set holds at most
         * one animation per marker.
         */
        private final HashSet<AnimatedMarker> animations = new HashSet<AnimatedMarker>();

        public AnimatedOverlayLayout(Context context) {
            super(context);
            // FrameLayout skips onDraw by default; clearing this flag makes the overlay's onDraw
            // run, and that is where animation steps happen.
            setWillNotDraw(false);
        }

        public void addAnimation(
                Marker marker,
                LatLng finalPosition,
                LatLngInterpolator latLngInterpolator,
                long duration) {
            AnimatedMarker animation
                = new AnimatedMarker(marker, finalPosition, latLngInterpolator, duration);
            // A newer animation of the same marker replaces the running one.
            animations.remove(animation);
            // The new animation starts from the marker's current position, so a replaced animation
            // continues from wherever the marker stands.
            animations.add(animation);
            // Schedules the draw that performs the first step.
            invalidate();
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);
            boolean invalidate = false;
            // An explicit iterator is used so that finished animations can be removed during the
            // loop.
            for (final Iterator<AnimatedMarker> iterator = animations.iterator();
                 iterator.hasNext();) {
                if (iterator.next().advance()) {
                    invalidate = true;
                } else {
                    iterator.remove();
                }
            }

            if (invalidate) {
                // Requests the next frame only while some animation still has time left; once all
                // are done, no further frames are pulled.
                postInvalidateOnAnimation();
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void postInvalidateOnAnimation() {
            // the framework method only exists from api 16, older versions go through ViewCompat
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                super.postInvalidateOnAnimation();
            } else {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

        private static class AnimatedMarker {

            /**
             * Shared easing curve, applied to the time fraction before the position is
             * interpolated; it starts and ends slowly.
             */
            static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

            private final Marker marker;

            private final LatLng startPosition;

            private final LatLng endPosition;

            private final LatLngInterpolator interpolator;

            private final long startTime;

            private final long duration;

            public AnimatedMarker(
                    Marker marker,
                    LatLng endPosition,
                    LatLngInterpolator interpolator,
                    long duration) {
                this.marker = marker;
                this.interpolator = interpolator;
                // Captured at creation, so the start is wherever the marker stood when the request
                // arrived.
                this.startPosition = marker.getPosition();
                this.endPosition = endPosition;
                this.duration = duration;
                // Uses the same clock that advance reads, so elapsed time is measured
                // consistently.
                this.startTime = AnimationUtils.currentAnimationTimeMillis();
            }

            public boolean advance() {
                final float elapsed
                        = (float) (AnimationUtils.currentAnimationTimeMillis() - startTime);
                // Clamped to 1 so that the last step lands exactly on the end position. For
                // example, a duration of 500 with 250 elapsed gives 0.5, which the
                // accelerate-decelerate curve also maps to 0.5; at 600 elapsed the input is 1.
                final float input = Math.min(1f, elapsed / duration);
                final float t = INTERPOLATOR.getInterpolation(input);
                marker.setPosition(interpolator.interpolate(t, startPosition, endPosition));
                // True while time remains. The call that reaches or passes the duration still
                // puts the marker on the end position, then returns false.
                return input < 1;
            }


            @Override
            public int hashCode() {
                // Hash and equality depend only on the marker, which is what lets addAnimation
                // replace an earlier animation for the same marker.
                return marker.hashCode();
            }

            @Override
            public boolean equals(final Object o) {
                if (o instanceof AnimatedMarker) {
                    return marker.equals(((AnimatedMarker) o).marker);
                } else {
                    // Anything that is not an AnimatedMarker falls back to Object identity
                    // comparison.
                    return super.equals(o);
                }
            }
        }
    }
}
