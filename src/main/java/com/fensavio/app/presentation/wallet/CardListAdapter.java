/*
 * RecyclerView adapter that shows CardDetails items as CardItemView rows and marks the card whose
 * id matches the default card stored in SessionStore. ItemAdapter supplies the item list and the
 * click listeners. This class creates each row and binds it, reading the default id again on every
 * bind. A changed default therefore appears once the rows are rebound.
 */
package com.fensavio.app.presentation.wallet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.presentation.common.view.ItemHolder;
import com.fensavio.app.presentation.wallet.view.CardItemView;

public class CardListAdapter extends ItemAdapter {

    private final Context context;

    private final SessionStore preferences;

    public CardListAdapter(Context context) {
        this.context = context;
        this.preferences = SessionStore.getInstance();
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return createCardView(parent, viewType);
    }

    /**
     * viewType is ignored, so every row is a fresh CardItemView.
     */
    protected CardItemView createCardView(ViewGroup parent, int viewType) {
        return new CardItemView(context);
    }

    /**
     * The list must hold only CardDetails with non-null ids. Otherwise the cast or the hashCode
     * call throws.
     */
    @Override
    public long getItemId(int position) {
        // Stable ids come from the card id.
        return ((CardDetails) getItems().get(position)).getId().hashCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCardView((ItemHolder<CardItemView>) holder, position);
    }

    public void bindCardView(ItemHolder<CardItemView> holder, int position) {
        CardDetails cardDetails = (CardDetails) getItems().get(position);
        String defaultCardId = preferences.getDefaultCard();
        // An empty default id is passed as null, so the row receives a single "no default" value.
        holder.getView().bind(cardDetails, !TextUtils.isEmpty(defaultCardId) ? defaultCardId : null, getClickListener(), getLongClickListener());
    }
}
