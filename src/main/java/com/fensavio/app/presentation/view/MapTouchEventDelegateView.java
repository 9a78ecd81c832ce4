/*
 * Turns every touch passing through this container into map gestures for a listener: scroll,
 * fling, double tap, pinch scale, and touch start and end. Each event is fed to a gesture detector
 * and a scale detector and is then still dispatched to the children as usual. setTouchListener
 * must be called before the first touch, because it creates both detectors and sets the listener
 * that they and dispatchTouchEvent call.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

public class MapTouchEventDelegateView extends FrameLayout {

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private MapGestureListener listener;

    public MapTouchEventDelegateView(Context context) {
        super(context);
    }

    public MapTouchEventDelegateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapTouchEventDelegateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchListener(MapGestureListener mapListener) {
        listener = mapListener;
        gestureDetector = new GestureDetector(getContext(),
                new GestureListener());
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detectors' return values are ignored, so no gesture recognised here stops the event
        // from reaching the children.
        gestureDetector.onTouchEvent(ev);
        scaleDetector.onTouchEvent(ev);
        // Only ACTION_DOWN and ACTION_UP change the touch-active state; moves and extra pointers
        // leave it unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onTouchActive(true);
                break;
            case MotionEvent.ACTION_UP:
                listener.onTouchActive(false);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) { }

    /**
     * Receives the map gestures detected on this view.
     */
    public interface MapGestureListener {
        void onScale2(float scaleDetector);

        void onScaleBegin2();

        void onScaleEnd2();

        void onFling2(float velocityX, float velocityY);

        void onDoubleTap(float x, float y);

        void onScroll2(float scrollX, float scrollY);

        void onTouchActive(final boolean active);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning true marks the event as handled, so each reported factor is relative to
            // the previous event. Two reports of 1.1 mean a total zoom of about 1.21.
            listener.onScale2(detector.getScaleFactor());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector continue the gesture; false would end it before any
            // onScale call.
            listener.onScaleBegin2();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            listener.onScaleEnd2();
            super.onScaleEnd(detector);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            listener.onFling2(velocityX, velocityY);
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            listener.onDoubleTap(e.getX(), e.getY());
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Android reports the distance since the previous scroll event as old position minus
            // new position, so a finger moving 10 px to the right gives -10 for x.
            listener.onScroll2(distanceX, distanceY);
            return true;
        }
    }
}
