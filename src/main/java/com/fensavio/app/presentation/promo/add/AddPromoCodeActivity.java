/*
 * Lets the user enter a promotion code and shows the outcome. Typing enables the submit button,
 * and a click puts the button in a loading state and passes the code to AddPromoCodePresenter.
 * That presenter calls PromotionService and answers through the view callbacks here.
 * showNoResults, showNoBookmarks, onPromoAdded and onPromoError each clear the loading state.
 * Success is tracked, handed back as the result and confirmed in a dialog, and server error codes
 * become titled error dialogs.
 */
package com.fensavio.app.presentation.promo.add;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fensavio.app.R;
import com.fensavio.app.model.analytics.MarketingTracker;
import com.fensavio.app.model.analytics.MixPanelIntentFactory;
import com.fensavio.app.model.api.PromotionService;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.view.LoadingButtonView;
import com.fensavio.app.util.SimpleTextWatcher;

public class AddPromoCodeActivity extends BaseActivity implements View.OnClickListener,
        AddPromoCodeContract.AddPromoCodeView {

    private EditText codeInput;
    private LoadingButtonView submitButton;

    @Override
    protected BasePresenter createPresenter() {
        return createAddPromoCodePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(false, ToolbarStyle.CHILD);
    }

    @Override
    protected void initViews() {
        codeInput = (EditText) findViewById(R.id.et_code);
        submitButton = (LoadingButtonView) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // TextUtils.isEmpty only checks for zero length, so a code made only of spaces
                // still enables the button.
                if (!TextUtils.isEmpty(s.toString())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_promo_code_add;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    public void injectDependencies() {
        // NoOp
    }

    protected AddPromoCodePresenter createAddPromoCodePresenter() {
        AddPromoCodePresenter presenter =
                new AddPromoCodePresenter(new PromotionService());
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener in initListeners.
        if (v.equals(submitButton)) {
            // The button stays in its loading state until a result or an error clears it.
            submitButton.setLoading(true);
            // The code is sent as typed, with no trimming.
            String code = codeInput.getText().toString();
            ((AddPromoCodePresenter) getPresenter()).submitPromo(code);
        }
    }

    @Override
    public void showNoResults() {
        submitButton.setLoading(false);
        // Used for network, timeout and other failures, which all show the same generic error.
        showSnackbar(getString(com.fensavio.app.R.string.base_generic_error));
    }

    @Override
    public void onPromoAdded(String code) {
        MarketingTracker.trackPromoCodeAdded(code);
        // The promo-added Intent is handed to finishWithResult before the dialog is built, and the
        // dialog's OK button calls finish.
        finishWithResult(MixPanelIntentFactory.createPromoAddedIntent(this, code));
        submitButton.setLoading(false);
        showDialog(new AlertDialog.Builder(this, R.style.FensavioAlertDefault).setTitle(R.string.promo_title_success)
                .setMessage(R.string.promo_message_success).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }));
    }

    @Override
    public void showNoBookmarks() {
        // Called for a forbidden response; it clears the loading state and shows nothing else.
        submitButton.setLoading(false);
    }

    @Override
    public void onPromoError(String errorCode) {
        submitButton.setLoading(false);
        // The mapping takes two steps: the server's string code picks an index, and the index
        // picks a title and message pair. For example, 111 gives index 2 and the already-used
        // strings. errorCode must not be null, since switching on a null String throws
        // NullPointerException.
        int errorIndex = -1;
        switch (errorCode) {
            case "109":
                errorIndex = 0;
                break;
            case "110":
                errorIndex = 1;
                break;
            case "111":
                errorIndex = 2;
                break;
            case "112":
                errorIndex = 3;
                break;
            case "119":
                errorIndex = 4;
                break;
            case "120":
                errorIndex = 5;
                break;
            default:
            }
        String title = null;
        String message = null;
        // Any other code keeps index -1 and leaves title and message null, so the dialog has only
        // its OK button.
        switch (errorIndex) {
            case 0:
                title = getString(R.string.promo_error_title_invalid);
                message = getString(R.string.promo_error_message_invalid);
                break;
            case 1:
                title = getString(R.string.promo_error_title_expired);
                message = getString(R.string.promo_error_message_expired);
                break;
            case 2:
                title = getString(R.string.promo_error_title_used);
                message = getString(R.string.promo_error_message_used);
                break;
            case 3:
                title = getString(R.string.promo_error_title_failed_add);
                message = getString(R.string.promo_error_message_failed_add);
                break;
            case 4:
                title = getString(R.string.promo_error_title_already_active);
                message = getString(R.string.promo_error_message_already_active);
                break;
            case 5:
                title = getString(R.string.promo_error_title_another_user);
                message = getString(R.string.promo_error_message_another_user);
                break;
            default:
        }
        // A null click listener lets OK simply dismiss the dialog.
        showDialog(new AlertDialog.Builder(this, R.style.FensavioAlertDefault).setTitle(title)
                .setMessage(message).setPositiveButton(R.string.ok, null));
    }

    /**
     * Builds the launch Intent with an empty bundle; this screen reads no extras.
     */
    public static class Builder {

        private final Bundle extras;

        private Builder() {
            extras = new Bundle();
        }

        public static AddPromoCodeActivity.Builder newBuilder() {
            return new AddPromoCodeActivity.Builder();
        }

        public Intent createIntent(Context context) {
            Intent intent = new Intent(context, AddPromoCodeActivity.class);
            intent.putExtras(extras);
            return intent;
        }

    }

}
