/*
 * Base RecyclerView adapter that holds a list of items of type T and wraps each row view of type V
 * in an ItemHolder. Creating a row runs onCreateViewHolder, then buildViewHolder, then the
 * subclass's createItemView. Binding is left to subclasses, which can read the stored items and
 * the click and long-click listeners kept here.
 */
package com.fensavio.app.presentation.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fensavio.app.presentation.common.view.ItemHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemAdapter<T, V extends View>
        extends RecyclerView.Adapter<ItemHolder<V>> {

    /**
     * Starts as an empty list, so getItemCount returns 0 before setItems is ever called.
     */
    private List<T> items = new ArrayList<>();
    private ItemClickListener<T> clickListener;
    private ItemLongClickListener longClickListener;

    @Override
    public ItemHolder<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public ItemHolder<V> buildViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder<>(createItemView(parent, viewType));
    }

    protected abstract V createItemView(ViewGroup parent, int viewType);

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then makes RecyclerView rebind every row;
     * later edits to that same list need their own notify call.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ItemClickListener<T> getClickListener() {
        return clickListener;
    }

    public void setClickListener(ItemClickListener<T> clickListener) {
        this.clickListener = clickListener;
    }

    public ItemLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public void setLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface ItemClickListener<T> {
        void onItemClick(View view, T item);
    }

    public interface ItemLongClickListener<T> {
        void onItemLongClick(View view, T item);
    }

}
