/*
 * Collects a new user's name, email, mobile number and password for registration, validates them
 * as the user types, and reports each field to analytics when it loses focus. Text watchers
 * re-check the whole form on every edit to enable or disable Next. Email edits also send a
 * verification request by local broadcast. The answer arrives in a receiver that is registered
 * only between onResume and onPause, and it updates emailInvalid. The host activity must implement
 * RegistrationNavigator, which receives every analytics intent. Pressing Next builds a parameter
 * map, enforces a mandatory checkbox where configured, and broadcasts the map to move on to phone
 * verification.
 */
package com.fensavio.app.presentation.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.analytics.MixPanelIntentFactory;
import com.fensavio.app.model.config.Checkbox;
import com.fensavio.app.model.config.RegistrationType;
import com.fensavio.app.presentation.adapter.CountryCodeAdapter.CountryCodeUtils;
import com.fensavio.app.presentation.legal.LegalInfoActivity;
import com.fensavio.app.presentation.registration.RegistrationNavigator;
import com.fensavio.app.presentation.view.CountrySpinner;
import com.fensavio.app.presentation.view.CustomEditText;
import com.fensavio.app.service.MixPanelIntentService;
import com.fensavio.app.util.DialogManager;
import com.fensavio.app.util.KeyboardUtils;
import com.fensavio.app.util.SimpleTextWatcher;
import com.fensavio.app.validation.EmailValidator;
import com.fensavio.app.validation.MinLengthValidator;
import com.fensavio.app.validation.NotEmptyValidator;
import com.fensavio.app.validation.PhoneValidator;
import com.fensavio.app.validation.Validator;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click, focus and checked-change listener, and each callback picks its work by
 * view id.
 */
