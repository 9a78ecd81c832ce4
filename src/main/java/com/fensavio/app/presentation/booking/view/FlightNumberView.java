/*
 * Flight code entry that uppercases what the user types and checks it against a flight-number
 * pattern. It swaps the trailing icon between a tick and a delete mark and reports validity to a
 * ValidationListener. The keyboard is requested as soon as the view is inflated.
 */
package com.fensavio.app.presentation.booking.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fensavio.app.R;
import com.fensavio.app.util.KeyboardUtils;
import com.fensavio.app.util.SimpleTextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlightNumberView extends LinearLayout {

    private EditText flightCodeInput;

    private ValidationListener validationListener;

    public FlightNumberView(Context context) {
        super(context);
        initViews(context);
    }

    public FlightNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FlightNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_flight_number, this);

        flightCodeInput = (EditText) findViewById(R.id.et_flight_code);

        // Starts with the delete icon, matching the invalid state of an empty code.
        flightCodeInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable
                .ic_delete_card, 0);
        flightCodeInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                onFlightCodeChanged(s);
            }
        });

        KeyboardUtils.showKeyboard(getContext());
    }

    private void onFlightCodeChanged(Editable s) {
        String flightNumber = flightCodeInput.getText().toString();
        // Lowercase input is rewritten in upper case and the cursor moved to the end. setText
        // fires afterTextChanged again, and that second pass, now without lowercase letters, does
        // the validation, so validation never runs on text holding lowercase.
        if (flightNumber.matches(".*[a-z].*")) {
            flightCodeInput.setText(flightNumber.toUpperCase());
            flightCodeInput.setSelection(flightNumber.length());
        } else {
            // Checked against the lowercased text: two characters (letter-letter, letter-digit or
            // digit-letter), an optional letter, one to four digits and an optional letter. For
            // example "BA123" and "B1234X" pass, while "BA12345" fails on its fifth digit.
            Pattern p = Pattern.compile("^([a-z][a-z]|[a-z][0-9]|[0-9][a-z])[a-z]?[0-9]{1,4}[a-z]?");
            Matcher m = p.matcher(flightNumber.toLowerCase());
            boolean isValidFlightNumber = m.matches();
            flightCodeInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, isValidFlightNumber ? R
                    .drawable
                    .ic_tick : R.drawable.ic_delete_card, 0);
            if (validationListener != null) {
                validationListener.onValidityChanged(isValidFlightNumber);
            }
        }
    }

    /**
     * Returns whatever is in the field, whether or not it passed validation.
     */
    public String getValidatedFlightNumber() {
        return flightCodeInput.getText().toString();
    }

    // Setters --------------------------------------------------

    public void setActions(ValidationListener listener) {
        this.validationListener = listener;
    }

    //ValidationListener ---------------------------------------

    public interface ValidationListener {
        void onValidityChanged(boolean isValid);
    }
}
