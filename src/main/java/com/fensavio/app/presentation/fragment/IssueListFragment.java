/*
 * Displays a list of issues that the user can drill into. Selecting an issue with sub-issues
 * pushes a new instance of this fragment listing them; selecting one without sub-issues opens
 * ReportIssueFragment for it. The list comes from the passed issue's sub-issues when it has any,
 * otherwise from the shared IssuesCache. Only when the cache holds nothing does IssuesLoader run
 * on a background thread, and its result is posted back to the main thread. The trip details are
 * passed on unchanged to every fragment opened from here.
 */
package com.fensavio.app.presentation.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.IssuesCache;
import com.fensavio.app.model.data.domain.Issue;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.adapter.BaseRecyclerAdapter;
import com.fensavio.app.presentation.adapter.IssueAdapter;
import com.fensavio.app.presentation.view.SpacingItemDecoration;
import com.fensavio.app.service.IssuesLoader;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fragment which is used to display a list of possible issues during a trip.
 * <p>
 * If the issue has sub-issues, this fragment will be called again with the sub-issues to display.
 */
public class IssueListFragment extends BaseEventFragment implements BaseRecyclerAdapter.ItemSelectedListener<Issue>, IssuesLoader.IssuesCallback {

    /**
     * The parent issue whose sub-issues are listed; null at the top level, where the list comes
     * from the cache or the loader.
     */
    private Issue issue;

    private RecyclerView recyclerView;
    private IssueAdapter adapter;

    private TripDetails tripDetails;

    private IssuesCache issueRepository;

    public static IssueListFragment newInstance(Issue data, TripDetails tripDetails) {
        Bundle args = new Bundle();
        // These keys must match the ones readArguments reads back.
        args.putParcelable("issues::data", data);
        args.putParcelable("trip::details", tripDetails);
        IssueListFragment fragment = new IssueListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read in onCreate, before the view exists, so setupRecyclerView can already
        // see issue.
        readArguments();
        issueRepository = IssuesCache.getInstance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTitle();
    }

    /**
     * Called from both onActivityCreated and onResume; it does nothing when there is no parent
     * issue or no activity.
     */
    private void updateTitle() {
        if (issue != null && getActivity() != null) {
            getActivity().setTitle(issue.getTitle());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_issue_list, container, false);
        bindViews(rootView);
        setupRecyclerView();
        return rootView;
    }

    private void bindViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.issues_recycler);
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            issue = args.getParcelable("issues::data");
            tripDetails = args.getParcelable("trip::details");
        }
    }

    private void setupRecyclerView() {

        adapter = new IssueAdapter();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        adapter.setItemListener(this);
        recyclerView.setLayoutManager(layoutManager);
        // A spacing of 0 dip converts to 0 pixels, so the decoration adds no gap.
        float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // A non-null issue with an empty sub-issue list falls through to the cache or loader and
        // so lists the top-level issues.
        if (issue != null && !issue.getSubIssues().isEmpty()) {
            List<Issue> issues = issue.getSubIssues();
            adapter.setItems(issues);
            adapter.notifyDataSetChanged();
            return;
        } else if (issueRepository.getIssues() != null) {
            showIssues(issueRepository.getIssues());
            return;
        } else {
            final IssuesLoader loader = new IssuesLoader(getContext(), this);
            // A new single-thread executor for each load runs loadIssues off the main thread; the
            // result comes back through onIssuesLoaded.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    loader.loadIssues();
                }
            });
        }

    }

    private void showIssues(List<Issue> issues) {
        // A null or empty list leaves the adapter's current items in place.
        if (issues != null && !issues.isEmpty()) {

            adapter.setItems(issues);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelected(Issue data) {

        // Requires getSubIssues to return a non-null list.
        if (!data.getSubIssues().isEmpty()) {
            // The issue has sub-issues, display again
            IssueListFragment fragment = IssueListFragment.newInstance(data, tripDetails);
            // The back stack entry is named after the selected issue's id; for the report screen
            // the name becomes issues-null.
            openIssueFragment(fragment, data.getId());
        } else {
            // No more sub-issues. Display report issues
            ReportIssueFragment fragment = ReportIssueFragment.newInstance(tripDetails, data);
            openIssueFragment(fragment, null);
        }
    }

    private void openIssueFragment(Fragment fragment, String previousIssueId) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Going forward, the new screen slides in from the right; the reverse pair plays when
        // popping back.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.fragment_container, fragment)
                .addToBackStack("issues-" + previousIssueId)
                .commit();
    }


    /**
     * The loader calls this on its executor thread; the list is shown on the main thread.
     */
    @Override
    public void onIssuesLoaded(final List<Issue> issues) {
        // A new main-looper Handler per call, because showIssues updates the adapter, which must
        // happen on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showIssues(issues);
            }
        });
    }
}
