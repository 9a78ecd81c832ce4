package com.fensavio.app.presentation.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.format.CurrencyFormat;
import com.fensavio.app.model.data.domain.FareComponent;

/**
 * Row showing one fare component: its name, and its amount formatted by CurrencyFormat with the
 * component's currency. The amount is coloured by sign. The fields are bound once at construction,
 * and setComponent can be called again to reuse the row for another component.
 */
public class FareComponentView extends FrameLayout {

    private TextView nameText;
    private TextView costText;

    public FareComponentView(Context context) {
        super(context);
        initView(context);
    }

    public FareComponentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FareComponentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_fare_component, this);

        nameText = (TextView) findViewById(R.id.tv_name);
        costText = (TextView) findViewById(R.id.tv_cost);
    }

    /**
     * Expects a non-null component, since its getters are called without a check.
     */
    public void setComponent(FareComponent fareComponent) {
        nameText.setText(fareComponent.getFareComponentName());
        String formattedAmount =
                CurrencyFormat.formatAmount(fareComponent.getCurrency(), fareComponent.getAmount());
        costText.setText(formattedAmount);
        // Only strictly negative amounts turn green; for example, -2 is green, while 0 and 5 are
        // black.
        if (fareComponent.getAmount() < 0) {
            costText.setTextColor(ContextCompat.getColor(getContext(), R.color.success_green));
        } else {
            costText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }
    }
}
