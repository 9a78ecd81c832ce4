/*
 * Inflates a card row layout into this LinearLayout and, on each bind, fills it from one
 * CardDetails: the brand icon, the masked last-four text, the expiry or an expired label, and a
 * check mark when the card's id equals the selected id. The constructor must run initViews before
 * bind, because bind writes to the child views found there. Taps on the row go to the click
 * listener, and taps on the menu button go to the long-click listener.
 */
package com.fensavio.app.presentation.wallet.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.presentation.common.adapter.ItemAdapter;
import com.fensavio.app.util.CardBrandIcons;
import com.fensavio.app.util.DateUtils;
import com.fensavio.app.util.StringUtils;

public class CardItemView extends LinearLayout {

    private ImageView cardTypeImage;
    private TextView lastFourText;
    private TextView expiryText;
    private ImageView defaultCardCheck;
    private ImageView contextMenuButton;

    public CardItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the inflated children to this view, so the lookups
        // below find them.
        final View view = LayoutInflater.from(context).inflate(R.layout.view_card_item_new, this);

        cardTypeImage = (ImageView) view.findViewById(R.id.img_card_type);
        lastFourText = (TextView) view.findViewById(R.id.tv_card_last_4);
        expiryText = (TextView) view.findViewById(R.id.tv_card_expiry);
        defaultCardCheck = (ImageView) view.findViewById(R.id.cb_default_card);
        contextMenuButton = (ImageView) view.findViewById(R.id.context_menu_button);
    }

    public void bind(final CardDetails cardDetails,
                     final String selectedId,
                     final ItemAdapter.ItemClickListener<CardDetails> clickListener,
                     final ItemAdapter.ItemLongClickListener<CardDetails> longClickListener) {
        // A null selectedId makes this false, so no check mark is shown; a null card id would
        // throw here.
        boolean isDefaultCard = cardDetails.getId().equals(selectedId);

        // INVISIBLE rather than GONE keeps the check mark's space, so rows stay aligned whether or
        // not they are the default.
        defaultCardCheck.setVisibility(isDefaultCard ? View.VISIBLE : View.INVISIBLE);

        // Builds the masked number shown in lastFourText: a padded prefix followed by the card's
        // last four digits.
        String expiryNumberValue = StringUtils.padLeft(" ", 5, "*") + cardDetails.getLastFourDigits();
        String expiryMonth = StringUtils.padLeft(cardDetails.getExpiryMonth(), 2, "0");
        // The month/year string is both the displayed expiry and the input to DateUtils.isExpired.
        String expiryString = expiryMonth + "/" + cardDetails.getExpiryYear();

        boolean isExpired = DateUtils.isExpired(expiryString);
        // When expired, the label text replaces the date and the expiry text gets the action
        // colour.
        if (isExpired) {
            expiryString = getResources().getString(R.string.expired);
            expiryText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_action));
        }

        cardTypeImage.setImageResource(CardBrandIcons.getCardIcon(cardDetails.getBrand()));
        lastFourText.setText(expiryNumberValue);
        expiryText.setText(expiryString);

        // Listeners are set again on every bind, so each click reports the card bound most
        // recently; a null listener makes the tap do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, cardDetails);
                }
            }
        });

        // The menu button reports through the long-click listener, not through a real long press.
        contextMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(view, cardDetails);
                }
            }
        });
    }

}
