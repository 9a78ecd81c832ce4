/*
 * Hosts the issue-reporting screen. It reads a TripDetails parcel from its launch extras and shows
 * an IssueListFragment for that trip when the fragment back stack is empty. The toolbar up button
 * and the back key pop one back-stack entry at a time and reset the title, and only an empty stack
 * closes the activity. Its Builder writes the same "trip::details" key that injectDependencies
 * reads, so launch Intents made through it always match.
 */
package com.fensavio.app.presentation.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.fragment.IssueListFragment;
import com.fensavio.app.util.KeyboardUtils;

import java.util.ArrayList;

public class ReportIssueActivity extends BaseActivity {

    private static final String TAG = ReportIssueActivity.class.getSimpleName();

    private TripDetails tripDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(false, ToolbarStyle.CHILD);
    }

    @Override
    protected void initViews() {
        // A non-empty back stack means fragments are already in place, for example after the
        // fragment manager restores its state, so the list fragment is added only on a fresh
        // start.
        if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
            // injectDependencies has run by now, so tripDetails is set when extras were given.
            replaceFragment(R.id.fragment_container, IssueListFragment.newInstance(null, tripDetails));
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return onConfirm();
    }

    /**
     * Creates the presenter and attaches this activity as its view before returning it. The
     * presenter is typed over Object, so any view is accepted.
     */
    protected ReportIssuePresenter onConfirm() {
        ReportIssuePresenter presenter = new ReportIssuePresenter(this);
        presenter.attachView(this);
        return presenter;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_report_issue;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    protected void showRatingPrompt(ArrayList unratedTrips) {
        // not required while an issue is being reported
    }

    @Override
    public void injectDependencies() {
        // Missing extras only log an error and leave tripDetails null, and that null is what
        // IssueListFragment.newInstance then receives.
        if (getExtras() != null) {
            tripDetails = getExtras().getParcelable("trip::details");
        } else {
            Log.e(TAG, "No Activity Extras Provided.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (item.getItemId() == android.R.id.home) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                KeyboardUtils.hideKeyboard(currentFocus);
            }
            // Up mirrors onBackPressed. An empty back stack finishes the activity; otherwise only
            // the top fragment is popped and the title is set back to the report-issue title.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            } else {
                getSupportFragmentManager().popBackStack();
                setTitle(R.string.title_activity_report_issue);
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
            setTitle(R.string.title_activity_report_issue);
        }
    }

    /**
     * Each call writes into one Bundle owned by the builder, so calling withTripDetails twice
     * keeps the last value. The private constructor forces callers through builder().
     */
    public static class Builder {
        private final Bundle extras;

        private Builder() {
            extras = new Bundle();
        }

        public static Builder builder() {
            return new Builder();
        }

        public Builder withTripDetails(TripDetails tripDetails) {
            extras.putParcelable("trip::details", tripDetails);
            return this;
        }

        public Intent createIntent(Context context) {
            Intent intent = new Intent(context, ReportIssueActivity.class);
            intent.putExtras(extras);
            return intent;
        }
    }

}
