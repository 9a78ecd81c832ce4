/*
 * Compound view that inflates a fixed layout holding a title and two body lines into itself, then
 * fills them through setContent. The two shorter constructors chain into the three-argument one,
 * so the layout is inflated once per instance.
 */
package com.fensavio.app.presentation.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fensavio.app.R;

public class AccountIssueView extends FrameLayout {

    private TextView titleView;
    private TextView bodyOneView;
    private TextView bodyTwoView;

    public AccountIssueView(Context context) {
        this(context, null);
    }

    public AccountIssueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountIssueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_account_issue, this);
        titleView = (TextView) view.findViewById(R.id.tv_account_issue_title);
        bodyOneView = (TextView) view.findViewById(R.id.tv_account_issue_body_1);
        bodyTwoView = (TextView) view.findViewById(R.id.tv_account_issue_body_2);
    }

    /**
     * Works only after initViews has found all three text views, which every constructor does
     * before returning.
     */
    public void setContent(String title, String bodyOne, String bodyTwo) {
        titleView.setText(title);
        bodyOneView.setText(bodyOne);
        bodyTwoView.setText(bodyTwo);
    }

}
