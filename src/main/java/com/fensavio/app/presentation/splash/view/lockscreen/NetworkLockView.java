/*
 * Network lock panel: each constructor inflates view_network_lock and wires its single
 * enable-network text, so a click on it is passed to the NetworkListener set through setListener.
 */
package com.fensavio.app.presentation.splash.view.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavio.app.R;

public class NetworkLockView extends RelativeLayout implements View.OnClickListener {


    public interface NetworkListener {
        void onEnableNetwork();
    }

    private NetworkListener listener;
    private TextView enableNetworkText;

    public NetworkLockView(Context context) {
        super(context);
        initViews();
    }

    public NetworkLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NetworkLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_network_lock, this);
        enableNetworkText = (TextView) rootView.findViewById(R.id.tv_enable_network);
        enableNetworkText.setOnClickListener(this);
    }

    /**
     * Only the enable-network text triggers the callback. A listener must be set before any click,
     * because it is called without a null check.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(enableNetworkText)) {
            listener.onEnableNetwork();
        }
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }
}
