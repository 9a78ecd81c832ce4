/*
 * Invite-only lock panel that inflates view_invitation_lock and turns clicks on its two text
 * actions into InviteOnlyListener callbacks. The two shorter constructors delegate to the
 * three-argument one, so initViews runs once per instance. This view is the click listener for
 * both texts and tells them apart in onClick.
 */
package com.fensavio.app.presentation.splash.view.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;

public class InviteOnlyLockView extends LinearLayout implements View.OnClickListener {


    public interface InviteOnlyListener {
        void onCreateAccount();

        void onLogin();
    }

    private TextView createAccountText;
    private TextView loginText;

    private InviteOnlyListener listener;

    public InviteOnlyLockView(Context context) {
        this(context, null, 0);
    }

    public InviteOnlyLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InviteOnlyLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_invitation_lock, this);
        createAccountText = (TextView) rootView.findViewById(R.id.tv_create_account);
        loginText = (TextView) rootView.findViewById(R.id.tv_login);
        createAccountText.setOnClickListener(this);
        loginText.setOnClickListener(this);
    }

    /**
     * Clicks from any other view are ignored. setListener must have been called before a click,
     * because listener is called without a null check.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(createAccountText)) {
            listener.onCreateAccount();
        } else if (v.equals(loginText)) {
            listener.onLogin();
        }
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setListener(InviteOnlyListener listener) {
        this.listener = listener;
    }
}
