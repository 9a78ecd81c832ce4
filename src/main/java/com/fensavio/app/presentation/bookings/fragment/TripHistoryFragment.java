/*
 * Shows the user's past trips in a list and reports a tapped trip to the host activity. On attach
 * it takes the host as Listener when the host implements it, and it takes the UserManager
 * singleton. When the view is created it builds the list and fills it from UserManager's cached
 * history, or from a TripHistoryFetcher request that calls back into this fragment. A successful
 * fetch is stored back in UserManager so that later instances skip the request, and every error
 * callback shows an empty list.
 */
package com.fensavio.app.presentation.bookings.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fensavio.app.R;
import com.fensavio.app.model.api.TripHistoryFetcher;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.bookings.adapter.JourneyHistoryAdapter;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.presentation.view.RecyclerWithEmptyAndLoadingStateView;
import com.fensavio.app.presentation.view.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class TripHistoryFragment extends Fragment implements ItemAdapter.ItemClickListener<TripDetails>,
        TripHistoryFetcher.TripHistoryListener {

    /**
     * Null when the host does not implement Listener, in which case taps are ignored.
     */
    private Listener listener;
    private JourneyHistoryAdapter adapter;
    /**
     * Shared UserManager holding the cached journey history; it is set in attachListener, which
     * runs on attach before onViewCreated reads it.
     */
    private UserManager tripManager;
    private RecyclerWithEmptyAndLoadingStateView recyclerView;

    public static TripHistoryFragment newInstance() {
        return new TripHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trip_history, container, false);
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
        // onAttach(Context) already calls attachListener, so this older callback does so only on
        // devices below API level M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachListener(activity);
        }
    }

    protected void attachListener(Context context) {
        try {
            // Because of the instanceof check, a host without Listener leaves listener null rather
            // than throwing.
            if (context instanceof Listener) {
                listener = (Listener) getActivity();
            }
            tripManager = UserManager.getInstance();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentState");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            recyclerView = view.findViewById(R.id.trip_history_recycler_view);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mLayoutManager.setSmoothScrollbarEnabled(true);
            recyclerView.setLayoutManager(mLayoutManager);
            // The spacing is given in dp and converted to pixels for this screen's density; 0 dp
            // gives 0 pixels on any screen, so the decoration adds no gap.
            float spacing = 0F;
            spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, getResources().getDisplayMetrics());
            recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
            adapter = new JourneyHistoryAdapter(getActivity());
            adapter.setClickListener(this);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            // A cached history fills the list at once. Otherwise it is fetched, and the list stays
            // loading until the result arrives.
            if (tripManager.getJourneyHistory() != null) {
                showTrips(tripManager.getJourneyHistory());
            } else {
                new TripHistoryFetcher().fetchTripHistory(this);
            }
        }
    }

    private void showTrips(List<TripDetails> tripDetails) {
        // Replaces the adapter's items and turns off the loading state; it needs onViewCreated to
        // have set adapter and recyclerView.
        adapter.setItems(tripDetails);
        recyclerView.setLoading(false);
    }

    /**
     * The fetched history is cached in UserManager too. Results after the view is gone are only
     * cached.
     */
    @Override
    public void onTripHistoryLoaded(List<TripDetails> tripHistory) {
        tripManager.onTripHistoryLoaded(tripHistory);
        if (getView() != null) {
            showTrips(tripHistory);
        }
    }

    /**
     * Each failure callback below ends the same way, with an empty list if the view still exists.
     */
    @Override
    public void onError(String errorCode, String errorMessage) {
        showNoTrips();
    }

    @Override
    public void onTimeout() {
        showNoTrips();
    }

    @Override
    public void onNetworkError() {
        showNoTrips();
    }

    @Override
    public void onOtherError() {
        showNoTrips();
    }

    @Override
    public void onUnauthorized() {
        showNoTrips();
    }

    @Override
    public void onForbidden() {
        showNoTrips();
    }

    /**
     * A failed fetch ends the loading state with the empty list.
     */
    private void showNoTrips() {
        if (getView() != null) {
            showTrips(new ArrayList<TripDetails>());
        }
    }

    @Override
    public void onItemClick(View view, TripDetails tripDetails) {
        if (listener != null) {
            listener.onHistoryTripSelected(tripDetails);
        }
    }

    public interface Listener {
        /**
         * Invoked when a trip from the history list is selected
         *
         * @param tripDetails the selected trip
         */
        void onHistoryTripSelected(TripDetails tripDetails);
    }
}
