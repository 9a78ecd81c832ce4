/*
 * Renders one car supplier row: a rounded logo, the name, a rating, the provider type, an optional
 * ETA and an optional fare, and passes taps to a click listener. bind fills every widget from a
 * CarDetails and two visibility flags. When fares are shown, setFareStyle sets the ETA font and
 * the FareView appearance from the current sort; when they are hidden, the ETA uses the medium
 * font. setProviderType chooses between the taxi logo and a text label.
 */
package com.fensavio.app.presentation.booking.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.CarDetails;
import com.fensavio.app.model.data.domain.sorting.SortType;
import com.fensavio.app.presentation.common.adapter.ItemAdapter.ItemClickListener;
import com.fensavio.app.util.DensityUtils;
import com.fensavio.app.util.FontManager;
import com.fensavio.app.util.RoundedCornersTransform;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class SupplierItemView extends LinearLayout {

    private ImageView logoImage;
    private TextView providerName;
    private TextView providerType;
    private ImageView taxiLogo;
    private RatingBar ratingBar;
    private TextView etaText;
    private FareView fareView;
    private FontManager fonts;

    public SupplierItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_supplier_item, this);
        logoImage = (ImageView) rootView.findViewById(R.id.iv_logo);
        providerName = (TextView) rootView.findViewById(R.id.tv_provider);
        taxiLogo = (ImageView) rootView.findViewById(R.id.iv_taxi_logo);
        providerType = (TextView) rootView.findViewById(R.id.tv_provider_type);
        ratingBar = (RatingBar) rootView.findViewById(R.id.rb_rating);
        etaText = (TextView) rootView.findViewById(R.id.tv_eta);
        fareView = (FareView) rootView.findViewById(R.id.fv_fare);
        fonts = FontManager.getInstance();
    }

    public void bind(final CarDetails details, final boolean showFares, final boolean showEta, final SortType sortMethod,
            final ItemClickListener<CarDetails> listener) {
        // The logo is fetched into a 32dp square, converted to pixels, and the transform applies a
        // 12 pixel corner radius.
        int squareSize = DensityUtils.dpToPx(32f);
        final int radiusPx = 12;
        Picasso.with(getContext())
                .load(details.getSupplierImageUrl())
                .resize(squareSize, squareSize)
                .transform(new RoundedCornersTransform(radiusPx))
                .into(logoImage);

        providerName.setText(details.getSupplierName());
        ratingBar.setRating(details.getSupplierRating());

        // An empty type leaves both the taxi logo and the type label as they were.
        if (!TextUtils.isEmpty(details.getType())) {
            setProviderType(details);
        }

        String eta = details.getEta();
        if (!TextUtils.isEmpty(eta)) {
            // The ETA is expected to be a whole-number string; its value is passed both as the
            // plural quantity and as the format argument.
            int etaInt = Integer.valueOf(eta);
            eta = getResources().getQuantityString(R.plurals.label_eta, etaInt, etaInt);
            etaText.setText(eta);
        }

        String fareString = "";
        if (!TextUtils.isEmpty(details.getFare())) {
            // The fare is reformatted to two decimals in the default locale, e.g. "12.5" becomes
            // "12.50" where the decimal mark is a dot; an empty fare leaves the string empty.
            fareString += String.format(Locale.getDefault(), "%.2f", Double.parseDouble(details.getFare()));
        }

        if (showFares) {
            fareView.setVisibility(VISIBLE);
            fareView.bindFare(details, fareString);
            setFareStyle(sortMethod);
        } else {
            fareView.setVisibility(GONE);
            etaText.setTypeface(fonts.getRobotoMedium(getContext()));
        }

        etaText.setVisibility(showEta ? VISIBLE : GONE);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                listener.onItemClick(v, details);
            }
        });
    }

    private void setProviderType(CarDetails details) {
        // Taxi is matched case-insensitively; INVISIBLE rather than GONE keeps the hidden view's
        // space, so the row layout does not shift.
        if (details.getType().equalsIgnoreCase("taxi")) {
            taxiLogo.setVisibility(VISIBLE);
            providerType.setVisibility(INVISIBLE);
        } else {
            providerType.setText(details.getType().toUpperCase());
            providerType.setVisibility(VISIBLE);
            taxiLogo.setVisibility(INVISIBLE);
        }
    }

    private void setFareStyle(SortType sortMethod) {
        // Distance sorting gives the ETA the medium font and passes false to FareView; any other
        // sort gives it the light font and passes true.
        if (sortMethod == SortType.DISTANCE) {
            etaText.setTypeface(fonts.getRobotoMedium(getContext()));
            fareView.setTextAppearance(false);
        } else {
            etaText.setTypeface(fonts.getRobotoLight(getContext()));
            fareView.setTextAppearance(true);
        }
    }
}
