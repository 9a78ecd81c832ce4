/*
 * Combines a button and a progress bar into one control that can show a loading state. The
 * button's text and enabled state come from the standard android:text and android:enabled XML
 * attributes, and taps on the inner button are raised again as clicks of this outer view.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fensavio.app.R;

public class LoadingButtonView extends FrameLayout {

    private Button button;
    private ProgressBar progressBar;

    public LoadingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LoadingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_loading_button, this);
        button = (Button) findViewById(R.id.button);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // The attribute ids are listed in ascending order, as obtainStyledAttributes requires.
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.enabled, android.R.attr
                .text});
        // The indices follow the requested array: 0 is enabled and 1 is text. A missing enabled
        // attribute defaults to true.
        CharSequence text = attributes.getText(1);
        boolean enabled = attributes.getBoolean(0, true);
        attributes.recycle();
        button.setText(text);
        button.setEnabled(enabled);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap so that click listeners registered on LoadingButtonView itself
                // are called.
                LoadingButtonView.this.performClick();
            }
        });
    }

    /**
     * Loading disables the button, fades it to half, and shows the spinner. Ending loading enables
     * the button again and hides the spinner with INVISIBLE, which keeps its space.
     */
    public void setLoading(boolean loading) {
        button.setEnabled(!loading);
        button.setAlpha(loading ? 0.5f : 1f);
        progressBar.setVisibility(loading ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);


        // The inner button is what receives taps, so it follows the outer enabled state and is
        // dimmed to 0.5 alpha when disabled.
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.5f);
    }

    public String getText() {
        return button.getText().toString();
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setButtonText(int resId) {
        button.setText(getResources().getString(resId));
    }
}
