/*
 * Compact fare cell showing a price prefixed with a currency symbol, a fare type label coloured by
 * fare kind, and a spinner while data is missing. bindFare sets the texts, then updateLoadingState
 * chooses between spinner and content, and finally the label colour is set. setTextAppearance
 * switches the price between medium and light typefaces.
 */
package com.fensavio.app.presentation.booking.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.CarDetails;
import com.fensavio.app.model.data.domain.FareKind;
import com.fensavio.app.util.FontManager;
import com.fensavio.app.util.PropertyParser;

public class FareView extends RelativeLayout {

    private TextView fareText;
    private TextView fareTypeText;
    private ProgressBar progressBar;

    private FontManager fontProvider;

    public FareView(Context context) {
        super(context);
        initViews(context);
    }

    public FareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_fare, this);

        fareText = (TextView) view.findViewById(R.id.tv_fare);
        fareTypeText = (TextView) view.findViewById(R.id.tv_fare_type);
        progressBar = (ProgressBar) view.findViewById(R.id.fare_view_progress_bar);
        fontProvider = FontManager.getInstance();
    }

    public void bindFare(CarDetails carDetails, String formattedPrice) {
        // The currency code is passed through PropertyParser to get the prefix placed directly
        // before the formatted price.
        String currencySymbol = PropertyParser.parseProperty(carDetails.getCurrency());
        String stringAmount = currencySymbol + formattedPrice;

        fareText.setText(stringAmount);
        fareTypeText.setText(carDetails.getFareType());
        updateLoadingState(carDetails, formattedPrice);

        setFareTypeColour(carDetails);
    }

    private void updateLoadingState(CarDetails carDetails, String formattedPrice) {
        // Content is shown only when both currency and formatted price are non-empty; otherwise
        // the spinner replaces price and type, although their texts were already set.
        if (!TextUtils.isEmpty(carDetails.getCurrency()) && !TextUtils.isEmpty(formattedPrice)) {
            showFareContent(true);
        } else {
            showFareContent(false);
        }
    }

    private void setFareTypeColour(CarDetails carDetails) {
        // Only METERED fares use the estimated-fare colour; every other kind uses the alternative
        // text colour.
        if (carDetails.getFareKind() == FareKind.METERED) {
            fareTypeText.setTextColor(ContextCompat.getColor(getContext(), R.color.estimated_fare));
        } else {
            fareTypeText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_alternative));
        }
    }

    private void showFareContent(boolean isVisible) {
        // Spinner and content are mutually exclusive: true hides the spinner and shows price and
        // type, and false does the reverse.
        progressBar.setVisibility(isVisible ? GONE : VISIBLE);
        fareText.setVisibility(isVisible ? VISIBLE : GONE);
        fareTypeText.setVisibility(!isVisible ? GONE : VISIBLE);
    }

    /**
     * priority true gives the medium typeface and false the light one; only the price text
     * changes.
     */
    public void setTextAppearance(boolean priority) {
        Typeface typeface = priority ? fontProvider.getRobotoMedium(getContext())
                : fontProvider.getRobotoLight(getContext());
        fareText.setTypeface(typeface);
    }
}
