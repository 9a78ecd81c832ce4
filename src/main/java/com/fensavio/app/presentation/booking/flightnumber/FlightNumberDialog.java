/*
 * Shows a non-cancelable alert dialog around a FlightNumberView and registers itself as the view's
 * validation listener, so the OK button follows the validity of the entered number. OK passes the
 * validated number to a Callback, but only when a callback is set and the number is non-empty;
 * Cancel only closes. Every close path hides the soft keyboard.
 */
package com.fensavio.app.presentation.booking.flightnumber;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Button;

import com.fensavio.app.R;
import com.fensavio.app.presentation.booking.view.FlightNumberView;
import com.fensavio.app.util.KeyboardUtils;

public class FlightNumberDialog extends AlertDialog implements FlightNumberView.ValidationListener {
    private FlightNumberView flightNumberView;
    private Callback callback;

    public FlightNumberDialog(Context context, int themeResId) {
        super(context, themeResId);

        setupDialog();
    }

    private void setupDialog() {
        setTitle(R.string.flight_number);
        // Back presses and outside touches don't close the dialog, so the two buttons are the way
        // out.
        setCancelable(false);
        flightNumberView = new FlightNumberView(getContext());
        flightNumberView.setActions(this);

        setView(flightNumberView);

        setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyboardUtils.hideKeyboard(getCurrentFocus());
                        String flightNumber = flightNumberView.getValidatedFlightNumber();
                        // With an empty validated number or no callback, OK closes the dialog
                        // without reporting anything.
                        if (!TextUtils.isEmpty(flightNumber) && callback != null) {
                            callback.onFlightNumberConfirmed(flightNumber);
                        }
                    }
                });

        setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyboardUtils.hideKeyboard(getCurrentFocus());
                        dismiss();
                    }
                });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // This covers dismissals from either button, since the positive listener never
                // calls dismiss itself.
                KeyboardUtils.hideKeyboard(getCurrentFocus());
            }
        });
    }

    public void setOkEnabled(boolean enabled) {
        // getButton returns null until the dialog has been created, so validity changes reported
        // before it is shown don't change the button.
        Button okButton = getButton(AlertDialog.BUTTON_POSITIVE);
        if (okButton != null) {
            okButton.setEnabled(enabled);
        }
    }

    @Override
    public void onValidityChanged(boolean valid) {
        setOkEnabled(valid);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onFlightNumberConfirmed(String flightNumber);
    }
}
