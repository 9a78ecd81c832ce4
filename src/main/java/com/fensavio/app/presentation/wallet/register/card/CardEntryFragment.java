/*
 * Card entry screen for wallet registration: it collects the card number, expiry month, expiry
 * year and CVV, and checks each field as the user types. Text watchers format the number, mark
 * fields red or black and re-evaluate the submit button through the host's validateCard. Losing
 * focus sends a per-field validity event through RegistrationNavigator. Submission goes to the
 * host through RegisterCardScreen, and outcomes come back as local broadcasts, received only
 * between onResume and onPause, that drive the success animation, clearing of the fields or
 * logging. Card scanning passes through CameraPermissionHelper and card.io, using request code 231
 * for the scan result.
 */
package com.fensavio.app.presentation.wallet.register.card;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.analytics.MixPanelIntentFactory;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.TipAmount;
import com.fensavio.app.presentation.animation.AnimationEndListener;
import com.fensavio.app.presentation.fragment.BaseEventFragment;
import com.fensavio.app.presentation.registration.RegistrationNavigator;
import com.fensavio.app.presentation.view.CustomEditText;
import com.fensavio.app.presentation.view.LoadingButtonView;
import com.fensavio.app.presentation.wallet.register.RegisterCardScreen;
import com.fensavio.app.presentation.wallet.view.tips.TipAmountSelectorView;
import com.fensavio.app.service.MixPanelIntentService;
import com.fensavio.app.util.KeyboardUtils;
import com.fensavio.app.util.SimpleTextWatcher;
import com.stripe.android.model.Card;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;

import org.joda.time.DateTime;

import permissions.dispatcher.PermissionRequest;

/**
 * Acts as its own click, focus and tip listener, so onClick and onFocusChange tell the views apart
 * by identity against the bound fields.
 */
