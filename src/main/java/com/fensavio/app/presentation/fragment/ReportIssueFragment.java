/*
 * Shows the title and text of an issue with an input field. On submit, it builds a TicketDetails
 * from the displayed title, the typed text and the trip details and hands it to
 * ZendeskTicketSubmitter. The submit button starts disabled when the issue requires a description
 * and enabled otherwise; after that, the text watcher enables it only while the input is
 * non-empty. The submitter reports back through onSuccess or onError, which stop the button's
 * loading state and show a dialog; after success, confirming the dialog closes the activity half a
 * second later.
 */
package com.fensavio.app.presentation.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.Issue;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.support.TicketCallback;
import com.fensavio.app.model.support.TicketDetails;
import com.fensavio.app.model.support.TicketSubmitter;
import com.fensavio.app.model.support.ZendeskTicketSubmitter;
import com.fensavio.app.presentation.view.LoadingButtonView;
import com.fensavio.app.util.DialogManager;
import com.fensavio.app.util.KeyboardUtils;
import com.fensavio.app.util.SimpleTextWatcher;

/**
 * Fragment which allows riders to optionally add details to an issue and submit
 * an issue to be logged.
 */
public class ReportIssueFragment extends BaseEventFragment implements TicketCallback {

    private TripDetails tripDetails;

    private TextView titleView;
    private TextView descriptionView;

    private EditText inputView;
    private LoadingButtonView submitButton;

    private Issue issue;
    private DialogManager dialogManager;
    private TicketSubmitter ticketPresenter;

    /**
     * Runs on every edit, so clearing the field disables submit again even for issues that do not
     * require a description.
     */
    private TextWatcher inputWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            submitButton.setEnabled(!TextUtils.isEmpty(s));
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit_button:
                    submitTicket();
                    break;
            }
        }
    };

    public static ReportIssueFragment newInstance(TripDetails tripDetails, Issue issue) {
        Bundle args = new Bundle();
        // These keys must match the ones readArguments reads back.
        args.putParcelable("issue", issue);
        args.putParcelable("trip::details", tripDetails);
        ReportIssueFragment fragment = new ReportIssueFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        // populateFields replaces this instance each time the view is created, so submitTicket
        // uses the one made there.
        ticketPresenter = new ZendeskTicketSubmitter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            // Requires issue to have been set from the arguments.
            activity.setTitle(issue.getTitle());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report_issue, container, false);
        bindViews(rootView);
        setupSubmitButton();
        setupInputWatcher();
        populateFields();
        return rootView;
    }

    private void bindViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.issue_title);
        descriptionView = (TextView) rootView.findViewById(R.id.issue_description);
        inputView = (EditText) rootView.findViewById(R.id.user_input);
        submitButton = (LoadingButtonView) rootView.findViewById(R.id.submit_button);
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            this.issue = args.getParcelable("issue");
            this.tripDetails = args.getParcelable("trip::details");
        }
    }

    private void setupSubmitButton() {
        submitButton.setOnClickListener(submitClickListener);
    }

    private void setupInputWatcher() {
        inputView.addTextChangedListener(inputWatcher);
    }

    private void populateFields() {
        dialogManager = DialogManager.getInstance();
        // Disabled first; the issue check below may enable it.
        submitButton.setEnabled(false);
        ticketPresenter = new ZendeskTicketSubmitter(this);

        if (issue != null) {
            titleView.setText(issue.getTitle());
            descriptionView.setText(issue.getText());
            // Only this branch changes the input's visibility, and only to VISIBLE.
            if (issue.getRequiresDescription()) {
                inputView.setVisibility(View.VISIBLE);
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The home/up item only hides the keyboard and is reported as handled, so the superclass
        // never receives it.
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            KeyboardUtils.hideKeyboard(view);
        }
    }

    private void submitTicket() {
        // The button shows its loading state until onSuccess or onError arrives.
        submitButton.setLoading(true);
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        // The subject is the issue title as displayed; the description is the typed text, which is
        // empty when the input was never shown.
        String subject = titleView.getText().toString();
        String description = inputView.getText().toString();
        TicketDetails ticketDetails = new TicketDetails.Builder()
                .withSubject(subject)
                .withTripDetails(tripDetails)
                .withDescription(description)
                .build();
        ticketPresenter.submit(ticketDetails);
    }

    @Override
    public void onSuccess() {
        // A reply that comes after the user has left the form has no screen to show on.
        if (!isAdded()) {
            return;
        }
        submitButton.setLoading(false);
        dialogManager.showDialog(getActivity(), getString(R.string.support_ticket_created_title),
                getString(R.string.support_ticket_created_body), false, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is finished 500 ms after the dialog button is pressed, and
                        // only if the fragment still has an activity by then.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        }, 500L);
                    }
                }, null, null, null, null
        );
    }

    @Override
    public void onError() {
        if (!isAdded()) {
            return;
        }
        // Loading stops here so that the user can try submitting again after the message.
        submitButton.setLoading(false);
        dialogManager.showMessage(getActivity(),
                getString(R.string.something_went_wrong),
                getString(R.string.problem_creating_support_ticket), false, getString(R.string.ok));
    }
}
