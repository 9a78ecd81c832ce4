package com.fensavio.app.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fensavio.app.R;

/**
 * Small bubble that inflates view_eta_bubble and shows an arrival time in whole minutes as plain
 * number text.
 */
public class ETABubbleView extends FrameLayout {

    private TextView etaText;

    public ETABubbleView(Context context) {
        super(context);
        initView(context);
    }

    public ETABubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ETABubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_eta_bubble, this);
        etaText = (TextView) findViewById(R.id.eta_bubble_time);
        // Not clickable, so the bubble does not consume taps as clicks.
        setClickable(false);
    }

    public void setETA(int minutes) {
        // String.valueOf makes this the text overload of setText; passing the int directly would
        // be read as a string resource id.
        etaText.setText(String.valueOf(minutes));
    }
}
