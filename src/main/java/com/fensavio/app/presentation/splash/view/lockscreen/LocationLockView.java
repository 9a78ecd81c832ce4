/*
 * Location lock panel: each constructor inflates view_location_lock and wires its single
 * enable-location text, so a click on it is passed to the LocationListener set through
 * setListener.
 */
package com.fensavio.app.presentation.splash.view.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavio.app.R;

public class LocationLockView extends RelativeLayout implements View.OnClickListener {


    public interface LocationListener {
        void onEnableLocation();
    }

    private LocationListener listener;
    private TextView enableLocationText;

    public LocationLockView(Context context) {
        super(context);
        initViews();
    }

    public LocationLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LocationLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_location_lock, this);
        enableLocationText = (TextView) rootView.findViewById(R.id.tv_enable_location_services);
        enableLocationText.setOnClickListener(this);
    }

    /**
     * Only the enable-location text triggers the callback. A listener must be set before any
     * click, because it is called without a null check.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(enableLocationText)) {
            listener.onEnableLocation();
        }
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setListener(LocationListener listener) {
        this.listener = listener;
    }
}
