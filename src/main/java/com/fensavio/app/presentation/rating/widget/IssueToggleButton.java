/*
 * A compound on/off control: it inflates a layout holding two icons and a label, reads the checked
 * and unchecked drawables and the label text from XML attributes, and swaps between the icons on
 * each tap of the inner toggle area. The checked state lives only in this view and changes only
 * through those taps. Callers read it with isChecked and getLabelText, as TripIssueView does when
 * collecting selected issues.
 */
package com.fensavio.app.presentation.rating.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavio.app.R;

public class IssueToggleButton extends LinearLayout {

    /**
     * Starts unchecked; there is no public setter, so only a tap on rl_toggle changes it.
     */
    private boolean checked = false;
    private String labelText;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;
    private ImageView uncheckedIcon;
    private ImageView checkedIcon;
    private TextView labelView;

    public IssueToggleButton(Context context) {
        super(context);
    }

    public IssueToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context, attrs);
    }

    public IssueToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_issue_toggle_button, this);

        RelativeLayout toggle = (RelativeLayout) findViewById(R.id.rl_toggle);
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });

        uncheckedIcon = (ImageView) findViewById(R.id.iv_unchecked);
        checkedIcon = (ImageView) findViewById(R.id.iv_checked);
        labelView = (TextView) findViewById(R.id.tv_toggle_text);

        // Get XML Attrs
        TypedArray p = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.IssueToggleButton, 0, 0);
        // Indexes 0, 1 and 2 are positions in the IssueToggleButton styleable array, read here as
        // checked drawable, unchecked drawable and label, so reordering the declared attributes
        // would mix these up; an absent label attribute gives null.
        try {
            checkedDrawable = p.getDrawable(0);
            uncheckedDrawable = p.getDrawable(1);
            labelText = p.getString(2);
        } finally {
            // Recycled in finally so the TypedArray is released even if one of the reads throws.
            p.recycle();
        }

        uncheckedIcon.setImageDrawable(uncheckedDrawable);
        checkedIcon.setImageDrawable(checkedDrawable);
        labelView.setText(labelText);
    }

    /**
     * Flips the state, then shows exactly one of the two icons and switches the label color to
     * match the new state.
     */
    private void toggle() {
        checked = !checked;
        if (checked) {
            checkedIcon.setVisibility(VISIBLE);
            uncheckedIcon.setVisibility(GONE);
            labelView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_action));
        } else {
            checkedIcon.setVisibility(GONE);
            uncheckedIcon.setVisibility(VISIBLE);
            labelView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_alternative));
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public String getLabelText() {
        return labelText;
    }
}
