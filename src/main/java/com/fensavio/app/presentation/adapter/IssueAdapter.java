/*
 * RecyclerView adapter for Issue items. It inflates each row from a layout and binds the issue at
 * that position, passing the shared selection listener so the row can report taps.
 */
package com.fensavio.app.presentation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.Issue;
import com.fensavio.app.presentation.view.GenericViewHolder;
import com.fensavio.app.presentation.view.IssueItemView;

public class IssueAdapter extends BaseRecyclerAdapter<Issue, IssueItemView> {

    @Override
    protected IssueItemView createItemView(ViewGroup parent, int viewType) {
        return createIssueView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The unchecked cast holds because every holder comes from createItemViewHolder wrapping
        // an IssueItemView.
        bindIssue((GenericViewHolder<IssueItemView>) holder, position);
    }

    protected IssueItemView createIssueView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing false leaves attaching the row to the RecyclerView. The layout's root must be an
        // IssueItemView for the cast to work.
        return (IssueItemView) inflater.inflate(R.layout.li_issue_item_view, parent, false);
    }

    public void bindIssue(GenericViewHolder<IssueItemView> issueHolder, int position) {
        IssueItemView itemView = issueHolder.getView();
        Issue item = items.get(position);
        itemView.bind(item, getItemListener());
        // Shows the separator under every row except the last. With 3 items, positions 0 and 1 get
        // one and position 2 does not.
        itemView.setSeparatorVisible(position < items.size() - 1);
    }

}
