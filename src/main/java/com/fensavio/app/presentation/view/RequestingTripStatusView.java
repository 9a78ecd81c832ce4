/*
 * Rotates status labels in a text view while a trip is being requested. While the view is
 * attached, a Timer fires at once and then every 5 seconds on its own thread and posts a message
 * to a Handler. That Handler runs on the thread that built the view and cross-fades to the next
 * label. showStatus interrupts the rotation with a green message for 5 seconds, after which
 * rotation resumes from the first label. The handler sits in a static field, and each new instance
 * creates it again.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.presentation.animation.AnimationEndListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RequestingTripStatusView extends FrameLayout {

    private TextView statusView;
    private static StatusMessageHandler statusHandler;
    private Timer timer;

    public RequestingTripStatusView(Context context) {
        super(context);
        initView(context);
    }

    public RequestingTripStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RequestingTripStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_requested_trip_status, this);
        statusView = (TextView) findViewById(R.id.tv_status);

        findViewById(R.id.ll_success).setClickable(false);
        statusHandler = new StatusMessageHandler(context, statusView);
    }

    /**
     * Each attach builds a new Timer, and its first task runs with no delay.
     */
    private void startPolling() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(statusHandler != null)
                    statusHandler.obtainMessage(1).sendToTarget();
            }
        },0,5000);
    }

    private void stopPolling() {
        if(timer != null) {
            // cancel stops future runs and purge drops the cancelled task; a message already
            // posted may still be handled.
            timer.cancel();
            timer.purge();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPolling();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPolling();
    }

    public void setLabels(List<String> labels) {

        if (labels == null) {
            statusHandler.setLabels2(new ArrayList<String>());
        } else {
            statusHandler.setLabels2(labels);
        }
    }

    /**
     * Pausing only makes later ticks do nothing. The message stays until resume lets the next tick
     * fade it out.
     */
    public void showStatus(String message) {
        statusHandler.pause();

        statusView.setText(message);
        statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.success_green));

        statusHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                statusHandler.resume();
            }
        }, 5000);
    }

    public void clearStatus() {
        setLabels(null);
    }

    private static class StatusMessageHandler extends Handler {

        private Animation fadeOutAnimation;
        private Animation fadeInAnimation;
        private int index;
        private List<String> labels;
        /**
         * A weak reference, so the handler, held in a static field, does not keep the text view
         * alive.
         */
        private WeakReference<TextView> viewRef;
        private boolean paused;

        public StatusMessageHandler(Context context, TextView view) {
            fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);

            viewRef = new WeakReference<>(view);
        }

        /**
         * The list is stored as given and is read when a fade-out ends, not when it starts.
         */
        public void setLabels2(List<String> textLabels) {
            labels = textLabels;
        }

        /**
         * Only message code 1, which the timer task sends, advances the label; any other code is
         * ignored.
         */
        @Override public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    showNextLabel();
                    break;

                default:
                    break;
            }
        }

        public void pause() {
            paused = true;
        }

        /**
         * Resuming restarts the rotation at the first label.
         */
        public void resume() {
            index = 0;
            paused = false;
        }

        private void showNextLabel() {
            if (!paused) {
                if (labels != null && !labels.isEmpty()) {
                    // fadeOutAnimation is shared across ticks, so each tick replaces the previous
                    // end listener.
                    fadeOutAnimation.setAnimationListener(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            TextView view = viewRef.get();
                            if (view != null && !labels.isEmpty()) {
                                // Rewinds when the list has shrunk since the last tick; for
                                // example, index 2 with a new two-item list becomes 0.
                                if (index > labels.size() - 1) {
                                    index = 0;
                                }
                                view.setText(labels.get(index));
                                view.startAnimation(fadeInAnimation);
                                // Advances and wraps around. With labels A, B, C the ticks show A,
                                // B, C, then A again, while index goes 1, 2, 0.
                                index += 1;
                                if (index > labels.size() - 1) {
                                    index = 0;
                                }
                            }
                        }
                    });

                    TextView view = viewRef.get();
                    if (view != null) {
                        view.startAnimation(fadeOutAnimation);
                    }

                } else {
                    // no labels: set view to empty
                    TextView view = viewRef.get();
                    // An empty or cleared list, as set by clearStatus, blanks the text on the next
                    // tick.
                    if (view != null) {
                        view.setText("");
                    }
                }
            }
        }

    }
}
