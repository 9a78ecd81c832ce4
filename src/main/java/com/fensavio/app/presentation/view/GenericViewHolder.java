/*
 * Wraps a RecyclerView row and keeps its concrete view type, so adapters can call getView()
 * without casting.
 */
package com.fensavio.app.presentation.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GenericViewHolder<V extends View> extends RecyclerView.ViewHolder {

    private final V view;

    public GenericViewHolder(V itemView) {
        super(itemView);
        this.view = itemView;
    }

    public V getView() {
        return view;
    }
}
