/*
 * Checks that two CollapsiblePanelView instances keep separate heights. Each panel sits in its own
 * RelativeLayout; one keeps the default dimensions and the other is given the trip-status heights.
 * Both are toggled, and the main looper is advanced a second so any height animation can finish.
 * Each panel's layout height must then equal its own expanded dimension, so setting heights on one
 * panel must never change the other.
 */
package com.fensavio.app.presentation.common.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.fensavio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The booking screen's panel and the trip screen's status panel each expand to their own height: the trip
 * screen giving its panel other heights leaves the booking screen's panel as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class CollapsiblePanelViewTest {

    @Test
    public void eachPanelExpandsToItsOwnHeight() {
        Application context = RuntimeEnvironment.getApplication();
        CollapsiblePanelView booking = panel(context);
        CollapsiblePanelView trip = panel(context);
        // getDimension returns pixels as a float, which the setters take; the assertions below
        // compare the int the layout params hold.
        trip.setCollapsedHeight(context.getResources().getDimension(R.dimen.trip_status_collapsed_height));
        trip.setExpandedHeight(context.getResources().getDimension(R.dimen.trip_status_expanded_height));

        booking.toggle();
        trip.toggle();
        // The main looper is paused under Robolectric, so the toggles' work only runs when it is
        // advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals((int) context.getResources().getDimension(R.dimen.collapsible_pane_expanded_height),
                booking.getLayoutParams().height);
        assertEquals((int) context.getResources().getDimension(R.dimen.trip_status_expanded_height),
                trip.getLayoutParams().height);
    }

    /** A panel at the foot of a screen's RelativeLayout, as the layouts place it. */
    private static CollapsiblePanelView panel(Application context) {
        RelativeLayout screen = new RelativeLayout(context);
        CollapsiblePanelView panel = new CollapsiblePanelView(context);
        // The RelativeLayout gives the panel layout params to resize; height 0 is the starting
        // point the toggle expands from.
        screen.addView(panel, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
        return panel;
    }
}