public class UserDetailsFragment extends BaseEventFragment
        implements View.OnClickListener, View.OnFocusChangeListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = UserDetailsFragment.class.getSimpleName();

    /**
     * Plain view that takes focus on submit, so the field being edited loses focus.
     */
    private View focusThief;
    private CustomEditText firstNameField;
    private CustomEditText lastNameField;
    private CustomEditText emailField;
    private TextInputLayout emailLayout;
    private CountrySpinner countrySpinner;
    private CustomEditText mobileField;
    private CustomEditText passwordField;
    private TextView togglePasswordView;
    private TextView termsView;
    private TextView privacyView;
    private Button nextButton;
    private CheckBox signUpCheckBox;
    private DialogManager dialogHelper;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter verificationFilter;
    /**
     * Set only by the receiver when verification returns the rejecting error number, and cleared
     * only by a verified answer. While it is true, isFormValid fails even for a well-formed
     * address.
     */
    private boolean emailInvalid;

    private RegistrationType registrationType;
    /**
     * First checkbox of the registration type, or null. In submitDetails it decides whether the
     * tick is mandatory.
     */
    private Checkbox selectedOption;

    /**
     * Host activity, set in attachCallback. Every analytics event goes through it and is skipped
     * while it is null.
     */
    private RegistrationNavigator callback;

    private String userLocale;

    /**
     * False means the password is masked. Only togglePasswordVisibility flips it.
     */
    private boolean passwordVisible = false;


    /**
     * Stores the locale and registration type under the same keys that onError reads back in
     * onCreate. A null registrationType leaves the checkbox with its layout text.
     */
    public static UserDetailsFragment newInstance(String userLocale, RegistrationType registrationType) {
        Bundle args = new Bundle();
        args.putString("user::locale", userLocale);
        args.putSerializable("registration::type", registrationType);

        UserDetailsFragment fragment = new UserDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared by all five text fields, so any edit recomputes validity for the whole form and
     * enables or disables Next.
     */
    private TextWatcher formWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            nextButton.setEnabled(isFormValid());
        }
    };

    /**
     * Runs on every change of the email text. The invalid-address error is set only when no error
     * is showing, so it is not replaced while the address stays invalid. A well-formed address
     * clears the error text and broadcasts a verify::email request, one per keystroke, and the
     * answer comes back as an email::verified or email::not::verified broadcast.
     */
    private TextWatcher emailWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String emailAddress = emailField.getText().toString();
            Validator emailValidator = new EmailValidator(emailAddress);

            if (TextUtils.isEmpty(emailLayout.getError())
                    && !emailValidator.validate()) {
                showEmailError(getContext().getString(R.string.invalid_email),
                               R.drawable.ic_delete_card,
                               true);
            }

            if (emailValidator.validate()) {
                // Empties the error text but leaves the error area enabled; the receiver turns it
                // off on a verified answer.
                emailLayout.setError("");
                Intent intent = new Intent("verify::email");
                intent.putExtra("email::address", emailAddress);
                broadcastManager.sendBroadcast(intent);
            }
        }
    };

    /**
     * Handles verification answers. A verified answer shows a tick, hides the error area, clears
     * emailInvalid and re-checks the form, so Next can be enabled again after an earlier
     * rejection.
     */
    private BroadcastReceiver verificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            switch (intent.getAction()) {
                case "email::verified":
                    emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                    emailLayout.setErrorEnabled(false);
                    emailInvalid = false;
                    nextButton.setEnabled(isFormValid());
                    break;
                case "email::not::verified":
                    // Both extras must be non-empty, otherwise the answer is ignored.
                    String code = data.getString("error::number");
                    String message = data.getString("error::message");

                    if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(message)) {
                        Log.e(TAG, code + " -> " + message);
                        // Only error number 47 marks the address invalid and disables Next. Any
                        // other number is logged and leaves the form as it was.
                        if (code.equals("47")) {
                            showEmailError(message,
                                           R.drawable.ic_delete_card,
                                           true);
                            nextButton.setEnabled(false);
                            emailInvalid = true;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Entry point on API 23 and later; it connects the navigator callback.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachCallback(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On M and later the Context overload has already set the callback, and the support
        // Fragment's onAttach(Context) also calls this overload. The version check keeps older
        // devices attached without attaching twice on newer ones.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachCallback(activity);
        }
    }

    /**
     * Casts the host to RegistrationNavigator. A host that does not implement it fails at attach
     * time with a ClassCastException that names the host.
     */
    protected void attachCallback(Context activity) {
        try {
            callback = (RegistrationNavigator) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentState");
        }
    }


    /**
     * Creates the broadcast manager and a filter for the two verification actions. onResume needs
     * both of them, and onActivityCreated always runs before it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialogHelper = DialogManager.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        verificationFilter = new IntentFilter();
        verificationFilter.addAction("email::verified");
        verificationFilter.addAction("email::not::verified");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments before any view exists, so setupCheckboxes in onCreateView can see
        // registrationType.
        onError();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_user_details, container, false);

        // Views must be bound first, because every following step uses the fields that bindViews
        // sets.
        bindViews(rootView);
        setClickListeners();
        setFocusListeners();
        setCheckListener();
        addTextWatchers();
        setupCheckboxes();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver listens only while the fragment is resumed, so verification answers sent
        // while it is paused are not received.
        broadcastManager.registerReceiver(verificationReceiver, verificationFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        broadcastManager.unregisterReceiver(verificationReceiver);
    }

    // Reads the locale and registration type passed in newInstance.
    private void onError() {
        Bundle args = getArguments();
        if (args != null) {
            userLocale = args.getString("user::locale");
            registrationType = (RegistrationType) args.getSerializable("registration::type");
        }
    }

    /**
     * Besides binding the views, this puts focus on the first name field and opens the keyboard so
     * typing can start at once.
     */
    private void bindViews(View rootView) {
        focusThief = rootView.findViewById(R.id.focus_thief);
        firstNameField = (CustomEditText) rootView.findViewById(R.id.et_first_name);
        lastNameField = (CustomEditText) rootView.findViewById(R.id.et_last_name);
        emailLayout = (TextInputLayout) rootView.findViewById(R.id.ti_email_address);
        emailField = (CustomEditText) rootView.findViewById(R.id.et_email_address);
        countrySpinner = (CountrySpinner) rootView.findViewById(R.id.spinner_country);
        mobileField = (CustomEditText) rootView.findViewById(R.id.et_mobile_number);
        passwordField = (CustomEditText) rootView.findViewById(R.id.et_password);
        termsView = (TextView) rootView.findViewById(R.id.tv_terms_and_conditions);
        privacyView = (TextView) rootView.findViewById(R.id.tv_privacy_policy);
        togglePasswordView = (TextView) rootView.findViewById(R.id.tv_toggle_password);
        signUpCheckBox = (CheckBox) rootView.findViewById(R.id.cb_sign_up);
        nextButton = (Button) rootView.findViewById(R.id.btn_next_user_details);

        firstNameField.requestFocus();
        KeyboardUtils.showKeyboard(getContext());
    }

    private void setClickListeners() {
        nextButton.setOnClickListener(this);
        togglePasswordView.setOnClickListener(this);
        termsView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
    }

    /**
     * Registers this fragment on all five fields, so onFocusChange can report each one when the
     * user leaves it.
     */
    private void setFocusListeners() {
        firstNameField.setCustomFocusChangeListener(this);
        lastNameField.setCustomFocusChangeListener(this);
        emailField.setCustomFocusChangeListener(this);
        mobileField.setCustomFocusChangeListener(this);
        passwordField.setCustomFocusChangeListener(this);
    }

    private void setCheckListener() {
        signUpCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Masks the password field first, then applies the configured checkbox text and tag.
     */
    private void setupCheckboxes() {
        PasswordTransformationMethod passwordTransformation = new PasswordTransformationMethod();
        passwordField.setTransformationMethod(passwordTransformation);
        passwordField.setTypeface(Typeface.DEFAULT);

        // Only the first configured checkbox is used. With no registrationType or an empty list,
        // selectedOption stays null and the checkbox keeps its layout text and gets no tag; it is
        // then treated as optional.
        if (this.registrationType != null) {
            List<Checkbox> checkboxes = registrationType.getCheckboxes();
            if (checkboxes != null && !checkboxes.isEmpty()) {
                selectedOption = checkboxes.get(0);
                signUpCheckBox.setText(selectedOption.getCopy());
                signUpCheckBox.setTag(selectedOption.getName());
            }

            Log.e(TAG, "CHECKBOXES: " + checkboxes);

        }
    }

    private void addTextWatchers() {
        firstNameField.addTextChangedListener(formWatcher);
        lastNameField.addTextChangedListener(formWatcher);
        passwordField.addTextChangedListener(formWatcher);
        emailField.addTextChangedListener(formWatcher);
        mobileField.addTextChangedListener(formWatcher);

        // The email field gets both watchers: formWatcher to enable Next, and emailWatcher for the
        // error display and the verification request.
        emailField.addTextChangedListener(emailWatcher);
    }

    /**
     * Builds fresh validators from the current text on each call. The mobile check runs on the
     * number as typed, without the dial code. For example, if every field is valid but
     * emailInvalid is true after a rejection, the chain stops at !emailInvalid and Next stays
     * disabled.
     */
    private boolean isFormValid() {
        Validator firstNameValidator = new NotEmptyValidator(firstNameField.getText().toString());
        Validator lastNameValidator = new NotEmptyValidator(lastNameField.getText().toString());
        Validator emailValidator = new EmailValidator(emailField.getText().toString());
        Validator passwordValidator = new MinLengthValidator(passwordField.getText().toString());
        Validator mobileValidator = new PhoneValidator(mobileField.getText().toString());

        return firstNameValidator.validate()
                && lastNameValidator.validate()
                && emailValidator.validate()
                && !emailInvalid
                && passwordValidator.validate()
                && mobileValidator.validate();
    }

    /**
     * Puts drawableId at the end of the field. wholeUi decides whether the layout shows
     * errorMessage or turns its error area off.
     */
    private void showEmailError(String errorMessage, int drawableId, boolean wholeUi) {
        emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
        if (wholeUi) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(errorMessage);
        } else {
            emailLayout.setErrorEnabled(false);
        }
    }

    /**
     * When the page becomes visible and a navigator is attached, this calls onConfirm. It also
     * moves focus to the first name field if the views already exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (callback != null) {
            if (isVisibleToUser && firstNameField != null) {
                firstNameField.requestFocus();
                callback.onConfirm();
            }

            if (isVisibleToUser) {
                callback.onConfirm();
            }
        }
    }

    /**
     * Chooses an action by view id among the four views registered in setClickListeners; any other
     * view is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_next_user_details:
            submitDetails();
            break;
        case R.id.tv_toggle_password:
            togglePasswordVisibility();
            break;
        case R.id.tv_terms_and_conditions:
            openTermsAndConditions();
            break;
        case R.id.tv_privacy_policy:
            openPrivacyPolicy();
            break;
        default:
            break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only focus loss is reported. Each case validates the field's current text and sends a
        // field-entered analytics event with that validity.
        if (!hasFocus) {
            switch (view.getId()) {
                case R.id.et_first_name:
                    String firstName = firstNameField.getText().toString();
                    Validator firstNameValidator = new NotEmptyValidator(firstName);
                    if (callback != null) {
                        callback.finishWithResult(MixPanelIntentFactory
                                                          .createFieldEnteredIntent(getActivity(),
                                                                                    "First Name Field",
                                                                                    firstName, MixPanelIntentService.booleanToValidity(
                                                                  firstNameValidator.validate())));
                    }
                    break;
                case R.id.et_last_name:
                    String lastName = lastNameField.getText().toString();
                    Validator lastNameValidator = new NotEmptyValidator(lastName);
                    if (callback != null) {
                        callback.finishWithResult(MixPanelIntentFactory
                                                          .createFieldEnteredIntent(getActivity(),
                                                                                    "Last Name Field",
                                                                                    lastName, MixPanelIntentService.booleanToValidity(
                                                                  lastNameValidator.validate())));
                    }
                    break;
                // Repeats the emailWatcher logic on focus loss, so leaving the field with a bad
                // address shows the error and a good one sends a verification request. The address
                // is then reported.
                case R.id.et_email_address:
                    String emailAddress = emailField.getText().toString();
                    Validator emailValidator = new EmailValidator(emailAddress);

                    if (TextUtils.isEmpty(emailLayout.getError())
                            && !emailValidator.validate()) {
                        showEmailError(getContext().getString(R.string.invalid_email),
                                R.drawable.ic_delete_card,
                                true);
                    }

                    if (emailValidator.validate()) {
                        emailLayout.setError("");
                        Intent intent = new Intent("verify::email");
                        intent.putExtra("email::address", emailAddress);
                        broadcastManager.sendBroadcast(intent);
                    }
                    if (callback != null) {
                        callback.finishWithResult(MixPanelIntentFactory
                                                          .createFieldEnteredIntent(getActivity(),
                                                                                    "Email Field",
                                                                                    emailAddress, MixPanelIntentService.booleanToValidity(
                                                                  emailValidator.validate())));
                    }
                    break;
                case R.id.et_password:
                    String password = passwordField.getText().toString();
                    Validator passwordValidator = new MinLengthValidator(password);
                    // The analytics value is null here, so only the password's validity leaves
                    // this method.
                    if (callback != null) {
                        // The password itself is not sent to analytics, only its validity.
                        callback.finishWithResult(MixPanelIntentFactory
                                                          .createFieldEnteredIntent(getActivity(),
                                                                                    "Create Password Finished Field",
                                                                                    null, MixPanelIntentService.booleanToValidity(
                                                                  passwordValidator
                                                                          .validate())));
                    }
                    break;
                // Needs at least two characters before validating; shorter input is reported as a
                // null number marked invalid. Otherwise a leading zero is dropped and the
                // spinner's dial code is prefixed. With dial code 44 and input 07700, the
                // validated number is 447700.
                case R.id.et_mobile_number:
                    String mobileNumber = mobileField.getText().toString();
                    String countryCode = null;
                    boolean mobileValid = false;
                    if (mobileNumber.length() > 1) {
                        String countryDialCode = CountryCodeUtils.getDialCode(countrySpinner.getSelectedItem().toString());
                        if (mobileNumber.startsWith("0")) {
                            countryCode = countryDialCode + mobileNumber.substring(1);
                        } else {
                            countryCode = countryDialCode + mobileNumber;
                        }
                        mobileValid = new PhoneValidator(countryCode).validate();
                    }
                    if (callback != null) {
                        callback.finishWithResult(MixPanelIntentFactory
                                                          .createFieldEnteredIntent(getActivity(),
                                                                                    "Mobile Phone Number Field",
                                                                                    countryCode, MixPanelIntentService.booleanToValidity(
                                                                  mobileValid)));
                    }
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (callback != null) {
            // String.valueOf turns a missing tag into the text null, which is what gets reported
            // when no checkbox was configured.
            String checkTag = String.valueOf(compoundButton.getTag());
            callback.finishWithResult(MixPanelIntentFactory
                    .createTickBoxIntent(getContext(), checkTag, MixPanelIntentService
                            .booleanToYesNo(isChecked)));
        }
    }

    private void submitDetails() {
        // Hiding the keyboard and moving focus to focusThief makes the field being edited lose
        // focus before the values are read.
        KeyboardUtils.hideKeyboard(getView());
        focusThief.requestFocus();

        // The spinner item gives both the ISO code sent as country_code and the dial code used to
        // build the international number, with the same leading-zero rule as onFocusChange. Unlike
        // there, no minimum length is checked, so an empty number yields the dial code alone.
        String countryCode = CountryCodeUtils.getIsoCode(countrySpinner.getSelectedItem().toString());
        String dialCode = CountryCodeUtils.getDialCode(countrySpinner.getSelectedItem().toString());
        String mobileNumber = mobileField.getText().toString();
        String internationalMobileNumber;
        if (mobileNumber.startsWith("0")) {
            internationalMobileNumber = dialCode + mobileNumber.substring(1);
        } else {
            internationalMobileNumber = dialCode + mobileNumber;
        }

        HashMap<String, String> registrationParams = new HashMap<>();
        registrationParams.put("first_name",
                               firstNameField.getText().toString());
        registrationParams.put("last_name",
                               lastNameField.getText().toString());
        registrationParams.put("email_address",
                               emailField.getText().toString());
        registrationParams.put("country_code", countryCode);
        registrationParams.put("mobile_number", internationalMobileNumber);
        registrationParams.put("password",
                               passwordField.getText().toString());

        registrationParams.put("user_locale", userLocale);

        // Boolean.TRUE.equals treats a null mandatory flag as not mandatory. A mandatory checkbox
        // left unticked shows a dialog and returns before any analytics or broadcast. Otherwise
        // the tick state is sent as true or false.
        if (selectedOption != null && Boolean.TRUE.equals(selectedOption.getMandatory())) {
            if (signUpCheckBox.isChecked()) {
                registrationParams.put("check_box_is_checked",
                                       Boolean.TRUE.toString());
            } else {
                dialogHelper.showMessage(getActivity(),
                                         getString(R.string.sms_permission_title),
                                         getString(R.string.sms_permission_body),
                                         false,
                                         getString(R.string.ok));
                return;
            }
        } else {
            registrationParams.put("check_box_is_checked",
                                   signUpCheckBox.isChecked() ? Boolean.TRUE.toString() :
                                           Boolean.FALSE.toString());
        }

        if (callback != null) {
            // The analytics event carries only whether a password was entered, not the password
            // itself.
            callback.finishWithResult(MixPanelIntentFactory.createAccountStartNextIntent(getActivity(), registrationParams.get("first_name"), registrationParams.get("last_name"), registrationParams.get("email_address"), internationalMobileNumber, !TextUtils.isEmpty(registrationParams.get("password"))));
        }

        // The whole map, password included, goes to the next step by local broadcast; this
        // fragment does not navigate by itself.
        Intent userRegistrationIntent = new Intent("proceed::to::phone::verification");
        userRegistrationIntent.putExtra("user::details", registrationParams);
        broadcastManager.sendBroadcast(userRegistrationIntent);
    }

    /**
     * Masking uses a PasswordTransformationMethod and null shows plain text. The label always
     * offers the opposite of the current state.
     */
    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        if (!passwordVisible) {
            togglePasswordView.setText(getString(R.string.password_show));
            passwordField.setTransformationMethod(new PasswordTransformationMethod());
        } else {
            togglePasswordView.setText(getString(R.string.password_hide));
            passwordField.setTransformationMethod(null);
        }

        // Puts the cursor back at the end of the text after the transformation method is swapped.
        passwordField.setSelection(passwordField.getText().length());
    }

    /**
     * Builds the legal page intent without a policy. openPrivacyPolicy differs only by adding
     * withPolicy.
     */
    private void openTermsAndConditions() {
        Intent termsAndConditionsActivity = LegalInfoActivity.Builder.newBuilder()
                .createIntent(getActivity());

        startActivity(termsAndConditionsActivity);
    }

    private void openPrivacyPolicy() {
        Intent privacyPolicyActivity = LegalInfoActivity.Builder.newBuilder()
                .withPolicy("privacy")
                .createIntent(getActivity());

        startActivity(privacyPolicyActivity);
    }
}
