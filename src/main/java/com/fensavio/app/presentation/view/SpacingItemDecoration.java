/*
 * Adds the given spacing to the left, right and bottom of every list item, and to the top of the
 * first item only. Neighbouring items are therefore one spacing apart, not two.
 */
package com.fensavio.app.presentation.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final float spacing;

    public SpacingItemDecoration(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The int cast truncates, so 8.7 becomes 8 px.
        outRect.left = (int)spacing;
        outRect.right = (int)spacing;
        outRect.bottom = (int)spacing;

        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = (int)spacing;
        }

    }
}
