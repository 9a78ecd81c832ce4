package com.fensavio.app.presentation.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.presentation.registration.RegistrationActivity;
import com.fensavio.app.presentation.registration.RegistrationNavigator;
import com.fensavio.app.util.KeyboardUtils;
import com.fensavio.app.util.SimpleTextWatcher;
import com.fensavio.app.util.TextViewUtils;
import com.fensavio.app.validation.FourDigitValidator;

/**
 * Collects the four-digit phone verification code during registration and submits it automatically
 * by local broadcast as soon as the text is valid. Results come back as local broadcasts that mark
 * the code as rejected or accepted, or reset the screen after a failed registration. The receiver
 * listens only while the fragment is resumed. Each time the page becomes visible the input is
 * reset and the host navigator is notified.
 */
public class VerificationCodeFragment extends BaseEventFragment implements View.OnClickListener {

    private TextView phoneNumberView;
    private TextInputLayout codeInputLayout;
    private RegistrationNavigator navigator;
    private EditText codeField;
    private LinearLayout creatingAccountView;
    private Button resendButton;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter receiverFilter;

    /**
     * Every edit, including the programmatic setText("") calls, runs submitCode, so a valid code
     * is sent with no button press.
     */
    TextWatcher codeWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            submitCode();
        }
    };

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            switch (intent.getAction()) {
                // A rejected code gets a delete icon and the error text from the "error::message"
                // extra, and the field stays editable.
                case "phone::not::verified":
                    String errorMessage = extras.getString("error::message");
                    codeField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_delete_card, 0);
                    codeInputLayout.setError(errorMessage);
                    break;
                case "phone::verified":
                    codeField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                    // An accepted code locks the input, shows the account-creation progress view
                    // and asks for the card step by broadcast.
                    KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
                    codeInputLayout.setError("");
                    codeInputLayout.setEnabled(false);
                    TextViewUtils.setReadOnly(codeField, true);
                    creatingAccountView.setVisibility(View.VISIBLE);
                    broadcastManager.sendBroadcast(new Intent("add::credit::card"));
                    break;
                case "registration::failure":
                    creatingAccountView.setVisibility(View.GONE);
                    // Clearing the text triggers codeWatcher, which also removes the icon and
                    // error before input is re-enabled.
                    codeField.setText("");
                    setInputEnabled(true);
                    break;
            }
        }
    };

    public static VerificationCodeFragment newInstance() {
        Bundle args = new Bundle();
        VerificationCodeFragment fragment = new VerificationCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On API 23 and up, onAttach(Context) sets the navigator. The SDK check in onAttach(Activity)
     * keeps it from being set there a second time.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setListener(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            setListener(activity);
        }
    }

    /**
     * The host must implement RegistrationNavigator. A failed cast is rethrown with the host's
     * description in the message.
     */
    protected void setListener(Context context) {
        try {
            navigator = (RegistrationNavigator) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentState");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The manager and filter are built here, after onCreateView, and must exist before
        // onResume registers the receiver.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());

        receiverFilter = new IntentFilter();
        receiverFilter.addAction("phone::verified");
        receiverFilter.addAction("phone::not::verified");
        receiverFilter.addAction("registration::success");
        receiverFilter.addAction("registration::failure");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verification_code, container, false);

        bindViews(view);
        setupResendButton();
        addCodeWatcher();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts sent while the fragment is paused are not received.
        broadcastManager.registerReceiver(resultReceiver, receiverFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        broadcastManager.unregisterReceiver(resultReceiver);
    }

    private void bindViews(View view) {
        phoneNumberView = view.findViewById(R.id.et_phone_number);
        codeInputLayout = view.findViewById(R.id.ti_verification_code);
        codeField = view.findViewById(R.id.et_verification_code);
        creatingAccountView = view.findViewById(R.id.creating_account_view);
        resendButton = view.findViewById(R.id.but_resend_verification_code);
    }

    private void setupResendButton() {
        resendButton.setOnClickListener(this);
    }

    private void addCodeWatcher() {
        codeField.addTextChangedListener(codeWatcher);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The navigator check skips the reset when the hint arrives before attach. On each showing
        // the field is emptied, unlocked and focused.
        if (isVisibleToUser && navigator != null) {
            navigator.onConfirm();
            phoneNumberView.setText(getPhoneNumber());

            codeInputLayout.setEnabled(true);
            TextViewUtils.setReadOnly(codeField, false);
            codeField.setText("");
            codeField.requestFocus();
            creatingAccountView.setVisibility(View.GONE);
        }
    }

    private boolean isCodeValid() {
        return new FourDigitValidator(codeField.getText().toString()).validate();
    }

    /**
     * A valid code hides the keyboard and is broadcast under "verify::phone". Invalid or partial
     * input clears any previous icon and error.
     */
    private void submitCode() {
        if (isCodeValid()) {
            String code = codeField.getText().toString();
            hideKeyboard();

            Intent intent = new Intent("verify::phone");
            intent.putExtra("verification::code", code);

            broadcastManager.sendBroadcast(intent);
        } else {
            codeField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            codeInputLayout.setError("");
        }
    }

    private void resendCode() {
        codeField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        codeField.setText("");
        codeInputLayout.setEnabled(true);
        // Clears the old icon and text before asking for a new code by broadcast.
        broadcastManager.sendBroadcast(new Intent("resend::code"));
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getView());
    }

    private void setInputEnabled(boolean enabled) {
        codeInputLayout.setEnabled(enabled);
        TextViewUtils.setReadOnly(codeField, !enabled);
    }

    private String getPhoneNumber() {
        // The host is cast to RegistrationActivity here, a narrower type than the
        // RegistrationNavigator required in setListener.
        return ((RegistrationActivity) getActivity()).getPhoneNumber();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(resendButton)) {
            resendCode();
        }
    }
}
