/*
 * ViewHolder that keeps its item view under its concrete type V, so adapters can read it through
 * getView without casting.
 */
package com.fensavio.app.presentation.common.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemHolder<V extends View> extends RecyclerView.ViewHolder {

    private final V view;

    public ItemHolder(V view) {
        super(view);
        this.view = view;
    }

    public V getView() {
        return view;
    }

}
