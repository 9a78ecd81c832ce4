/*
 * Android layout that holds a day wheel, hour and minute wheels, an AM/PM switcher and quick
 * one-hour and two-hour buttons, and it forwards every wheel change and button press to the
 * presenter. Construction creates the presenter first, then inflates the layout and sets up the
 * wheels. Setting up the day wheel makes the presenter call back setDateValues, setHourValues and
 * setMinuteValues, so the views must already be found by then. The presenter replies through the
 * contract methods, either to move wheels or to deliver a final date, which reaches the host
 * through DateTimePickerActions. setLocalTime and showQuickPrebook switch between local-time mode
 * and quick-button mode.
 */
package com.fensavio.app.presentation.booking.view.date;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fensavio.app.R;
import com.fensavio.app.presentation.view.CustomNumberPicker;
import com.fensavio.app.util.DensityUtils;

import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class DateTimePickerView extends LinearLayout implements View.OnClickListener, NumberPicker.OnValueChangeListener, DateTimePickerContract.PickerContractView {

    private static final String TAG = DateTimePickerView.class.getSimpleName();

    /**
     * Host callbacks: onDateChosen receives the final date from Set or from a quick button, and
     * onCancel receives the cancel press.
     */
    public interface DateTimePickerActions {

        void onDateChosen(Date date);

        void onCancel();
    }

    private TextView oneHourView;
    private TextView twoHoursView;
    private TextView localTimeView;
    private TextView cancelView;
    private TextView setView;

    private CustomNumberPicker datePicker;
    private CustomNumberPicker hourPicker;
    private CustomNumberPicker minutePicker;

    private ViewSwitcher amPmSwitcher;

    private DateTimePickerActions actions;

    /**
     * Uptime in milliseconds of the last accepted click, used to ignore clicks that come within
     * one second.
     */
    private long lastClickTime;

    private DateTimePickerPresenter presenter;

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lastClickTime = 0;
        // The presenter must exist before setupViews, because setting up the day wheel calls
        // populateDays on it.
        initPresenter();
        if (presenter != null) {
            setupViews();
        }
    }

    /**
     * Creates the presenter with the locale's hour and minute labels and attaches this view to it.
     */
    private void initPresenter() {
        // Reads the device's 12/24-hour setting once; the label arrays and the presenter mode stay
        // fixed for the life of this view.
        Boolean is24Hour = DateFormat.is24HourFormat(getContext());
        String[] hourLabels = getResources().getStringArray(is24Hour ?
                R.array.hour_items_twenty_four_hour : R.array.hour_items_twelve_hour);
        String[] minuteLabels = getResources().getStringArray(R.array.minute_items);

        presenter = new DateTimePickerPresenter(is24Hour, hourLabels, minuteLabels);
        presenter.attachView(this);
    }

    private void setupViews() {
        // Inflates into this layout, so the returned view is this LinearLayout and the lookups
        // below search its children.
        View view = (View) LayoutInflater.from(getContext())
                .inflate(R.layout.view_date_time_picker, this);

        oneHourView = (TextView) view.findViewById(R.id.tv_one_hour);
        twoHoursView = (TextView) view.findViewById(R.id.tv_two_hours);
        localTimeView = (TextView) view.findViewById(R.id.tv_time_local);
        datePicker = (CustomNumberPicker) view.findViewById(R.id.date_picker);
        hourPicker = (CustomNumberPicker) view.findViewById(R.id.hour_picker);
        minutePicker = (CustomNumberPicker) view.findViewById(R.id.minute_picker);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        setView = (TextView) view.findViewById(R.id.tv_set);
        amPmSwitcher = (ViewSwitcher) view.findViewById(R.id.switcher_am_pm);

        oneHourView.setOnClickListener(this);
        twoHoursView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        setView.setOnClickListener(this);

        // Day wheel setup triggers populateDays, which fills all three wheels; the hour and minute
        // setups only add listeners and styling.
        setupDatePicker();
        setupHourPicker();
        setupMinutePicker();
    }

    /**
     * Detaches this view and drops the presenter; the presenter is null afterwards, so methods
     * that call it must not be used after release.
     */
    public void release() {
        if (presenter != null && presenter.getView() != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    /**
     * Relies on populateDays having run, which the constructor does; a null date selects the
     * earliest bookable time.
     */
    public synchronized void setInitialDate(Date date) {
        presenter.setDate(date);
    }

    @Override
    public void setSelectedTime(Boolean is24Hour, int dayIndex, int hourIndex, int minuteIndex) {
        datePicker.setValue(dayIndex);
        hourPicker.setValue(hourIndex);
        // Hour index 12 to 23 shows PM and 0 to 11 shows AM.
        amPmSwitcher.setDisplayedChild(hourIndex > 11 ? 1 : 0);
        minutePicker.setValue(minuteIndex);

        if (is24Hour) {
            // Hide the AM / PM layout if we are in a 24 hour locale.
            amPmSwitcher.setVisibility(GONE);
        }
    }

    /* Pickers */

    private void setupDatePicker() {
        datePicker.setOnValueChangedListener(this);
        datePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        datePicker.setDividerColor(R.color.transluscent_red);
        datePicker.setDividerHeight(DensityUtils.dpToPx(1.0F));
        // The day wheel stops at both ends instead of wrapping from the last day back to today.
        datePicker.setWrapSelectorWheel(false);
        String today = getResources().getString(R.string.today);
        String dateFormat = getContext().getString(R.string.date_format);

        presenter.populateDays(today, dateFormat);
    }

    @Override
    public void setDateValues(int maxValue, String[] displayedValues) {
        datePicker.setMinValue(0);
        // maxValue is the last day index, so the wheel spans every day row; setDisplayedValues
        // needs at least maxValue + 1 labels.
        datePicker.setMaxValue(maxValue);
        datePicker.setDisplayedValues(displayedValues);
    }

    private void setupHourPicker() {
        hourPicker.setOnValueChangedListener(this);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker.setDividerColor(R.color.transluscent_red);
        hourPicker.setDividerHeight(DensityUtils.dpToPx(1.0F));
    }

    @Override
    public void setHourValues(String[] displayedValues) {
        hourPicker.setMinValue(0);
        // Always 24 rows whatever the 12/24-hour mode; the switcher tracks AM/PM.
        hourPicker.setMaxValue(23);
        hourPicker.setDisplayedValues(displayedValues);
    }

    private void setupMinutePicker() {
        minutePicker.setOnValueChangedListener(this);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setDividerColor(R.color.transluscent_red);
        minutePicker.setDividerHeight(DensityUtils.dpToPx(1.0F));
    }

    @Override
    public void setMinuteValues(String[] displayedValues) {
        minutePicker.setMinValue(0);
        // Twelve rows, one for each five-minute step.
        minutePicker.setMaxValue(11);
        minutePicker.setDisplayedValues(displayedValues);
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldValue, int value) {
        // Passes all three current indexes so the presenter can check the full selection, not only
        // the wheel that moved.
        presenter.onPickerValueChanged(numberPicker.getId(),
                                       oldValue,
                                       value,
                                       datePicker.getValue(),
                                       hourPicker.getValue(),
                                       minutePicker.getValue());
    }

    /* Actions */

    @Override
    public void onClick(View view) {
        // A click within 1000 ms of the last accepted one is dropped, e.g. clicks at 5000 and 5600
        // ms keep only the first; the time is recorded even when no actions are set.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (actions == null) {
            return;
        }
        if (view.equals(oneHourView)) {
            selectHours(1);
        } else if (view.equals(twoHoursView)) {
            selectHours(2);
        } else if (view.equals(setView)) {
            onSetClicked();
        } else if (view.equals(cancelView)) {
            actions.onCancel();
        }
    }

    public void setActions(DateTimePickerActions actions) {
        this.actions = actions;
    }

    @Override
    public void updatePickers(int currentHour, int hourDifference, int currentMinute, int minuteDifference) {
        // Compares against the earliest bookable time: e.g. current hour 11 and selected hour 9
        // give -2, so both wheels jump; the same hour with an earlier minute moves only the
        // minute; a later hour leaves both wheels alone.
        if (hourDifference < 0) {
            // The selected hour is before the earliest allowed hour
            hourPicker.setValue(currentHour);
            minutePicker.setValue(currentMinute);
        } else if (hourDifference == 0) {
            // within the same hour
            if (minuteDifference < 0) {
                // the minutes roll over
                minutePicker.setValue(currentMinute);
            }
        }
        // AM/PM is set from the earliest bookable hour, not from the hour wheel value.
        presenter.updateAmPm(currentHour);
    }

    private void selectHours(int amHours) {
        presenter.selectHoursFromNow(amHours);
    }

    private void onSetClicked() {
        int dayIndex = datePicker.getValue();
        int hourValue = hourPicker.getValue();
        int minuteValue = minutePicker.getValue();
        // The index of the switcher child serves as the half-day flag the presenter expects.
        int amPm = amPmSwitcher.getDisplayedChild();

        // AM is selected if 0, PM if 1
        presenter.onTimeSelected(dayIndex, hourValue, minuteValue, amPm);
    }

    @Override
    public void showDateTime(DateTime dateTime) {
        if (actions != null) {
            Log.d(TAG, dateTime.toString());
            // Converts the Joda value to java.util.Date for the host; nothing happens while no
            // actions are set.
            actions.onDateChosen(dateTime.toDate());
        }
    }

    @Override
    public void setAmPm(int index) {
        amPmSwitcher.setDisplayedChild(index);
    }

    /* Local time */

    public void setLocalTime(String localTime, TimeZone timeZone) {
        setMessageForLocal(localTime);
        setQuickPrebookHoursVisibility(false);

        // Later now reads in the presenter use this zone, so the today check and the earliest
        // bookable time follow it.
        presenter.setTimeZone(timeZone);
    }

    private void setMessageForLocal(String local) {
        String message = getResources().getString(R.string.flight_prebook_local)
                                 + "\n" // line break between string resource.
                                 + local;

        localTimeView.setText(message);
    }

    private void setQuickPrebookHoursVisibility(boolean visible) {
        oneHourView.setVisibility(visible ? VISIBLE : GONE);
        twoHoursView.setVisibility(visible ? VISIBLE : GONE);
        // The local-time label is visible exactly when the quick buttons are hidden.
        localTimeView.setVisibility(!visible ? VISIBLE : GONE);
    }

    public void showQuickPrebook() {
        setQuickPrebookHoursVisibility(true);
        // Returns the presenter to the device zone, which quick booking uses.
        presenter.resetTimeZone();
    }
}
