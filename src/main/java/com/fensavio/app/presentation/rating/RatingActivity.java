/*
 * Lets the user rate a finished trip, optionally describe issues, and submit, with the trip passed
 * in as a parcelable extra. Star changes feed RatingPresenter.handleRating; a low rating makes the
 * presenter call showNoResults, which slides the trip details and logo away and the issue view in,
 * and back press reverses that through showRatingView. Submit puts the button into a loading state
 * and sends the rating, comment and selected issues to the presenter. Presenter callbacks then
 * open booking, show an error dialog or snackbar, or open the report-issue screen.
 */
package com.fensavio.app.presentation.rating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.api.TripRatingClient;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.model.support.ZendeskTicketSubmitter;
import com.fensavio.app.presentation.animation.AnimationEndListener;
import com.fensavio.app.presentation.booking.BookingActivity;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.notifications.NotificationHelper;
import com.fensavio.app.presentation.rating.widget.TripDetailsView;
import com.fensavio.app.presentation.rating.widget.TripIssueView;
import com.fensavio.app.presentation.report.ReportIssueActivity;
import com.fensavio.app.presentation.view.LoadingButtonView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RatingActivity extends BaseActivity implements View.OnClickListener, RatingContract.View2 {

    private static final String TAG = RatingActivity.class.getSimpleName();

    /**
     * Read from the "trip::details" extra in injectDependencies and used by the presenter, the
     * trip details view and the supplier logo load.
     */
    private TripDetails tripDetails;

    private RatingBar ratingBar;
    private LoadingButtonView submitButton;
    private TripDetailsView tripDetailsView;
    private TripIssueView tripIssueView;
    private TextView rateYourRideText;
    private LinearLayout logoContainer;
    private TextView reportIssueText;

    /**
     * Loaded once in initViews and reused by both transitions; each setAnimationListener call
     * replaces the listener left by the previous transition.
     */
    private Animation slideInRight, slideOutLeft, slideInLeft, slideOutRight, fadeIn, fadeOut;

    protected RatingPresenter onConfirm() {
        // The presenter keeps the tripDetails value held at this moment, so it must already have
        // been read from the extras.
        RatingPresenter presenter = new RatingPresenter(tripDetails, new ZendeskTicketSubmitter(), new TripRatingClient(), NotificationHelper.getInstance());
        presenter.attachView(this);
        return presenter;
    }

    @Override
    protected BasePresenter createPresenter() {
        return onConfirm();
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    public void injectDependencies() {
        // With no extras, tripDetails stays null and only an error log records it.
        Bundle extras = getExtras();
        if (extras != null) {
            tripDetails = extras.getParcelable("trip::details");
        } else {
            Log.e(TAG, "No Activity Extras Provided.");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(submitButton)) {
            // The loading state is cleared by showError and refreshActions; on success the screen
            // moves on to booking. The cast drops the fraction, so 3.5 is submitted as 3.
            submitButton.setLoading(true);
            ((RatingPresenter) getPresenter()).submitRating((int) ratingBar.getRating(), tripIssueView.getReportText(), tripIssueView.getSelectedIssues());
        } else if (v.equals(reportIssueText)) {
            ((RatingPresenter) getPresenter()).openReportIssue();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rating;
    }

    @Override
    protected void initViews() {
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        submitButton = (LoadingButtonView) findViewById(R.id.btn_submit);
        tripDetailsView = (TripDetailsView) findViewById(R.id.trip_details_view);
        tripIssueView = (TripIssueView) findViewById(R.id.trip_issue_view);
        rateYourRideText = (TextView) findViewById(R.id.tv_rate_your_ride);
        logoContainer = (LinearLayout) findViewById(R.id.logo_container);
        reportIssueText = (TextView) findViewById(R.id.tv_report_issue);

        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_1);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        ImageView supplierImageView = (ImageView) findViewById(R.id.iv_supplier_logo);

        // fit resizes the logo to the view's measured size and centerInside keeps the whole image
        // visible within it.
        Picasso.with(this)
                .load(tripDetails.getSupplierImageUrl())
                .fit()
                .centerInside()
                .into(supplierImageView);

        tripDetailsView.showDetails(tripDetails);
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
        reportIssueText.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Ratings below one, such as 0 or 0.5, are forced back to one star and reported as
                // 1; others are rounded, so 2.5 is reported as 3 and 3.5 as 4, which puts 3.5
                // above the presenter's threshold of 3.
                if (v < 1) {
                    ratingBar.setRating(1f);
                    ((RatingPresenter) getPresenter()).handleRating(1);
                } else {
                    ((RatingPresenter) getPresenter()).handleRating(Math.round(v));
                }
            }
        });
    }

    @Override
    protected void showRatingPrompt(ArrayList ratingOptions) {
        // not required
    }

    @Override
    public void showNoResults() {
        // Runs only while the issue view is hidden, so a second low rating does not restart the
        // transition.
        if (tripIssueView.getVisibility() == View.GONE) {
            clearAnimations();
            // All three animations wait 100 ms before they start.
            slideOutLeft.setStartOffset(100);
            slideInRight.setStartOffset(100);
            fadeOut.setStartOffset(100);
            slideOutLeft.setInterpolator(new AccelerateDecelerateInterpolator());
            // Details are hidden only after sliding out, while the issue view becomes visible as
            // its slide begins, so both are on screen during the overlap.
            slideOutLeft.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    tripDetailsView.setVisibility(View.GONE);
                }
            });
            slideInRight.setInterpolator(new AccelerateDecelerateInterpolator());
            slideInRight.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    tripIssueView.setVisibility(View.VISIBLE);
                }
            });
            fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
            // The fade lasts 250 ms; when it ends, the logo and heading are set GONE so they no
            // longer take layout space.
            fadeOut.setDuration(250);
            fadeOut.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    logoContainer.setVisibility(View.GONE);
                    rateYourRideText.setVisibility(View.GONE);
                }
            });
            tripDetailsView.startAnimation(slideOutLeft);
            tripIssueView.startAnimation(slideInRight);
            // The heading and logo container run the same fadeOut instance.
            rateYourRideText.startAnimation(fadeOut);
            logoContainer.startAnimation(fadeOut);
        }
    }

    private void showRatingView() {
        // Only runs while the details view is hidden, which is after the forward transition has
        // finished sliding it out.
        if (tripDetailsView.getVisibility() == View.GONE) {
            clearAnimations();
            slideOutLeft.setStartOffset(100);
            slideInRight.setStartOffset(100);
            fadeOut.setStartOffset(100);
            // Mirrors showNoResults: the issue view is hidden as soon as it starts sliding out,
            // the details view is shown when its slide ends, and the logo and heading become
            // visible as the 250 ms fade begins.
            slideOutRight.setInterpolator(new AccelerateDecelerateInterpolator());
            slideOutRight.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    tripIssueView.setVisibility(View.GONE);
                }
            });
            slideInLeft.setInterpolator(new AccelerateDecelerateInterpolator());
            slideInLeft.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    tripDetailsView.setVisibility(View.VISIBLE);
                }
            });
            fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeIn.setDuration(250);
            fadeIn.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    logoContainer.setVisibility(View.VISIBLE);
                    rateYourRideText.setVisibility(View.VISIBLE);
                }
            });
            tripIssueView.startAnimation(slideOutRight);
            tripDetailsView.startAnimation(slideInLeft);
            rateYourRideText.startAnimation(fadeIn);
            logoContainer.startAnimation(fadeIn);
        }
    }

    private void clearAnimations() {
        // Stops any running animation on the four views so a transition started part-way through
        // another one does not mix with it.
        tripDetailsView.clearAnimation();
        rateYourRideText.clearAnimation();
        logoContainer.clearAnimation();
        tripIssueView.clearAnimation();
    }

    @Override
    public void showNoBookmarks() {
        // The presenter calls this after each rating change while attached, so submit becomes
        // enabled once a star is chosen.
        submitButton.setEnabled(true);
    }

    @Override
    public void showNoHome() {
        // not required
    }

    @Override
    public void showError(String message) {
        // The dialog's OK button has no listener, so it only dismisses the dialog.
        showDialog(new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
                .setTitle(getString(R.string.generic_error_title))
                .setMessage(message)
                .setPositiveButton(R.string.ok, null));

        submitButton.setLoading(false);
    }

    @Override
    public void onBackPressed() {
        if (tripIssueView.getVisibility() == View.VISIBLE) {
            // In mode 1 the issue view is stepped back to mode 0; in any other mode the screen
            // slides back to the rating view; when the issue view is not shown, back behaves as
            // usual.
            if (tripIssueView.getMode() == 1) {
                tripIssueView.setMode(0);
            } else {
                showRatingView();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showSearching() {
        // Reached when the presenter moves on to booking after a rating result.
        startActivity(BookingActivity.IntentBuilder.create().build(this));
    }

    @Override
    public void showTripDetails(TripDetails tripDetails) {
        // Opened by the presenter's openReportIssue with the same trip this screen holds.
        startActivity(ReportIssueActivity.Builder.builder()
                .withTripDetails(tripDetails)
                .createIntent(this));
    }

    public static class Builder {

        private final Bundle args = new Bundle();

        private Builder() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setTripDetails(TripDetails tripDetails) {
            // The key must match the one read in injectDependencies.
            args.putParcelable("trip::details", tripDetails);
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, RatingActivity.class);
            // NEW_TASK with CLEAR_TASK drops any activities already in the task, so this screen
            // becomes its root; NEW_TASK also lets a non-activity Context start it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(args);
            return intent;
        }
    }

    @Override
    public void refreshActions() {
        // Used for network, timeout and other errors: the button leaves its loading state and a
        // generic error message is shown.
        submitButton.setLoading(false);
        showSnackbar(getString(R.string.base_generic_error));
    }
}
