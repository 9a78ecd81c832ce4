/*
 * Version lock panel that inflates view_version_lock and turns clicks on its update and skip texts
 * into VersionListener callbacks. This view is the click listener for both texts. LockScreenView
 * hides the skip text by its id when the update is blocking.
 */
package com.fensavio.app.presentation.splash.view.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavio.app.R;

public class VersionLockView extends RelativeLayout implements View.OnClickListener {


    public interface VersionListener {
        void onUpdate();

        void onSkipUpdate();
    }

    private VersionListener listener;
    private TextView updateText;
    private TextView skipUpdateText;

    public VersionLockView(Context context) {
        super(context);
        initViews();
    }

    public VersionLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VersionLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_version_lock, this);
        updateText = (TextView) rootView.findViewById(R.id.tv_update);
        skipUpdateText = (TextView) rootView.findViewById(R.id.tv_skip_update);
        updateText.setOnClickListener(this);
        skipUpdateText.setOnClickListener(this);
    }

    /**
     * Compares the clicked view with both texts to pick onUpdate or onSkipUpdate, and ignores any
     * other view. A listener must be set before any click, because it is called without a null
     * check.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(updateText)) {
            listener.onUpdate();
        } else if (v.equals(skipUpdateText)) {
            listener.onSkipUpdate();
        }
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setListener(VersionListener listener) {
        this.listener = listener;
    }




}
