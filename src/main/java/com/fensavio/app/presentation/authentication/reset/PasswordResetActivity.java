/*
 * Shows the password-reset form: an email field, a reset button with a loading state, and a hidden
 * confirmation panel with a login button. Each non-empty edit of the field goes through the
 * presenter's isValidEmail to enable or disable the reset button. A reset tap hides the keyboard
 * and hands the address to the presenter, which answers through the PasswordResetView methods
 * here. Success fades the confirmation panel in after two seconds, while showError and
 * showGenericError clear the loading state and show a dialog or a snackbar. IntentBuilder makes
 * the intent that opens this screen.
 */
package com.fensavio.app.presentation.authentication.reset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fensavio.app.R;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.view.LoadingButtonView;
import com.fensavio.app.util.DialogManager;
import com.fensavio.app.util.KeyboardUtils;
import com.fensavio.app.util.SimpleTextWatcher;

public class PasswordResetActivity extends BaseActivity implements View.OnClickListener, PasswordResetView {

    /**
     * One Handler on the main looper, shared by every instance of this activity, so the delayed
     * confirmation runs on the UI thread.
     */
    private final static Handler handler = new Handler(Looper.getMainLooper());

    private EditText emailField;
    private LoadingButtonView resetButton;
    private RelativeLayout confirmationLayout;
    private Button loginButton;
    private DialogManager dialogHelper;

    @Override
    protected BasePresenter createPresenter() {
        // The presenter comes back already attached to this activity, and the casts to
        // PasswordResetPresenter elsewhere rely on this method returning that type.
        return onConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(false, BaseActivity.ToolbarStyle.CHILD);
        dialogHelper = DialogManager.getInstance();
    }

    @Override
    protected void initViews() {
        emailField = (EditText) findViewById(R.id.et_email_address);
        resetButton = (LoadingButtonView) findViewById(R.id.btn_reset_password);
        confirmationLayout = (RelativeLayout) findViewById(R.id.password_recovery_confirmation);
        loginButton = (Button) findViewById(R.id.btn_login);
    }

    @Override
    protected void initListeners() {
        resetButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        emailField.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                String emailAddress = editable.toString();

                // An empty field skips the check, so clearing the text leaves the button enabled
                // or disabled as it last was.
                if (!TextUtils.isEmpty(emailAddress)){
                    resetButton.setEnabled(((PasswordResetPresenter) getPresenter()).isValidEmail(emailAddress));
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_password_recovery;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    /**
     * Builds a new presenter and attaches this activity as its view before returning it.
     */
    protected PasswordResetPresenter onConfirm(){
        PasswordResetPresenter resetPresenter = new PasswordResetPresenter();
        resetPresenter.attachView(this);
        return resetPresenter;

    }

    @Override public void injectDependencies() {

    }

    @Override
    public void onClick(View view) {
        if (view.equals(resetButton)){
            // The loading state set here is cleared in showError and showGenericError.
            // showConfirmation leaves it on.
            resetButton.setLoading(true);
            KeyboardUtils.hideKeyboard(getCurrentFocus());
            // The address is sent as typed; its format was checked only by the text watcher when
            // it set the button's enabled state.
            String emailAddress = emailField.getText().toString();
            ((PasswordResetPresenter) getPresenter()).requestReset(emailAddress);

        } else if (view.equals(loginButton)){
            // The login button only closes this screen.
            finish();
        }
    }

    @Override
    public void showConfirmation() {
        // The panel fades in 2000 ms after the presenter reports success.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation fadeIn = AnimationUtils.loadAnimation(PasswordResetActivity.this, android.R.anim.fade_in);
                confirmationLayout.setAnimation(fadeIn);
                confirmationLayout.setVisibility(View.VISIBLE);
            }
        }, 2000);
    }

    @Override
    public void showError(String errorCode, String errorMessage) {
        resetButton.setLoading(false);
        // Only code "66" gets the email-specific dialog. Any other code, including null, since
        // TextUtils.equals accepts null, gets the generic one, and errorMessage is shown in
        // neither.
        if (TextUtils.equals(errorCode, "66")){
            dialogHelper.showMessage(PasswordResetActivity.this,
                                     getString(R.string.forgot_password_email_error_title),
                                     getString(R.string.forgot_password_email_error_message),
                                     false,
                                     PasswordResetActivity.this.getString(R.string.ok));
        } else {
            dialogHelper.showMessage(PasswordResetActivity.this,
                                     PasswordResetActivity.this.getString(R.string.generic_error_title),
                                     PasswordResetActivity.this.getString(R.string.generic_error_message),
                                     false,
                                     PasswordResetActivity.this.getString(R.string.ok));
        }
    }

    @Override
    public void showGenericError() {
        resetButton.setLoading(false);
        // The presenter uses this for timeouts, network failures and unknown failures, and it
        // shows a snackbar rather than a dialog.
        showSnackbar(getString(R.string.base_generic_error));
    }


    @Override
    public void hideLoading() {
    }

    public static class IntentBuilder {

        private final Bundle extras;

        /**
         * Private, so instances come only from newBuilder.
         */
        private IntentBuilder() {
            extras = new Bundle();
        }

        public static PasswordResetActivity.IntentBuilder newBuilder() {
            return new PasswordResetActivity.IntentBuilder();
        }

        /**
         * Makes an explicit intent for this activity and attaches the builder's extras.
         */
        public Intent build(Context context) {
            Intent intent = new Intent(context, PasswordResetActivity.class);
            intent.putExtras(extras);
            return intent;
        }
    }
}