public class CardEntryFragment extends BaseEventFragment implements View.OnClickListener, View.OnFocusChangeListener,
        TipAmountSelectorView.TipAmountListener {

    private static final String TAG = CardEntryFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in readArguments; the two must stay
     * identical.
     */
    private static final String EXTRA_IS_SIGNUP = "is::signup";
    private static final String EXTRA_SHOW_TIPPING_WIDGET = "show::tipping::widget";

    private View focusThief;
    private ImageView cardTypeImage;
    private TextInputLayout cardNumberLayout;
    private CustomEditText cardNumberField;
    private TextInputLayout expiryMonthLayout;
    private CustomEditText expiryMonthField;
    private TextInputLayout expiryYearLayout;
    private CustomEditText expiryYearField;
    private TextInputLayout cvvLayout;
    private CustomEditText cvvField;
    private LoadingButtonView submitButton;
    private ImageView scanButton;
    private RelativeLayout confirmationLayout;
    private TextView sendingCodeView;
    private TipAmountSelectorView tipSelector;
    private Animation slideInAnimation;

    /**
     * Both callbacks are cast from the same host in attachCallbacks, so the host must implement
     * RegisterCardScreen and RegistrationNavigator at once.
     */
    private RegisterCardScreen registerCallback;
    private RegistrationNavigator registrationCallback;
    private boolean isSignup;
    private boolean showTippingWidget;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter intentFilter;
    /**
     * Static and tied to the main looper, so the runnables posted in onRegistrationSuccess run on
     * the UI thread about 3000 ms later.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CardEntryFragment newInstance(boolean isSignup, boolean showTippingWidget) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_SIGNUP, isSignup);
        args.putBoolean(EXTRA_SHOW_TIPPING_WIDGET, showTippingWidget);

        CardEntryFragment fragment = new CardEntryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps fields such as isSignup across configuration changes; onAttach
        // still runs again and rebinds the callbacks to the new activity.
        setRetainInstance(true);
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachCallbacks(context);
    }

    /**
     * On SDK 23 and above the callbacks are bound in onAttach(Context), so the version check
     * limits this path to older releases and the casts are not repeated.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            attachCallbacks(activity);
        }
    }

    /**
     * If the host lacks either interface, the ClassCastException is rethrown with the host's
     * toString for context.
     */
    protected void attachCallbacks(Context context) {
        try {
            registerCallback = (RegisterCardScreen) context;
            registrationCallback = (RegistrationNavigator) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentState");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the filter is built here; the receiver is registered in onResume and removed in
        // onPause, so broadcasts sent while paused are missed.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        intentFilter = new IntentFilter();
        intentFilter.addAction("set::card::type");
        intentFilter.addAction("card::successful");
        intentFilter.addAction("card::failure");
        intentFilter.addAction("card::error");
        intentFilter.addAction("card::scan::permission");

        readArguments();
    }

    /**
     * With no argument bundle, both flags keep their default false, which means the non-signup
     * flow with the tip widget hidden.
     */
    private void readArguments() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            isSignup = arguments.getBoolean(EXTRA_IS_SIGNUP);
            showTippingWidget = arguments.getBoolean(EXTRA_SHOW_TIPPING_WIDGET);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        broadcastManager.registerReceiver(cardReceiver, intentFilter);
        if (registrationCallback != null) {
            // The navigator is told on every resume, not only on the first display.
            registrationCallback.onConfirm();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && registrationCallback != null) {
            registrationCallback.onConfirm();
            expiryMonthLayout.setErrorEnabled(false);
            expiryYearLayout.setErrorEnabled(false);
            cvvLayout.setErrorEnabled(false);
            if (!TextUtils.isEmpty(getCvv())) {
                cvvField.setText("");
            }
            if (tipSelector != null) {
                if (showTippingWidget) {
                    // The tip preset is 15 each time the page becomes visible, replacing any
                    // earlier choice.
                    tipSelector.setTipPercentage(TipAmount.fromAmount(15));
                    tipSelector.setVisibility(View.VISIBLE);
                } else {
                    tipSelector.setVisibility(View.GONE);
                }
            }
            cardNumberField.requestFocus();
            KeyboardUtils.showKeyboard(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_register_card, container, false);
        bindViews(rootView);
        attachListeners();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        broadcastManager.unregisterReceiver(cardReceiver);
    }

    /**
     * The casts assume the layout declares these exact view types; any mismatch fails here at
     * inflation time.
     */
    private void bindViews(View view) {
        focusThief = view.findViewById(R.id.focus_thief);
        cardTypeImage = (ImageView) view.findViewById(R.id.card_type_image);
        cardNumberLayout = (TextInputLayout) view.findViewById(R.id.ti_card_number);
        cardNumberField = (CustomEditText) view.findViewById(R.id.et_card_number);
        expiryMonthLayout = (TextInputLayout) view.findViewById(R.id.ti_expiry_month);
        expiryMonthField = (CustomEditText) view.findViewById(R.id.et_expiry_month);
        expiryYearLayout = (TextInputLayout) view.findViewById(R.id.ti_expiry_year);
        expiryYearField = (CustomEditText) view.findViewById(R.id.et_expiry_year);
        cvvLayout = (TextInputLayout) view.findViewById(R.id.ti_cvv);
        cvvField = (CustomEditText) view.findViewById(R.id.et_card_cvv);
        submitButton = (LoadingButtonView) view.findViewById(R.id.btn_next_payment_details);
        scanButton = (ImageView) view.findViewById(R.id.iv_scan_card);
        confirmationLayout = (RelativeLayout) view.findViewById(R.id.payment_added_confirmation);
        sendingCodeView = (TextView) view.findViewById(R.id.sending_code);
        tipSelector = (TipAmountSelectorView) view.findViewById(R.id.tip_selector);

        // The animation is loaded once and reused by onRegistrationSuccess for each confirmation
        // slide-in.
        slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        slideInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * This must follow bindViews, because every field it touches is assigned there.
     */
    protected void attachListeners() {
        submitButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        cardNumberField.setCustomFocusChangeListener(this);
        expiryMonthField.setCustomFocusChangeListener(this);
        expiryYearField.setCustomFocusChangeListener(this);
        cvvField.setCustomFocusChangeListener(this);

        // For each edit, onTextChanged updates the detected brand first, then afterTextChanged
        // inserts or removes group spaces and moves focus.
        cardNumberField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                notifyCardType();
            }

            @Override
            public void afterTextChanged(Editable s) {
                formatCardNumber(s);
            }
        });

        expiryMonthField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                validateExpiryMonth(s);
            }
        });
        expiryYearField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                validateExpiryYear(s);
            }
        });
        cvvField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                validateCvv(s);
            }
        });
        // The confirmation panel becomes visible when the slide starts but accepts clicks only
        // once it has landed.
        slideInAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                confirmationLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                confirmationLayout.setClickable(true);
            }
        });

        cardNumberField.requestFocus();
        tipSelector.setListener(this);
    }

    private String getCardNumber() {
        return cardNumberField.getText().toString();
    }

    private String getExpiryMonth() {
        return expiryMonthField.getText().toString();
    }

    private String getExpiryYear() {
        return expiryYearField.getText().toString();
    }

    private String getCvv() {
        return cvvField.getText().toString();
    }

    /**
     * A Stripe Card is built only to read the brand from the number; the zero month and year are
     * placeholders. An empty field reports a null type to the host.
     */
    private void notifyCardType() {
        final String cardNumber = getCardNumber();
        if (registerCallback != null) {
            if (!TextUtils.isEmpty(cardNumber)) {
                Card card = new Card(cardNumber, 0 /* month */, 0 /* year */, null /* cvv */);
                registerCallback.selectCardType(card.getType());
            } else {
                registerCallback.selectCardType(null);
            }
        }
    }

    /**
     * When the year field holds the current year, the month must be at or after the current month;
     * for example, with the current month 6, entering 05 is marked invalid, while 07 is marked
     * valid and moves focus to the year. Any other year falls back to the generic two-digit check
     * between 1 and 12.
     */
    private void validateExpiryMonth(Editable editable) {
        DateTime dateTime = DateTime.now();

        final int month = dateTime.getMonthOfYear();
        final int year = dateTime.getYear();
        //Check for current month and year
        if (!TextUtils.isEmpty(getExpiryYear()) && year == Integer.parseInt(getExpiryYear())) {
            if (!TextUtils.isEmpty(getExpiryMonth())) {
                if (Integer.parseInt(getExpiryMonth()) < month) {
                    expiryMonthLayout.setError(getString(R.string.invalid_month));
                    setFieldValid(expiryMonthLayout, false);
                } else {
                    expiryMonthLayout.setError("");
                    setFieldValid(expiryMonthLayout, true);
                    expiryYearField.requestFocus();
                }
                updateSubmitState();
            } else {
                // An empty month changes nothing here, not even the submit state.
                return;
            }
        } else {
            // Example: "07" has length 2 and lies within 1..12, so focus moves to the year field;
            // a lone "1" is flagged until the second digit arrives.
            validateField(editable, 2, 12, 1, expiryYearField, expiryMonthLayout, getString(R.string.invalid_month));
        }
    }

    /**
     * Changing the year can make an already entered month valid or invalid, so the month is
     * checked again before the year itself. When the year is the current one and the month is
     * still empty, the method returns before the year is validated.
     */
    private void validateExpiryYear(Editable editable) {
        final DateTime dateTime = DateTime.now();
        final int month = dateTime.getMonthOfYear();
        final int year = dateTime.getYear();

        if (!TextUtils.isEmpty(getExpiryYear()) && year == Integer.parseInt(getExpiryYear())) {
            if (!TextUtils.isEmpty(getExpiryMonth())) {
                if (Integer.parseInt(getExpiryMonth()) < month) {
                    expiryMonthLayout.setError(getString(R.string.invalid_month));
                    setFieldValid(expiryMonthLayout, false);
                } else {
                    expiryMonthLayout.setError("");
                    setFieldValid(expiryMonthLayout, true);
                }
                updateSubmitState();
            } else {
                return;
            }
        } else {
            // For any other year, the month is cleared of errors and coloured valid, whatever it
            // contains.
            expiryMonthLayout.setError("");
            setFieldValid(expiryMonthLayout, true);
        }

        // The year must have four digits and fall between the current year and 2100; "2031", for
        // example, passes while that is in range, and focus moves on to the CVV.
        validateField(editable, 4, 2100, DateTime.now().getYear(), cvvField, expiryYearLayout, getString(R.string.invalid_year));
    }

    /**
     * The CVV length follows the brand of the number typed: American Express needs 4 digits (up to
     * 9999), all others 3 (up to 999). With no next field given, a valid CVV clears all focus and
     * hides the keyboard.
     */
    private void validateCvv(Editable editable) {
        String cardNumber = getCardNumber();
        if (!TextUtils.isEmpty(cardNumber)) {
            Card card = new Card(cardNumber, 0 /* month */, 0 /* year */, "" /* cvv */);
            validateField(editable,
                    card.getType().equals("American Express") ? 4 : 3,
                    card.getType().equals("American Express") ? 9999 : 999,
                    0 /* zero */,
                    null,
                    cvvLayout,
                    getString(R.string.invalid_cvv)
            );
        } else {
            validateField(editable, 3, 999, 0 /* zero */, null, cvvLayout, getString(R.string.invalid_cvv));
        }
    }

    /**
     * @param explicitNextField : If there is a subsequent field, pass it explicitly to change focus
     */
    private void validateField(
            Editable editable, int length, int setMaxValue, int minimumValue,
            @Nullable EditText explicitNextField, TextInputLayout layout, String errorMessage) {

        // Set submit state
        boolean valid = false;
        // The submit button reflects the host's validateCard over all four raw field texts, not
        // the result computed below.
        updateSubmitState();

        // Compare value against parameters
        String input = editable.toString();
        // Parsing is reached only after the length check passes, and the range is inclusive at
        // both ends.
        if (input.length() == length
                && Integer.parseInt(input) <= setMaxValue
                && Integer.parseInt(input) >= minimumValue) {

            if (explicitNextField != null) {
                explicitNextField.requestFocus();
            } else {
                clearAllFocus();
            }
            valid = true;
            layout.setError("");

        } else if (TextUtils.isEmpty(layout.getError())) {

            // A message is written only when none is showing, so an existing error text is left as
            // it is.
            layout.setError(errorMessage);
        }

        // The colour tracks this call's result: red while the input is incomplete or out of range,
        // black once it passes.
        setFieldValid(layout, valid);
    }

    /**
     * The keyboard is hidden first, then each of the four inputs gives up focus.
     */
    private void clearAllFocus() {
        KeyboardUtils.hideKeyboard(getView());
        cardNumberField.clearFocus();
        expiryMonthField.clearFocus();
        expiryYearField.clearFocus();
        cvvField.clearFocus();
    }

    /**
     * The button is enabled only when a host is attached and its validateCard accepts the current
     * texts; with no host it stays disabled.
     */
    private void updateSubmitState() {
        if (registerCallback != null && registerCallback.validateCard(getCardNumber(), getExpiryMonth(), getExpiryYear(),
                getCvv())) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * @param card        com.stripe.android.model.Card
     * @param cardSize    card length type e.g. amex = 18 | diners club = 17
     * @return input - If the card is valid
     */
    private boolean validateCardNumber(Card card, int cardSize) {
        boolean valid = false;

        // Get input
        String cardNumber = getCardNumber();
        //Checks to see if card number field is empty
        if (cardNumber.length() >= 1) {

            // Validate length
            if (cardNumber.length() < cardSize) {
                cardNumberLayout.setError("Invalid Card Number");
            } else {

                // Validate checksum
                valid = card.validateNumber();
                cardNumberLayout.setError(!valid ? "Invalid Card Number" : "");
            }
        }
        return valid;
    }

    /**
     * Keeps the number in groups of four. Editing the Editable here calls this watcher again, but
     * the nested call finds a length that is not a multiple of 5 and leaves the text alone.
     */
    private void formatCardNumber(Editable editable) {
        // After a backspace, such as "1234 5" becoming "1234 ", the trailing space is removed,
        // leaving "1234".
        if (editable.length() > 0 && (editable.length() % 5) == 0) {
            final char position = editable.charAt(editable.length() - 1);
            if (' ' == position) {
                editable.delete(editable.length() - 1, editable.length());
            }
        }

        // When a fifth character of a group is typed, a space goes in before it: "12345" becomes
        // "1234 5". Once four groups exist no further space is added, so "1234 5678 9012 3456"
        // followed by one more digit stays ungrouped.
        if (editable.length() > 0 && (editable.length() % 5) == 0) {
            final char value = editable.charAt(editable.length() - 1);
            if (Character.isDigit(value)) {
                if (TextUtils.split(editable.toString(), String.valueOf(' ')).length <= 3) {
                    editable.insert(editable.length() - 1, String.valueOf(' '));
                }
            }
        }

        //Determines card type and moves cursor to next field (expires) after input on number
        if (registerCallback != null && ((registerCallback.isSameCardType("American Express") && editable.length() == 18) || (registerCallback
                .isSameCardType("Diners Club") && editable.length() == 17) || editable.length() == 19)) {
            expiryMonthField.requestFocus();
        }

        updateSubmitState();
    }

    /**
     * A layout with no EditText is left unchanged.
     */
    private void setFieldValid(TextInputLayout layout, boolean valid) {
        final EditText field = layout.getEditText();
        if (field != null) {
            if (valid) {
                field.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            } else {
                field.setTextColor(ContextCompat.getColor(getContext(), R.color.red_one));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 231 matches launchCardScanner. The outcome depends on whether a scan extra is
        // present, not on resultCode: a result fills the form and logs "used", and anything else
        // logs "not".
        if (requestCode == 231) {
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                fillScannedCard((CreditCard) data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT));
                if (registrationCallback != null) {
                    registrationCallback.finishWithResult(MixPanelIntentFactory
                            .createCreditCardCameraIntent(getActivity(), "used"));
                }
            } else {
                if (registrationCallback != null) {
                    registrationCallback.finishWithResult(MixPanelIntentFactory
                            .createCreditCardCameraIntent(getActivity(), "not"));
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Setting the texts fires the field watchers, so the scanned values pass through the same
     * formatting and validation as typed ones. A month or year of zero or less stays blank.
     */
    private void fillScannedCard(CreditCard scanResult) {
        final String cardNumber = TextUtils.isEmpty(scanResult.cardNumber) ? "" : scanResult.cardNumber;
        final String expiryMonth = scanResult.expiryMonth > 0 ? Integer.toString(scanResult.expiryMonth) : "";
        final String expiryYear = scanResult.expiryYear > 0 ? Integer.toString(scanResult.expiryYear) : "";

        //default to current date
        DateTime dateTime = DateTime.now();
        String month = expiryMonth;
        String year = expiryYear;

        //fill with date from the card
        if (expiryMonth.length() == 1) {
            dateTime = dateTime.withMonthOfYear(scanResult.expiryMonth);
            month = dateTime.toString("MM");
        }

        // A year shorter than four digits is placed in the current century, so 27 becomes a
        // four-digit year ending in 27.
        if (expiryYear.length() > 0 && expiryYear.length() < 4) {
            dateTime = dateTime.withYearOfCentury(scanResult.expiryYear);
            year = dateTime.toString("yyyy");
        }

        String formattedCardNumber = groupDigits(cardNumber);
        cardNumberField.setText(formattedCardNumber);
        expiryMonthField.setText(month);
        expiryYearField.setText(year);

        //Set card type image
        Card card = new Card(formattedCardNumber, 0 /* month */, 0 /* year */, null /* cvv */);
        setCardTypeImage(card.getType());
    }

    /**
     * A space follows every four characters unless they end the string: 16 digits become "4242
     * 4242 4242 4242", and 15 become "1234 5678 9012 345".
     */
    private String groupDigits(String cardNumber) {
        return cardNumber.replaceAll("(.{4})(?!$)", "$1 ");
    }

    /**
     * Clicks do nothing while no host is attached. Submit sends the raw texts, including group
     * spaces, and leaves the button loading until a success or failure broadcast arrives.
     */
    @Override
    public void onClick(View v) {
        if (registerCallback != null) {

            if (v.equals(submitButton)) {
                updateSubmitState();
                clearAllFocus();
                submitButton.setLoading(true);
                registerCallback.submitCard(getCardNumber(), getExpiryMonth(), getExpiryYear(), getCvv());

            } else if (v.equals(scanButton)) {
                updateSubmitState();
                CameraPermissionHelper.requestCameraPermissionWithCheck(this);
            }
        }
    }

    /**
     * card.io is asked to require the expiry but not the CVV, so the CVV is always typed by hand;
     * code 231 is matched in onActivityResult.
     */
    void launchCardScanner() {
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        startActivityForResult(scanIntent, 231);
    }

    /**
     * The rationale and settings paths both open the same host dialog.
     */
    void showCameraRationale(PermissionRequest request) {
        showCameraPermissionDialog();
    }

    void showCameraSettings() {
        showCameraPermissionDialog();
    }

    void onCameraPermissionDenied() {
        if (registerCallback != null) {
            registerCallback.showMessage(R.string.camera_permission_message);
        }
    }

    private void showCameraPermissionDialog() {
        if (registerCallback != null) {
            registerCallback.showPermissionDialog(R.string.camera_permission, R.string.camera_permission_message);
        }
    }

    /**
     * Every result is forwarded, and the helper acts only on request code 0.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraPermissionHelper.onCameraPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Only focus loss counts. The card number is checked against its brand's grouped length and
     * colours the field; the other fields just clear their error when left empty. Every field
     * whose branch is reached, except an empty card number, sends a validity event through
     * finishWithResult.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // Do your Mixpanel step here
            //CARD NUMBER FIELD
            if (v.equals(cardNumberField)) {
                final String cardNumber = getCardNumber();
                if (cardNumber.length() < 1) {
                    cardNumberLayout.setError("");
                } else {
                    final Card card = new Card(cardNumber, 0 /* month */, 0 /* year */, null /* cvv */);
                    switch (card.getType()) {
                        case "American Express":
                            setFieldValid(cardNumberLayout, validateCardNumber(card, 18));
                            break;
                        case "Diners Club":
                            setFieldValid(cardNumberLayout, validateCardNumber(card, 17));
                            break;
                        default:
                            setFieldValid(cardNumberLayout, validateCardNumber(card, 19));
                            break;
                    }

                    if (registrationCallback != null) {
                        registrationCallback.finishWithResult(MixPanelIntentFactory
                                .createEventValidIntent(getActivity(), "Credit Card Number Field",
                                        MixPanelIntentService.booleanToValidity(isValidCardNumber(cardNumber))));
                    }
                }
            } else if (v.equals(expiryMonthField)) {
                //EXPIRY MONTH FIELD
                final String expMonth = expiryMonthField.getText().toString();
                if (TextUtils.isEmpty(expMonth)) {
                    expiryMonthLayout.setError("");
                }
                if (registrationCallback != null) {
                    registrationCallback.finishWithResult(MixPanelIntentFactory.createEventValidIntent(getActivity(),
                            "Credit Card Expiry Month Field", MixPanelIntentService
                                    .booleanToValidity(isValidExpiryMonth(expMonth))));
                }
            } else if (v.equals(expiryYearField)) {
                //EXPIRY YEAR FIELD
                final String expYear = expiryYearField.getText().toString();
                if (TextUtils.isEmpty(expYear)) {
                    expiryYearLayout.setError("");
                }
                if (registrationCallback != null) {
                    registrationCallback.finishWithResult(MixPanelIntentFactory.createEventValidIntent(getActivity(),
                            "Credit Card Expiry Year Field", MixPanelIntentService
                                    .booleanToValidity(isValidExpiryYear(expYear))));
                }
            } else if (v.equals(cvvField)) {
                //CVC FIELD
                final String cvc = cvvField.getText().toString();
                if (TextUtils.isEmpty(cvc)) {
                    cvvLayout.setError("");
                }
                if (registrationCallback != null) {
                    registrationCallback.finishWithResult(MixPanelIntentFactory.createEventValidIntent(getActivity(),
                            "Credit Card CVC Field", MixPanelIntentService
                                    .booleanToValidity(isValidCvc(cvc))));
                }
            }
        }
    }

    /**
     * An empty type shows the generic card icon; a brand not listed leaves the current icon
     * unchanged.
     */
    public void setCardTypeImage(String cardType) {
        if (TextUtils.isEmpty(cardType)) {
            cardTypeImage.setImageResource(R.drawable.ic_credit);
        } else {
            switch (cardType) {
                case "American Express":
                    cardTypeImage.setImageResource(R.drawable.ic_amex);
                    break;
                case "Diners Club":
                    cardTypeImage.setImageResource(R.drawable.ic_diners);
                    break;
                case "Discover":
                    cardTypeImage.setImageResource(R.drawable.ic_discover);
                    break;
                case "JCB":
                    cardTypeImage.setImageResource(R.drawable.ic_jcb);
                    break;
                case "MasterCard":
                    cardTypeImage.setImageResource(R.drawable.ic_mastercard);
                    break;
                case "Visa":
                    cardTypeImage.setImageResource(R.drawable.ic_visa);
                    break;
            }
        }
    }

    /**
     * Stops the button's loading state, keeps it disabled and slides the confirmation in. Outside
     * signup the card list and default card become the activity result; in signup the completion
     * text is shown instead. Either way the host's refreshActions runs about 3 seconds later.
     */
    public void onRegistrationSuccess(ArrayList<CardDetails> cardList, String defaultCard) {
        confirmationLayout.clearAnimation();
        submitButton.setLoading(false);
        submitButton.setEnabled(false);
        confirmationLayout.startAnimation(slideInAnimation);

        if (!isSignup) {
            final Intent returnIntent = new Intent();
            returnIntent.putExtra("card_list", cardList);
            returnIntent.putExtra("default_card", defaultCard);
            if (registerCallback != null) {
                registerCallback.setActivityResult(Activity.RESULT_OK, returnIntent);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        registerCallback.refreshActions();
                    }
                }, 3000);
            }
        } else {
            sendingCodeView.setText(getString(R.string.registration_complete));
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (registerCallback != null) {
                        registerCallback.refreshActions();
                    }
                }
            }, 3000);
        }
    }

    /**
     * A "stripe" failure empties all four fields, which reruns their watchers. Any failure
     * disables the button until the input validates again, then shows the message through the
     * host.
     */
    public void onPaymentFailed(String type, String errorMessage) {
        if (type.equals("stripe")) {
            cardNumberField.setText("");
            expiryMonthField.setText("");
            expiryYearField.setText("");
            cvvField.setText("");
        }
        submitButton.setLoading(false);
        submitButton.setEnabled(false);

        registerCallback.showGenericError(errorMessage);
    }

    /**
     * Handles the host's results on the main thread while the fragment is resumed. Every branch
     * except the permission request reads values from the intent's extras.
     */
    private BroadcastReceiver cardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle intentExtras = intent.getExtras();
            switch (intent.getAction()) {
                case "set::card::type":
                    String cardType = intentExtras.getString("card::type");
                    setCardTypeImage(cardType);
                    break;
                case "card::successful":
                    if (isSignup) {
                        // The signup flow passes no card list or default card, since
                        // onRegistrationSuccess uses them only outside signup.
                        onRegistrationSuccess(null, null);
                    } else {
                        ArrayList<CardDetails> cardArray = intentExtras.getParcelableArrayList("cards::list");
                        String defaultCard = intentExtras.getString("default::card");
                        onRegistrationSuccess(cardArray, defaultCard);
                    }
                    break;
                case "card::failure":
                    String type = intentExtras.getString("error::code");
                    String errorMessage = intentExtras.getString("error::msg");

                    onPaymentFailed(type, errorMessage);
                    break;
                case "card::error":
                    String error = intentExtras.getString("error::msg");
                    // An error only stops the spinner; the fields and the button's enabled state
                    // are left as they are.
                    logError(error);
                    submitButton.setLoading(false);
                    break;
                case "card::scan::permission":
                    // Asked through this fragment, so the result reaches onRequestPermissionsResult
                    // here and CameraPermissionHelper.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
                    break;
            }
        }
    };

    public void logError(String error) {
        Log.e(TAG, error);
    }

    /**
     * Stripe's number check is used only for the analytics events sent on focus loss.
     */
    private boolean isValidCardNumber(String cardNumber) {
        Card card = new Card(cardNumber, 0 /* month */, 0 /* year */, null /* cvv */);
        return card.validateNumber();
    }

    /**
     * Two digits between 1 and 12 are required, so "07" passes and "7" fails on length.
     */
    private boolean isValidExpiryMonth(String expMonth) {
        return !TextUtils.isEmpty(expMonth)
                && expMonth.length() == 2
                && Integer.parseInt(expMonth) <= 12
                && Integer.parseInt(expMonth) > 0;
    }

    /**
     * The year must be four digits between the current year and 2100 inclusive; an empty string is
     * invalid.
     */
    private boolean isValidExpiryYear(String expYear) {
        boolean valid = false;
        if (!TextUtils.isEmpty(expYear)) {
            int expiryYearInt = Integer.parseInt(expYear);
            if (expYear.length() == 4 && expiryYearInt >= DateTime.now().getYear() && expiryYearInt <= 2100) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * The CVC is checked by Stripe with no card number attached.
     */
    private boolean isValidCvc(String cvc) {
        Card card = new Card(null /* card number */, 0 /* month */, 0 /* year */, cvc);
        return card.validateCVC();
    }

    /**
     * The selected percentage is passed to the host through onCodeChanged; without a host it is
     * dropped.
     */
    @Override
    public void onTipPercentageSelected(int tipPercentage) {
        if (registerCallback != null) {
            registerCallback.onCodeChanged(tipPercentage);
        }
    }
}
