/*
 * A recent-location row that adds nothing to LocationItemView and only passes the context up.
 */
package com.fensavio.app.presentation.address.view;

import android.content.Context;

/**
 * Row for a recent location: the same row as LocationItemView.
 */
public class LocationRowView extends LocationItemView {

    public LocationRowView(Context context) {
        super(context);
    }
}
