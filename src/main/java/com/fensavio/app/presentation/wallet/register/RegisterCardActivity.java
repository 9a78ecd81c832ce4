/*
 * Hosts the card entry form and passes work between the screen and RegisterCardPresenter. Calls
 * made through the RegisterCardScreen methods are forwarded to the presenter. The presenter's
 * results come back through the RegisterCardPresenterView methods and go out as local broadcasts
 * inside the app process, with string actions and extra keys. The broadcast manager is set in
 * onCreate and the dialog helper in initViews, and every broadcast, dialog and snackbar path
 * depends on them being set.
 */
package com.fensavio.app.presentation.wallet.register;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.fensavio.app.R;
import com.fensavio.app.model.analytics.MixPanelIntentFactory;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.registration.RegistrationNavigator;
import com.fensavio.app.presentation.wallet.register.card.CardEntryFragment;
import com.fensavio.app.util.DialogManager;
import com.fensavio.app.util.KeyboardUtils;

import java.util.ArrayList;

public class RegisterCardActivity extends BaseActivity implements RegistrationNavigator, RegisterCardScreen,
        RegisterCardPresenterView {

    /**
     * Set in initViews; showErrorDialog reads it, so a generic error can only be shown after views
     * are initialised.
     */
    private DialogManager            dialogHelper;
    /**
     * Set in onCreate and used by every broadcast method and by the permission dialog's Allow
     * button.
     */
    private LocalBroadcastManager broadcastManager;

    @Override
    protected BasePresenter createPresenter() {
        // The presenter returned here is already attached to this activity, so its isViewAttached
        // checks pass as soon as it is created.
        return showNoResults();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(false, ToolbarStyle.CHILD);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Places the card entry form in register_card_container, which is part of
        // activity_register_card.
        getSupportFragmentManager().beginTransaction().add(R.id.register_card_container, new CardEntryFragment()).commit();
    }

    /**
     * Builds the presenter over the shared SessionStore and attaches this activity as its view
     * before returning it.
     */
    protected RegisterCardPresenter showNoResults() {
        RegisterCardPresenter presenter = new RegisterCardPresenter(SessionStore.getInstance());
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void injectDependencies() {
    }

    @Override
    public void onCodeChanged(Integer code) {
        // The tip picked on the card page becomes the default tip, as on the wallet.
        String tipPercentage = String.valueOf(code);
        // The tip is turned into text first, so a code of 15 becomes "15", and a null code becomes
        // "null". The result intent is handed to finishWithResult before the presenter starts the
        // profile update.
        finishWithResult(MixPanelIntentFactory.createTipSetIntent(this, tipPercentage));
        ((RegisterCardPresenter) getPresenter()).submitTipPercentage(tipPercentage);
    }

    @Override
    protected void initViews() {
        dialogHelper = DialogManager.getInstance();
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register_card;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    public void setActivityResult(int resultCode, Intent data) {
        // Passes the values straight to setResult, so the calling screen gets this code and data
        // when the activity finishes.
        setResult(resultCode, data);
    }

    @Override
    public void refreshActions() {
        // Refreshing here only closes the screen.
        finish();
    }

    @Override
    public void showGenericError(String error) {
        showErrorDialog(error);
    }

    private void showErrorDialog(String error) {
        // Shows the given text under the generic problem title, with a single OK button.
        dialogHelper.showMessage(this, getString(R.string.generic_problem_title), error, false, getString(R.string.ok));
    }

    @Override
    public void showPermissionDialog(int title, final int message) {
        // The dialog cannot be cancelled, so the user must pick a button. Allow sends the
        // "card::scan::permission" action with no extras. Deny shows the same message again as a
        // snackbar.
        new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        broadcastManager.sendBroadcast(new Intent("card::scan::permission"));
                    }
                }
                )
                .setNegativeButton(getString(R.string.deny), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showMessage(message);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void showMessage(int message) {
        // Shows the message as a snackbar with a dismiss action.
        showActionSnackbar(message, R.string.dismiss);
    }

    @Override
    public void broadcastCardType(String creditCard) {
        // The type travels under the "card::type" key of the "set::card::type" action.
        Intent cardTypeIntent = new Intent("set::card::type");
        cardTypeIntent.putExtra("card::type", creditCard);
        broadcastManager.sendBroadcast(cardTypeIntent);
    }

    @Override
    public void broadcastSuccess(ArrayList<CardDetails> cardDetails, String defaultCardId) {
        // Carries the full card list from the add-card service as a parcelable list, plus the
        // default card id, which may be null.
        Intent successIntent = new Intent("card::successful");
        successIntent.putParcelableArrayListExtra("cards::list", cardDetails);
        successIntent.putExtra("default::card", defaultCardId);
        broadcastManager.sendBroadcast(successIntent);
    }

    @Override
    public void broadcastFailure(String code, String msg) {
        // The code is "stripe" when tokenizing failed, or the service's own code when adding the
        // card failed.
        Intent failureIntent = new Intent("card::failure");
        failureIntent.putExtra("error::code", code);
        failureIntent.putExtra("error::msg", msg);
        broadcastManager.sendBroadcast(failureIntent);
    }

    @Override
    public void showNoBookmarks() {
        // Used for timeouts and for network, unknown and other errors. It shows a snackbar here
        // and also broadcasts the same generic text as "card::error".
        showSnackbar(getString(R.string.base_generic_error));
        broadcastError(getString(R.string.base_generic_error));
    }

    @Override
    public void showNoHome() {
        // A forbidden reply shows nothing here; it only sends "card::error" with the literal
        // message "forbidden".
        broadcastError("forbidden");
    }

    /**
     * Tells the card page that the request ended without a result, so its button stops loading.
     */
    private void broadcastError(String msg) {
        // Unlike "card::failure", this action carries a message but no error code.
        Intent errorIntent = new Intent("card::error");
        errorIntent.putExtra("error::msg", msg);
        broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * The presenter stores the type and, while this view is attached, sends it back out as a
     * "set::card::type" broadcast.
     */
    @Override
    public void selectCardType(String creditCard) {
        ((RegisterCardPresenter) getPresenter()).setSelectedCardType(creditCard);
    }

    @Override
    public boolean isSameCardType(String cardType) {
        // TextUtils.equals treats two nulls as equal, so before any type is selected, a null
        // argument returns true.
        return TextUtils.equals(((RegisterCardPresenter) getPresenter()).getSelectedCardType(), cardType);
    }

    @Override
    public boolean validateCard(String number, String expMonth, String expYear, String cvc) {
        // Returns false rather than throwing when the month is not two characters or the year not
        // four, because the presenter turns those into 0.
        return ((RegisterCardPresenter) getPresenter()).validateCard(number, expMonth, expYear, cvc);
    }

    @Override
    public void showSearching() {
        // Only hides the keyboard of whichever view has focus; it starts no request.
        KeyboardUtils.hideKeyboard(getCurrentFocus());
    }

    /**
     * Tokenizing runs asynchronously, and its outcome comes back as a success, failure or error
     * broadcast.
     */
    @Override
    public void submitCard(String number, String expMonth, String expYear, String cvc) {
        ((RegisterCardPresenter) getPresenter()).tokenizeCard(number, expMonth, expYear, cvc);
    }

    /**
     * Has a private constructor, so instances come only from newBuilder. build returns an explicit
     * intent for this activity carrying the builder's extras bundle.
     */
    public static class IntentBuilder {
        private final Bundle extras;

        private IntentBuilder() {
            extras = new Bundle();
        }

        public static IntentBuilder newBuilder() {
            return new IntentBuilder();
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, RegisterCardActivity.class);
            intent.putExtras(extras);
            return intent;
        }
    }
}
