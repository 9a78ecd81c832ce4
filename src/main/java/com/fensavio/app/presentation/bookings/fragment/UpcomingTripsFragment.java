/*
 * Shows upcoming trips sorted by TripDetailsComparator and reports a tapped trip to
 * BookingsActivity. It fetches nothing itself: trips arrive through a local broadcast with action
 * "upcoming::trips", which BookingsActivity sends from showLiveIndicator. The receiver lives from
 * onCreate to onDestroy, longer than the view. showTrips therefore always stores the latest list
 * in lastTrips and draws it only while adapter and recyclerView exist. onViewCreated starts the
 * list in the loading state and replays lastTrips once a list has come in.
 */
package com.fensavio.app.presentation.bookings.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.bookings.BookingsActivity;
import com.fensavio.app.presentation.bookings.adapter.UpcomingJourneyAdapter;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.presentation.view.RecyclerWithEmptyAndLoadingStateView;
import com.fensavio.app.presentation.view.SpacingItemDecoration;
import com.fensavio.app.sorting.TripDetailsComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpcomingTripsFragment extends Fragment implements ItemAdapter.ItemClickListener<TripDetails> {

    private Listener listener;
    private UpcomingJourneyAdapter adapter;
    private TripsReceiver receiver;
    private RecyclerWithEmptyAndLoadingStateView recyclerView;
    /**
     * Most recent list received, kept across view recreation; null until the first broadcast.
     */
    private ArrayList<TripDetails> lastTrips;

    public static UpcomingTripsFragment newInstance() {
        return new UpcomingTripsFragment();
    }

    private static List<TripDetails> sortByDate(List<TripDetails> tripDetails) {
        // Collections.sort reorders the caller's list in place and returns that same list, so
        // lastTrips ends up sorted too.
        Collections.sort(tripDetails, new TripDetailsComparator());
        return tripDetails;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new TripsReceiver();

        IntentFilter intentFilter = new IntentFilter("upcoming::trips");
        // Registering here rather than with the view means broadcasts sent while no view exists
        // are still captured in lastTrips.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these makes showTrips only record lists until a new view is built, instead of
        // touching a destroyed view.
        adapter = null;
        recyclerView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upcoming_trips, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            recyclerView = view.findViewById(R.id.upcoming_trips_recycler_view);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mLayoutManager.setSmoothScrollbarEnabled(true);
            recyclerView.setLayoutManager(mLayoutManager);
            float spacing = 0F;
            spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, getResources().getDisplayMetrics());
            recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
            adapter = new UpcomingJourneyAdapter(getActivity());
            adapter.setClickListener(this);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            // The list stays in the loading state until a received list reaches showTrips.
            recyclerView.setLoading(true);
            if (lastTrips != null) {
                showTrips(lastTrips);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach(Context) already calls attachListener, so this older callback does so only
        // below API level M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachListener(activity);
        }
    }

    protected void attachListener(Context context) {
        try {
            // Only a BookingsActivity host becomes the listener; any other host leaves it null,
            // and taps then do nothing.
            if (context instanceof BookingsActivity) {
                listener = (Listener) getActivity();
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentState");
        }
    }

    @Override
    public void onItemClick(View view, TripDetails tripDetails) {
        if (listener != null) {
            // BookingsActivity opens the live trip screen for a live trip and the details screen
            // otherwise.
            listener.showTripDetails(tripDetails);
        }
    }

    private void showTrips(ArrayList<TripDetails> tripDetailsArrayList) {
        lastTrips = tripDetailsArrayList;
        // When called before onViewCreated or after onDestroyView, the list is only stored, and
        // onViewCreated draws it later.
        if (adapter == null || recyclerView == null) {
            return;
        }
        adapter.setItems(sortByDate(tripDetailsArrayList));
        recyclerView.setLoading(false);
    }

    private class TripsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra key matches the one BookingsActivity puts the list under.
            ArrayList tripDetailsArrayList = intent.getParcelableArrayListExtra("extra_upcoming_trips");
            showTrips(tripDetailsArrayList);
        }
    }

    public interface Listener {
        /**
         * Invoked when an upcoming trip is selected
         *
         * @param tripDetails the selected trip
         */
        void showTripDetails(TripDetails tripDetails);
    }
}
