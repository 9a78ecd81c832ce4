package com.fensavio.app.presentation.booking.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * Custom DrawerLayout to support running code only when the drawer is closed.
 */
public class BookingDrawerLayout extends DrawerLayout {

    public BookingDrawerLayout(Context context) {
        super(context);
    }

    public BookingDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookingDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param runnable Code to run when the drawer is closed.
     */
    public void runWhenDrawerClosed(final Runnable runnable) {
        // The listener is added before closing so this close is seen. It removes itself after one
        // call, so the runnable runs once, on the next close of any drawer.
        addDrawerListener(new SimpleDrawerListener() {

            @Override
            public void onDrawerClosed(View drawerView) {
                runnable.run();
                //We remove the listener to avoid running the code every
                // time drawer is closed.
                removeDrawerListener(this);
            }
        });

        closeDrawer(Gravity.START);
    }
}
