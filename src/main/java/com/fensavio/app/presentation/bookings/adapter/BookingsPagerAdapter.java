/*
 * Supplies the two pages of the bookings tab layout, upcoming trips first and history second, with
 * tab titles read from string resources through the stored context.
 */
package com.fensavio.app.presentation.bookings.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fensavio.app.R;
import com.fensavio.app.presentation.bookings.fragment.TripHistoryFragment;
import com.fensavio.app.presentation.bookings.fragment.UpcomingTripsFragment;

public class BookingsPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public BookingsPagerAdapter(Context c, FragmentManager fragmentManager) {
        super(fragmentManager);
        context = c;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call. Positions other than 0 and 1 give null, and the
        // count of 2 keeps the pager's positions within 0 and 1.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = UpcomingTripsFragment.newInstance();
                break;
            case 1:
                fragment = TripHistoryFragment.newInstance();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String tabTitle;
        switch (position) {
            case 0:
                tabTitle = context.getString(R.string.title_upcoming);
                return tabTitle;
            // Position 1 and any other position share the history title.
            case 1:
            default:
                tabTitle = context.getString(R.string.title_history);
                return tabTitle;
        }
    }
}
