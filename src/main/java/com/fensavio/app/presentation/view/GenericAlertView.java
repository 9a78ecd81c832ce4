/*
 * Shows a single message in an inflated alert layout. Every constructor inflates the same layout,
 * so the view works both when built in code and when declared in XML.
 */
package com.fensavio.app.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;

public class GenericAlertView extends LinearLayout {

    private TextView messageView;

    public GenericAlertView(Context context) {
        super(context);
        initViews(context);
    }

    public GenericAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GenericAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_generic_alert, this);
        messageView = (TextView) findViewById(R.id.tv_message);
    }

    /**
     * Replaces the whole message text. The text view is always present here because every
     * constructor runs initViews first.
     */
    public void setMessage(final String message) {
        messageView.setText(message);
    }
}
