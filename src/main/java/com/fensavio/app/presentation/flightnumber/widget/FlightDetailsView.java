/*
 * Form for an airline and a flight number that drives the host's search button and airline list
 * through Listener. Typing in the airline field filters the list and drops any pick whose name no
 * longer matches. Tapping a list row calls setAirline, which records the pick and shows its IATA
 * code. The button is offered only while an airline is picked and both fields have text, and
 * getFlightNumber joins the picked airline's ICAO code to the typed number. Any edit after
 * setValidColor returns the text to its default color.
 */
package com.fensavio.app.presentation.flightnumber.widget;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.Airline;
import com.fensavio.app.util.SimpleTextWatcher;

public class FlightDetailsView extends RelativeLayout {

    private TextInputLayout airlineLayout;
    private EditText airlineEdit;
    private TextInputLayout flightNumberLayout;
    private EditText flightNumberEdit;
    private TextView prefixView;
    private Listener listener;
    /**
     * The airline picked from the list; null before any pick, and null again once the airline text
     * differs from its name.
     */
    private Airline selectedAirline;

    public FlightDetailsView(Context context) {
        super(context);
        initView(context);
    }

    public FlightDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FlightDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.view_flight_details, this);
        bindViews(view);
        addTextWatchers();
        setFocusListeners();

        // The hosting context must implement Listener or this cast throws ClassCastException;
        // FlightNumberActivity does.
        listener = (Listener) context;
    }

    private void bindViews(View view) {
        airlineLayout = (TextInputLayout) view.findViewById(R.id.enter_airline);
        airlineEdit = (EditText) view.findViewById(R.id.et_enter_airline);
        flightNumberLayout = (TextInputLayout) view.findViewById(R.id.enter_flight_num);
        flightNumberEdit = (EditText) view.findViewById(R.id.et_flight_number);
        prefixView = (TextView) view.findViewById(R.id.enter_prefix);

        airlineEdit.requestFocus();
    }

    private void addTextWatchers() {
        airlineEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

                // Green means the last lookup matched; the first edit after that resets all three
                // texts to the default color.
                if (airlineEdit.getCurrentTextColor() == ContextCompat.getColor(getContext(), R.color.green_action)) {
                    setDefaultColor();
                }

                // Text that no longer matches the picked airline drops that pick.
                if (selectedAirline != null && !s.toString().equals(selectedAirline.getName())) {
                    selectedAirline = null;
                    prefixView.setText("");
                }

                // The list is hidden only when the field is empty. Deleting one character from
                // "Bri" re-filters the list for "Br".
                if (s.length() == 0) {
                    listener.showNoWork();
                } else {
                    listener.onChangeCardClicked();
                    listener.filterAirlines(s.toString());
                    if (flightNumberEdit.length() != 0 && airlineEdit.length() != 0 && selectedAirline != null) {
                        listener.showNoResults();
                    }
                }

                // Errors are cleared on each airline edit, and the button is hidden at the end, so
                // any airline keystroke removes the button until the flight number field is edited
                // or focused again.
                if (airlineLayout.isErrorEnabled()) {
                    clearErrors();
                }
                listener.hideSearchButton();
            }
        });
        flightNumberEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

                if (flightNumberEdit.getCurrentTextColor() == ContextCompat.getColor(getContext(), R.color.green_action)) {
                    setDefaultColor();
                }

                // The button is offered only when an airline has been picked and both fields are
                // non-empty. Editing the airline text away from the picked name clears selectedAirline.
                if (selectedAirline != null && flightNumberEdit.length() != 0 && airlineEdit.length() != 0) {
                    listener.showNoResults();
                } else {
                    listener.hideSearchButton();
                }
            }
        });
    }

    private void setFocusListeners() {
        flightNumberEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus, an error that is showing is cleared first, and only when there is none
                // is the button shown, which needs both fields filled and an airline picked. A
                // focus that clears an error therefore does not show the button in the same call.
                if (hasFocus && flightNumberLayout.isErrorEnabled()) {
                    clearErrors();
                } else if (hasFocus && !TextUtils.isEmpty(airlineEdit.getText()) && !TextUtils.isEmpty(flightNumberEdit
                        .getText()) && selectedAirline != null) {
                    listener.showSearchButton();
                }
            }
        });
        airlineEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && airlineLayout.isErrorEnabled()) {
                    clearErrors();
                }
            }
        });
    }

    /**
     * setText fires the airline watcher first; that watcher still sees the old pick, shows the
     * list and starts a search for the name. selectedAirline is set only afterwards, and
     * showNoWork must run last to hide the list again. Moving focus to the flight number lets its
     * focus listener show the button if a number is already typed.
     */
    public void setAirline(Airline airline) {
        airlineEdit.setText(airline.getName());
        prefixView.setText(airline.getIata());
        selectedAirline = airline;

        flightNumberEdit.requestFocus();
        listener.showNoWork();
    }

    /**
     * selectedAirline must not be null. With an airline coded XYZ and "123" typed, this returns
     * "XYZ123"; the IATA code shown in prefixView is not used.
     */
    public String getFlightNumber() {
        return selectedAirline.getIcao() + flightNumberEdit.getText().toString();
    }

    public String getAirlineName() {
        return airlineEdit.getText().toString();
    }

    public void setValidColor() {
        airlineEdit.setTextColor(ContextCompat.getColor(getContext(), R.color.green_action));
        prefixView.setTextColor(ContextCompat.getColor(getContext(), R.color.green_action));
        flightNumberEdit.setTextColor(ContextCompat.getColor(getContext(), R.color.green_action));
    }

    private void setDefaultColor() {
        airlineEdit.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
        prefixView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
        flightNumberEdit.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
    }

    /**
     * Resets the colors and turns off the errors on both fields together, whichever field
     * triggered the call.
     */
    private void clearErrors() {
        setDefaultColor();
        airlineLayout.setErrorEnabled(false);
        flightNumberLayout.setErrorEnabled(false);
    }

    public interface Listener {

        void filterAirlines(String prefix);

        void showNoResults();

        void showNoWork();

        void onChangeCardClicked();

        void showSearchButton();

        void hideSearchButton();
    }
}
