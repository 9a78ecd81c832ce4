package com.fensavio.app.util;

import java.util.Timer;
import java.util.TimerTask;

public class DelayedTrigger {
    /**
     * Public interface of the DelayedTrigger.Listener class. All classes which wants
     * to have an access to events provided by these class should implement this
     * interface.
     */
    public interface Listener {
        void onTriggered();
    }

    /**
     * A cancelled Timer cannot be reused, so each reschedule creates a new one.
     */
    private Timer timer = new Timer();
    private Listener listener;
    private boolean suspended;

    /**
     * Starts delayed trigger unless it is suspended.
     *
     * Note: if trigger has been started already, restarts the current timer.
     *
     * @param timeout the delay in ms.
     */
    public void schedule(long timeout) {
        if (!suspended) {
            rescheduleTimer(timeout);
        }
    }

    /**
     * Forces trigger to immediately inform the listeners. In case the timer
     * has been scheduled before this call, it will be canceled and rescheduled
     * to execute immediately. In case the timer hasn't been scheduled before
     * the call of this method, it will be scheduled and executed immediately.
     */
    public void triggerNow() {
        rescheduleTimer(0);
    }

    /**
     * Reschedules a timer with the given specified timeout in ms. A newly
     * scheduled timer will notify a listener, if it is present, about the
     * timeout event.
     *
     * @param timeout the timeout in ms.
     */
    private void rescheduleTimer(long timeout) {
        // Cancelling drops any pending run, so only the latest schedule fires.
        timer.cancel();
        timer = new Timer();

        // Runs on the Timer's background thread, not the main thread. A negative timeout throws
        // IllegalArgumentException.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The listener is read at fire time, so it may be set after scheduling.
                if (listener != null) {
                    listener.onTriggered();
                }
            }
        }, timeout);
    }

    /**
     * Sets a listener on events through called upon completion of the time delay.
     *
     * @param listener the listener instance.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Sets the trigger in suspended state. Suspending means that the trigger
     * will ignore further requests for scheduling; triggerNow() still fires it.
     *
     * @param value whether trigger should be in suspended state or not.
     */
    public void setSuspended(boolean value) {
        // Suspending does not cancel a timer already scheduled.
        this.suspended = value;
    }

    /**
     * Indicates whether this trigger is suspended or not.
     *
     * @return whether this trigger is suspended now or not.
     */
    public boolean isSuspended() {
        return suspended;
    }
}
