/*
 * Makes two views, named by id in XML attributes, show whether the list is loading or empty.
 * Setting an adapter finds those views, registers one shared observer, and refreshes at once.
 * After that, inserts, removes, full changes and setLoading all pass through the observer's
 * onChanged, which chooses the visibilities from the item count and the loading flag.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.fensavio.app.R;

/**
 * RecyclerView that also handles loading/empty states.
 */
public class RecyclerWithEmptyAndLoadingStateView extends RecyclerView {

    private View emptyView;
    private View loadingView;
    private int emptyViewId;
    private int loadingViewId;
    private boolean loading;

    public RecyclerWithEmptyAndLoadingStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RecyclerWithEmptyAndLoadingStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readStyledAttributes(context, attrs);
        // Lists start in the loading state, so the empty view stays hidden until setLoading(false)
        // is called.
        loading = true;
    }

    private void readStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RecyclerWithEmptyAndLoadingStateView, 0, 0);
        try {
            // -1 marks an attribute that was not set; the matching view is then never looked up.
            emptyViewId = a.getResourceId(1, -1);
            loadingViewId = a.getResourceId(0, -1);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The previous adapter is unregistered first, so its later changes no longer drive the
        // state views.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);

        // Lookups go through the root view, so the state views may sit outside this list. A lookup
        // that finds nothing is tried again on the next setAdapter.
        if (emptyView == null && emptyViewId != -1) {
            emptyView = getRootView().findViewById(emptyViewId);
        }

        if (loadingView == null && loadingViewId != -1) {
            loadingView = getRootView().findViewById(loadingViewId);
        }

        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }

        // Refreshes at once, because a new adapter may already be empty or full.
        dataObserver.onChanged();
    }

    /**
     * Sets whether the list is loading and refreshes the empty/loading views.
     *
     * @param loading Whether we're loading or not
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        RecyclerView.Adapter adapter = getAdapter();
        // notifyDataSetChanged reaches onChanged, which refreshes the empty/loading views.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onChanged() {

            // For example, no items and not loading shows the empty view. Any state while loading
            // hides the empty view and shows the loader. Items while not loading hides both, the
            // loader with INVISIBLE so it keeps its space.
            if ((getAdapter() == null || getAdapter().getItemCount() == 0) && !loading) {

                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    if (loading)
                        loadingView.setVisibility(View.VISIBLE);
                    else
                        loadingView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
}
