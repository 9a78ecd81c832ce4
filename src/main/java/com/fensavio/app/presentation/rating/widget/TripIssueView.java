/*
 * Collects a trip problem report from six IssueToggleButtons, whose checked labels form the
 * selected issues, and a free-text field. Focusing the text field zooms the button row out and
 * hides it, and losing focus zooms it back in. Pressing Done shows the row and clears focus after
 * a short delay, which reaches the zoom-in through the focus listener. The mode field is written
 * only from animation callbacks, so getMode follows the animations rather than the setMode calls.
 */
package com.fensavio.app.presentation.rating.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.presentation.animation.AnimationEndListener;

import java.util.ArrayList;
import java.util.List;

public class TripIssueView extends RelativeLayout {

    private static final int MODE_NORMAL = 0;
    private static final int MODE_REPORT = 1;

    /**
     * Static, so one Handler is shared by every instance; here it only runs the delayed
     * clearFocus.
     */
    private static final Handler handler = new Handler();

    private Animation zoomInAnimation;
    private Animation zoomOutAnimation;
    private LinearLayout issueButtons;
    private List<IssueToggleButton> toggleButtons;
    private EditText reportEditText;
    /**
     * Written only from the animation listeners set up in setMode, never by setMode directly.
     */
    private int mode = MODE_NORMAL;

    public TripIssueView(Context context) {
        super(context);

        initViews(context);
    }

    public TripIssueView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public TripIssueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_trip_issue, this);

        zoomOutAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
        zoomInAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_in);

        issueButtons = (LinearLayout) findViewById(R.id.issue_buttons);

        // List order fixes the order of getSelectedIssues results, itb_1 first.
        toggleButtons = new ArrayList<>();
        toggleButtons.add((IssueToggleButton) findViewById(R.id.itb_1));
        toggleButtons.add((IssueToggleButton) findViewById(R.id.itb_2));
        toggleButtons.add((IssueToggleButton) findViewById(R.id.itb_3));
        toggleButtons.add((IssueToggleButton) findViewById(R.id.itb_4));
        toggleButtons.add((IssueToggleButton) findViewById(R.id.itb_5));
        toggleButtons.add((IssueToggleButton) findViewById(R.id.itb_6));

        reportEditText = (EditText) findViewById(R.id.et_report);
        reportEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setMode(hasFocus ? MODE_REPORT : MODE_NORMAL);
            }
        });
        reportEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The row becomes visible at once; focus is cleared 200 ms later on the handler,
                // and that focus loss calls setMode(MODE_NORMAL) for the zoom-in.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    issueButtons.setVisibility(VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportEditText.clearFocus();
                        }
                    }, 200);
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // for it still runs.
                return false;
            }
        });
    }

    /**
     * Returns labels of checked buttons in list order; a button whose label attribute is absent
     * contributes null.
     */
    public List<String> getSelectedIssues() {
        List<String> issues = new ArrayList<>();
        for (IssueToggleButton itb : toggleButtons) {
            if (itb.isChecked()) {
                issues.add(itb.getLabelText());
            }
        }
        return issues;
    }

    public String getReportText() {
        return reportEditText.getText().toString();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // Stops any running zoom before the next one starts; each branch also replaces its
        // animation's listener, so only the latest listener is attached.
        this.issueButtons.clearAnimation();

        // Any value other than MODE_NORMAL is treated as report mode.
        if (mode == MODE_NORMAL) {
            zoomInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            zoomInAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    // In normal mode the row is shown and mode set as soon as the zoom-in starts.
                    issueButtons.setVisibility(View.VISIBLE);
                    reportEditText.clearFocus();
                    TripIssueView.this.mode = MODE_NORMAL;
                }
            });
            this.issueButtons.startAnimation(zoomInAnimation);
        } else {
            zoomOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            zoomOutAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    // In report mode the row is hidden and mode set only when the zoom-out ends,
                    // so getMode still returns the old mode while it runs.
                    issueButtons.setVisibility(View.GONE);
                    TripIssueView.this.mode = MODE_REPORT;
                }
            });
            this.issueButtons.startAnimation(zoomOutAnimation);
        }
    }

}
