/*
 * Log-in screen that collects e-mail and password, hands them to AuthenticationPresenter and shows
 * the result it reports back through AuthenticationView. A tap on the button marks it as loading,
 * and every outcome either finishes the screen or clears that state again so the user can retry.
 * The invite-only flag comes in through the launch extras written by AuthenticationIntentBuilder,
 * under the same key on both sides. It decides whether success restarts the splash in a fresh task
 * or simply closes this screen.
 */
package com.fensavio.app.presentation.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.presentation.authentication.reset.PasswordResetActivity;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.splash.SplashActivity;
import com.fensavio.app.presentation.view.LoadingButtonView;
import com.fensavio.app.util.DialogManager;
import com.fensavio.app.util.KeyboardUtils;

/**
 * Log-in screen: e-mail and password, and a link to the password reset screen. Opened from the
 * invite-only lock it restarts the splash once logged in, so the launch goes on; otherwise it
 * closes.
 */
public class AuthenticationActivity extends BaseActivity implements View.OnClickListener, AuthenticationView {

    private EditText emailField;
    private EditText passwordField;
    private LoadingButtonView loginButton;
    private TextView forgotPasswordView;
    /**
     * False unless the launch extras set it, and read only in showLoggedIn.
     */
    private boolean inviteOnly;

    @Override
    protected BasePresenter createPresenter() {
        AuthenticationPresenter presenter = new AuthenticationPresenter(SessionStore.getInstance());
        // Attached right away so the presenter's results reach this activity; the presenter drops
        // them while no view is attached.
        presenter.attachView(this);
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(false, BaseActivity.ToolbarStyle.CHILD);
    }

    @Override
    public void injectDependencies() {
        if (getExtras() != null) {
            // With no extras at all the flag keeps its default of false, so a plain launch just
            // closes on success.
            inviteOnly = getExtras().getBoolean("extra::invite::only");
        }
    }

    @Override
    protected void initViews() {
        emailField = (EditText) findViewById(R.id.et_email_address);
        passwordField = (EditText) findViewById(R.id.et_password);
        loginButton = (LoadingButtonView) findViewById(R.id.btn_login);
        forgotPasswordView = (TextView) findViewById(R.id.tv_forgot_password);
    }

    @Override
    protected void initListeners() {
        loginButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_authentication;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.equals(loginButton)) {
            // Set before the request starts; only showError and showGenericError turn it off
            // again, because success finishes the screen.
            loginButton.setLoading(true);
            // Closes the keyboard on whichever view holds focus before the request goes out.
            KeyboardUtils.hideKeyboard(getCurrentFocus());
            ((AuthenticationPresenter) getPresenter()).login(emailField.getText().toString(),
                    passwordField.getText().toString());
        } else if (view.equals(forgotPasswordView)) {
            // Opens the reset screen on top, so this log-in screen stays underneath it in the back
            // stack.
            startActivity(PasswordResetActivity.IntentBuilder.newBuilder().build(this));
        }
    }

    @Override
    public void showLoggedIn() {
        if (inviteOnly) {
            Intent intent = SplashActivity.Builder.builder().createIntent(this);
            // CLEAR_TASK with NEW_TASK empties the current task, so the splash becomes its root
            // and Back cannot return to the lock or this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Runs in both cases; when the splash was started it has already been queued before this
        // screen goes away.
        finish();
    }

    /**
     * Shows the server's message when it sent one, otherwise the generic one.
     */
    @Override
    public void showError(String code, String message) {
        // Clears the loading state first so the button can be tapped again after the dialog is
        // dismissed.
        loginButton.setLoading(false);
        DialogManager.getInstance().showMessage(this,
                getString(R.string.generic_error_title),
                TextUtils.isEmpty(message) ? getString(R.string.generic_error_message) : message,
                false,
                getString(R.string.ok));
    }

    @Override
    public void showGenericError() {
        loginButton.setLoading(false);
        // Timeouts, network failures and other errors get a snackbar rather than the dialog used
        // for refused credentials.
        showSnackbar(getString(R.string.base_generic_error));
    }

    /**
     * Writes the launch extras that injectDependencies reads, so the key used here must stay
     * identical to the one read there.
     */
    public static class AuthenticationIntentBuilder {

        private final Bundle extras;

        private AuthenticationIntentBuilder() {
            extras = new Bundle();
        }

        public static AuthenticationIntentBuilder newBuilder() {
            return new AuthenticationIntentBuilder();
        }

        /**
         * True when the log-in is the way past the invite-only lock.
         */
        public AuthenticationIntentBuilder setInviteOnly(boolean inviteOnly) {
            extras.putBoolean("extra::invite::only", inviteOnly);
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, AuthenticationActivity.class);
            intent.putExtras(extras);
            return intent;
        }
    }
}
