/*
 * Renders a trip's payment breakdown: supplier, estimated fare, a sorted list of fare component
 * rows plus an optional promotion row, the final fare, and the payment card's brand icon and
 * masked number. showDetails fills every part from one TripDetails, and hideSections collapses
 * everything except the card row. TripDetailsView calls them in that order when the final fare is
 * not yet known.
 */
package com.fensavio.app.presentation.rating.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.format.CurrencyFormat;
import com.fensavio.app.util.CardBrandIcons;
import com.fensavio.app.util.StringUtils;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.FareComponent;
import com.fensavio.app.model.data.domain.PromotionCode;
import com.fensavio.app.model.data.domain.TripDetails;
import com.fensavio.app.presentation.view.FareComponentView;
import com.squareup.picasso.Picasso;

import java.util.Collections;

public class PaymentSummaryView extends LinearLayout {

    private View supplierContainer;
    private View estimatedFareContainer;
    private View divider;
    private LinearLayout fareBreakdown;
    private View finalFareContainer;
    private TextView supplierName;
    private TextView estimatedFare;
    private TextView finalFare;
    private ImageView cardType;
    private TextView cardNumber;

    public PaymentSummaryView(Context context) {
        super(context);

        initViews(context);
    }

    public PaymentSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public PaymentSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_payment_summary, this);

        supplierContainer = findViewById(R.id.supplier_container);
        estimatedFareContainer = findViewById(R.id.estimated_fare_container);
        divider = findViewById(R.id.divider);
        fareBreakdown = (LinearLayout) findViewById(R.id.ll_fare_breakdown);
        finalFareContainer = findViewById(R.id.final_fare_container);
        supplierName = (TextView) findViewById(R.id.tv_supplier_name);
        estimatedFare = (TextView) findViewById(R.id.tv_estimated_fare);
        finalFare = (TextView) findViewById(R.id.tv_final_fare);
        cardType = (ImageView) findViewById(R.id.iv_card_type);
        cardNumber = (TextView) findViewById(R.id.tv_card_number);
    }

    /**
     * Each call replaces the rows of the last one. tripDetails and its payment card must be
     * non-null.
     */
    public void showDetails(TripDetails tripDetails) {
        fareBreakdown.removeAllViews();
        if (tripDetails.getFareComponents() != null) {
            // Sorts the trip's own list in place, so the caller's list keeps the new order
            // afterwards; reverseOrder puts whatever FareComponentComparator ranks first at the
            // end.
            Collections.sort(tripDetails.getFareComponents(), Collections.reverseOrder(
                    new FareComponent.FareComponentComparator()));

            for (FareComponent component : tripDetails.getFareComponents()) {
                FareComponentView componentView = new FareComponentView(getContext());
                componentView.setComponent(component);
                fareBreakdown.addView(componentView);
            }

            // The promotion row is built only inside the fare-component null check, so a trip with
            // no component list shows no promotion row even when it has a code.
            PromotionCode promotionCode = tripDetails.getPromotionCode();
            if (promotionCode != null) {
                FareComponentView promoView = new FareComponentView(getContext());
                promoView.setComponent(FareComponent.fromPromotionCode(getResources().getString(
                        R.string.promo_code_fare_breakdown), promotionCode));
                fareBreakdown.addView(promoView);
            }
        }

        // A null or empty supplier name falls back to the unknown string.
        supplierName.setText(!TextUtils.isEmpty(tripDetails.getSupplierName())
                ? tripDetails.getSupplierName() : getResources().getString(R.string.unknown));

        // Without a quote the estimated fare shows the no-quote text instead of a formatted
        // amount.
        estimatedFare.setText(tripDetails.getQuote() != null
                ? CurrencyFormat.formatAmount(tripDetails.getCurrency(), tripDetails.getQuote())
                : getResources().getString(R.string.no_quote));

        // Unlike the quote, the fare goes straight to the formatter; TripDetailsView hides this
        // section when getFare returns null.
        finalFare.setText(CurrencyFormat.formatAmount(tripDetails.getCurrency(),
                tripDetails.getFare()));

        CardDetails card = tripDetails.getPaymentCard();
        // Picasso loads the brand icon into cardType asynchronously; card must be non-null here or
        // getBrand throws.
        Picasso.with(getContext()).load(CardBrandIcons.getCardIcon(card
                .getBrand())).into(cardType);

        // Passes the last four digits, a width of 8 and '*' as the fill to StringUtils.padLeft to
        // build the masked number shown beside the icon.
        String last4 = StringUtils.padLeft(card.getLastFourDigits(), 8, "*");
        cardNumber.setText(last4);
    }

    /**
     * Hides supplier, estimated fare, divider, breakdown and final fare but leaves the card row;
     * nothing in this class makes them visible again, so a later showDetails fills them while they
     * stay hidden.
     */
    public void hideSections() {
        supplierContainer.setVisibility(GONE);
        estimatedFareContainer.setVisibility(GONE);
        divider.setVisibility(GONE);
        fareBreakdown.setVisibility(GONE);
        finalFareContainer.setVisibility(GONE);
    }
}
