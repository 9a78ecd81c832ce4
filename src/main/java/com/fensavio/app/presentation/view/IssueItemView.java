/*
 * Renders one issue in a list: the title text, a tappable container that reports the issue to a
 * selection listener, and a separator line the caller can show or hide, for example on the last
 * row.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.Issue;
import com.fensavio.app.presentation.adapter.BaseRecyclerAdapter;

public class IssueItemView extends FrameLayout {

    private TextView titleView;
    private LinearLayout container;
    private View separatorView;

    public IssueItemView(final Context context) {
        super(context);
        initViews(context);
    }

    public IssueItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(final Context context) {
        inflate(context, R.layout.view_issue_item, this);
        titleView = (TextView) findViewById(R.id.issue_title);
        container = (LinearLayout) findViewById(R.id.issue_item_container);
        separatorView = findViewById(R.id.issue_item_separator);
    }

    /**
     * Each bind sets a new click listener, so a recycled row always reports the issue it was last
     * bound with. A null listener makes taps do nothing.
     */
    public void bind(final Issue issue, final BaseRecyclerAdapter.ItemSelectedListener<Issue> listener) {
        titleView.setText(issue.getTitle());
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(issue);
                }
            }
        });
    }

    /**
     * GONE, unlike INVISIBLE, also removes the separator's space from the layout.
     */
    public void setSeparatorVisible(boolean visible) {
        separatorView.setVisibility(visible ? VISIBLE : GONE);
    }
}
