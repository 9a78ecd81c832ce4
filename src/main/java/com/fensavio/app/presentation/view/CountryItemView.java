/*
 * Displays one country row, a name and its dialling code, in two text views taken from an inflated
 * layout. It can only be built in code, since no constructor takes XML attributes.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;

public class CountryItemView extends LinearLayout {

    private TextView nameView;
    private TextView dialingCodeView;

    public CountryItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_country_item, this);
        nameView = (TextView) findViewById(R.id.tv_country_name);
        dialingCodeView = (TextView) findViewById(R.id.tv_country_dialling_code);
    }

    /**
     * Both values replace whatever was shown before, so a reused row shows only the latest
     * country.
     */
    public void setCountry(String name, String dialingCode) {
        nameView.setText(name);
        dialingCodeView.setText(dialingCode);
    }
}
