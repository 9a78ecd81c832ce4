/*
 * Confirmation panel for cancelling a booking that inflates its layout and wires the yes button,
 * the no button and the body text to a single CancellationListener. The host sets the listener,
 * fills the body with the supplier name, and calls setLoading while the cancellation runs. Taps
 * made before a listener is set are ignored.
 */
package com.fensavio.app.presentation.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensavio.app.R;

public class CancellationDialogView extends FrameLayout {

    private Button yesButton;
    private Button noButton;
    private TextView bodyView;
    private ProgressBar progressBar;

    /**
     * Optional; each click handler checks it for null, and this one listener receives all three
     * callbacks.
     */
    private CancellationListener listener;

    public CancellationDialogView(Context context) {
        super(context);
        initViews(context);
    }

    public CancellationDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CancellationDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this view as root attaches the layout to the panel, so the findViewById
        // calls below search its children.
        inflate(context, R.layout.view_cancellation_dialog, this);
        yesButton = (Button) findViewById(R.id.btn_yes);
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        noButton = (Button) findViewById(R.id.btn_no);
        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismiss2();
                }
            }
        });

        bodyView = (TextView) findViewById(R.id.tv_body);
        bodyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBodyClick();
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.cancellation_progress_bar);
    }

    public void setCancellationDialogViewListener(CancellationListener listener) {
        this.listener = listener;
    }

    public void setSupplierName(String supplierName) {
        bodyView.setText(getResources().getString(R.string.confirm_cancellation_body, supplierName));
    }

    /**
     * While loading, both buttons are disabled and dimmed to 40% opacity and the progress bar
     * shows; false re-enables them at full opacity and removes the bar from layout with GONE.
     */
    public void setLoading(boolean loading) {
        yesButton.setEnabled(!loading);
        yesButton.setAlpha(loading ? 0.4f : 1.0f);
        noButton.setEnabled(!loading);
        noButton.setAlpha(loading ? 0.4f : 1.0f);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
    }

    public interface CancellationListener {

        void onConfirm();

        void onDismiss2();

        void onBodyClick();
    }
}
