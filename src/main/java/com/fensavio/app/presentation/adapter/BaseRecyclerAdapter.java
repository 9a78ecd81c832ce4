/*
 * Shared RecyclerView adapter that keeps a list of items and an item-selection listener, and wraps
 * each view built by a subclass in a GenericViewHolder. Subclasses supply createItemView and their
 * own binding. onCreateViewHolder routes through createItemViewHolder so the view type reaches the
 * subclass.
 */
package com.fensavio.app.presentation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fensavio.app.presentation.view.GenericViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, V extends View> extends RecyclerView.Adapter {

    private ItemSelectedListener<T> itemListener;
    /**
     * Starts empty, so getItemCount is 0 before setItems is called.
     */
    protected List<T> items = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public GenericViewHolder<V> createItemViewHolder(ViewGroup parent, int viewType) {
        V view = createItemView(parent, viewType);
        return new GenericViewHolder<>(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stores the caller's list itself rather than a copy and triggers no refresh, so the caller
     * must notify the RecyclerView afterwards.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    @NonNull
    public ItemSelectedListener<T> getItemListener() {
        // Lazily creates a listener that ignores selections, so binders can always call it without
        // a null check. setItemListener(null) makes the next call create a new one.
        if (itemListener == null) {
            itemListener = new ItemSelectedListener<T>() {
                @Override
                public void onItemSelected(T item) {
                }
            };
        }
        return itemListener;
    }

    public void setItemListener(ItemSelectedListener<T> listener) {
        this.itemListener = listener;
    }

    protected abstract V createItemView(ViewGroup parent, int viewType);

    public interface ItemSelectedListener<T> {
        void onItemSelected(T item);
    }
}
