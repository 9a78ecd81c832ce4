/*
 * Spinner that builds a CountryCodeAdapter from the country_codes string array during construction
 * and installs it as its adapter. getAdapter is overridden to return that typed adapter, so
 * callers need no cast.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.fensavio.app.R;
import com.fensavio.app.presentation.adapter.CountryCodeAdapter;

public class CountrySpinner extends Spinner {

    private CountryCodeAdapter countryAdapter;

    public CountrySpinner(Context context) {
        super(context);
        initAdapter();
    }

    public CountrySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    public CountrySpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        initAdapter();
    }

    private void initAdapter() {
        String[] countries = getResources().getStringArray(R.array.country_codes);

        countryAdapter = new CountryCodeAdapter(countries);
        setAdapter(countryAdapter);
    }

    @Override
    public CountryCodeAdapter getAdapter() {
            // Returns the adapter created in initAdapter, not whatever Spinner holds if setAdapter
            // is called again later.
            return countryAdapter;
    }
}
