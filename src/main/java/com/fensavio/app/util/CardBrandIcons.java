/*
 * Maps a card brand name to a drawable resource id by comparing it, ignoring case, with six fixed
 * names; any other non-null name falls back to R.drawable.ic_credit, and a null brand returns -1,
 * which callers must check before using it as a resource.
 */
package com.fensavio.app.util;

import com.fensavio.app.R;

public class CardBrandIcons {
    public static int getCardIcon(String brand) {
        int drawableId = -1;
        if (brand != null) {
            if (brand.equalsIgnoreCase("American Express")) {
                drawableId = R.drawable.ic_amex;
            } else if (brand.equalsIgnoreCase("Diners Club")) {
                drawableId = R.drawable.ic_diners;
            } else if (brand.equalsIgnoreCase("Discover")) {
                drawableId = R.drawable.ic_discover;
            } else if (brand.equalsIgnoreCase("JCB")) {
                drawableId = R.drawable.ic_jcb;
            } else if (brand.equalsIgnoreCase("MasterCard")) {
                drawableId = R.drawable.ic_mastercard;
            } else if (brand.equalsIgnoreCase("Visa")) {
                drawableId = R.drawable.ic_visa;
            } else {
                drawableId = R.drawable.ic_credit;
            }
        }

        return drawableId;
    }
}
