/*
 * List adapter over country entries written as "dial code,ISO code", shown as a localized country
 * name with a plus-prefixed dial code. getView and getDropDownView share createRow, which reuses
 * the recycled row when one is given. createRow derives both texts through the nested
 * CountryCodeUtils helpers. indexOfCountry searches the raw entries by substring.
 */
package com.fensavio.app.presentation.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fensavio.app.presentation.view.CountryItemView;

import java.util.Locale;

public class CountryCodeAdapter
        extends BaseAdapter {

    private String[] countries;

    public CountryCodeAdapter(String[] countries) {
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.length;
    }

    @Override
    public Object getItem(int position) {
        return countries[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public String[] getCountries() {
        return countries;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return createRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createRow(position, convertView, parent);
    }

    private View createRow(int position, View convertView, ViewGroup parent) {
        CountryItemView countryItemView;
        // Any non-null convertView is cast to CountryItemView, so rows recycled into this adapter
        // must be ones it created.
        if (convertView == null) {
            countryItemView = new CountryItemView(parent.getContext());
        } else {
            countryItemView = (CountryItemView) convertView;
        }

        String countryString = countries[position];
        String countryName = null;
        String dialCode = null;

        // An empty entry leaves both the name and the dial code null for setCountry.
        if (!TextUtils.isEmpty(countryString)) {
            String isoCode = CountryCodeUtils.getIsoCode(countryString);
            dialCode = CountryCodeUtils.getDialCode(countryString);

            if (!TextUtils.isEmpty(isoCode)) {
                countryName = CountryCodeUtils.getCountryName(isoCode);
            }
        }

        countryItemView.setCountry(countryName, dialCode);

        return countryItemView;
    }

    /**
     * Matches a substring of the raw entry, so the argument is compared against the dial and ISO
     * code text, not the display name. For example, "GB" matches "44,GB". Returns the first
     * matching index, or -1.
     */
    public int indexOfCountry(String countryName) {
        for (int i = 0; i < countries.length; i++) {
            if (countries[i].contains(countryName)) {
                return i;
            }
        }
        return -1;
    }

    public static class CountryCodeUtils {

        public static String getIsoCode(String countryString) {
            String[] dataParts = countryString.split(",");
            // For "44,GB", splitting on commas gives ["44", "GB"], so this returns "GB".
            return dataParts[1];
        }

        public static String getCountryName(String isoCode) {
            // An empty language with the ISO code as region gives a locale whose display country
            // is the region's name in the device's default language, for example "United Kingdom"
            // for "GB" under English.
            Locale locale = new Locale("", isoCode);
            return locale.getDisplayCountry().trim();
        }

        public static String getDialCode(String countryString) {
            String[] dataParts = countryString.split(",");
            // Turns "44,GB" into "+44". The locale passed to format has no effect on a %s
            // argument.
            return String.format(Locale.getDefault(), "+%s", dataParts[0]);
        }
    }
}
