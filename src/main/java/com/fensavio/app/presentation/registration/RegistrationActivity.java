/*
 * Runs a multi-page registration flow in a pager and sits between its pages and a
 * RegistrationPresenter. Pages talk to it through local broadcasts, which the receiver turns into
 * presenter calls and page changes. Presenter results come back through the view methods, most of
 * which re-broadcast them as local intents for the pages. The receiver only listens while the
 * activity is resumed, and the entered details live in the presenter's VehicleInfo, which is saved
 * and restored across recreation. A successful card token leads to sign-up through a do::sign::up
 * broadcast that this activity sends to itself.
 */
package com.fensavio.app.presentation.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.fensavio.app.R;
import com.fensavio.app.model.analytics.MixPanelIntentFactory;
import com.fensavio.app.model.bootstrap.SessionStore;
import com.fensavio.app.model.bootstrap.VehicleInfo;
import com.fensavio.app.model.config.RegistrationType;
import com.fensavio.app.model.data.domain.CardDetails;
import com.fensavio.app.model.data.domain.dto.response.EmptyResponse;
import com.fensavio.app.model.data.domain.dto.response.SignUpResponse;
import com.fensavio.app.model.data.domain.dto.response.VerifyPhoneResponse;
import com.fensavio.app.presentation.adapter.BookingPagerAdapter;
import com.fensavio.app.presentation.animation.AnimationEndListener;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.splash.SplashActivity;
import com.fensavio.app.presentation.view.NonInteractiveViewPager;
import com.fensavio.app.presentation.wallet.register.RegisterCardScreen;
import com.fensavio.app.util.DialogManager;
import com.fensavio.app.util.KeyboardUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RegistrationActivity extends BaseActivity
        implements RegistrationNavigator, RegistrationView, RegisterCardScreen {

    private static final String TAG = RegistrationActivity.class.getSimpleName();
    /**
     * Shared by all instances and bound to the main looper, so the delayed page moves and snackbar
     * transitions posted here run on the UI thread.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    private NonInteractiveViewPager viewPager;
    private FrameLayout invitationConfirmationView;
    private View snackbarContainer;

    private String userLocale;
    private RegistrationType registrationType;
    /**
     * Filled by getBoolean in injectDependencies, so it is false when extras exist but lack the
     * key. It picks the back-navigation and post-sign-up paths.
     */
    private Boolean isInvitationRegistration;
    private Boolean showTippingWidget;

    private Animation slideInAnimation;
    private TransitionDrawable snackbarTransition;
    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter receiverFilter;

    private DialogManager dialogHelper;

    private BookingPagerAdapter pagerAdapter;

    /**
     * Every action handled here is listed in receiverFilter. Broadcasts reach it only between
     * onResume and onPause.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            switch (intent.getAction()) {
                // Stores the form fields, clears any earlier verification code and sends the phone
                // verification request. After 3.5 s, the same delay as the snackbar fade-back, the
                // pager moves to page 1 and the snackbar area stops taking clicks. A missing
                // details map does nothing.
                case "proceed::to::phone::verification":
                    HashMap<String, String> userDetails = (HashMap<String, String>) extras.getSerializable("user::details");
                    if (userDetails != null) {
                        showSendingVerificationCode(true);
                        ((RegistrationPresenter) getPresenter()).populateUserDetails(userDetails);
                        ((RegistrationPresenter) getPresenter()).setVerificationCode(null);
                        ((RegistrationPresenter) getPresenter()).submitUserDetails();

                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(1, true);
                                snackbarContainer.setClickable(false);
                            }
                        }, 3500L);
                    }
                    break;
                // The result comes back through showEmailVerified or showEmailNotVerified, which
                // re-broadcast it.
                case "verify::email":
                    String email = extras.getString("email::address");
                    ((RegistrationPresenter) getPresenter()).verifyEmail(email);
                    break;
                case "verify::phone":
                    // An empty or missing code is ignored. Otherwise the code is stored and the
                    // same request as in the proceed step is sent again, now carrying it.
                    String userVerificationCode = extras.getString("verification::code");
                    if (!TextUtils.isEmpty(userVerificationCode)) {
                        ((RegistrationPresenter) getPresenter()).setVerificationCode(userVerificationCode);
                        ((RegistrationPresenter) getPresenter()).submitUserDetails();
                    }
                    break;
                // Hands the SMS-resend analytics intent to finishWithResult, then resends the
                // request with the code cleared. Unlike the first send, the snackbar area is left
                // non-clickable.
                case "resend::code":
                    finishWithResult(MixPanelIntentFactory.createSmsResendIntent(RegistrationActivity.this));
                    showSendingVerificationCode(false);
                    ((RegistrationPresenter) getPresenter()).setVerificationCode(null);
                    ((RegistrationPresenter) getPresenter()).submitUserDetails();
                    break;
                case "add::credit::card":
                    // Page 2 is shown after a one-second delay rather than at once.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(2, true);
                        }
                    }, 1000L);
                    break;
                // showNoHome sends this action once a card token is stored, so a successful
                // tokenisation ends in signUp here.
                case "do::sign::up":
                    ((RegistrationPresenter) getPresenter()).signUp();
                    break;
            }
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        // The presenter comes from showNoResults, which attaches this activity as its view.
        return showNoResults();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(false, ToolbarStyle.CHILD);

        // The filter is built once here and reused for each registration in onResume.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("proceed::to::phone::verification");
        receiverFilter.addAction("verify::email");
        receiverFilter.addAction("verify::phone");
        receiverFilter.addAction("resend::code");
        receiverFilter.addAction("add::credit::card");
        receiverFilter.addAction("do::sign::up");

        // Replaces the presenter's fresh empty VehicleInfo with the one saved in
        // onSaveInstanceState under the same key, so entered details survive recreation.
        if (savedInstanceState != null) {
            VehicleInfo details = (VehicleInfo) savedInstanceState.getSerializable("user::details");
            ((RegistrationPresenter) getPresenter()).setUserDetails(details);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the whole VehicleInfo, including any stored verification code and payment token,
        // for onCreate to read back.
        outState.putSerializable("user::details", ((RegistrationPresenter) getPresenter()).getUserDetails());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.registration_view_pager);
        invitationConfirmationView = findViewById(R.id.invitation_confirmation);
        snackbarContainer = findViewById(R.id.snackbar_container);
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        // The container's background must be a TransitionDrawable or this cast throws.
        // showSendingVerificationCode runs it forward and then back.
        snackbarTransition = (TransitionDrawable) snackbarContainer.getBackground();

        // Relies on injectDependencies having already set the locale, registration type and
        // tipping flag. If it has not, the adapter receives nulls.
        pagerAdapter = new BookingPagerAdapter(getSupportFragmentManager(), userLocale, registrationType, showTippingWidget);
        viewPager.setAdapter(pagerAdapter);

        // Must come after the adapter is set, because the subtitle uses its page count.
        updateStepSubtitle();
        // showError uses this helper, so error dialogs only work after initViews has run.
        dialogHelper = DialogManager.getInstance();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_registration;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    /**
     * Creates the presenter on the shared SessionStore and attaches this activity as its view
     * before returning it.
     */
    protected RegistrationPresenter showNoResults() {
        RegistrationPresenter presenter = new RegistrationPresenter(
                SessionStore.getInstance()
        );
        presenter.attachView(this);
        return presenter;
    }

    /**
     * Writes launch extras under the same keys that injectDependencies reads back. Call
     * newBuilder, set the values, then build.
     */
    public static class Builder {

        private final Bundle extras = new Bundle();

        /**
         * Kept outside the bundle so that build can choose the intent flags.
         */
        private Boolean invitationRegistration = false;

        private Builder() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setUserLocale(String userLocale) {
            extras.putString("user::locale", userLocale);
            return this;
        }

        public Builder setRegistrationType(RegistrationType communicationMethod) {
            extras.putSerializable("registration::type", communicationMethod);
            return this;
        }

        public Builder setInvitationRegistration(Boolean invitationRegistration) {
            extras.putBoolean("is::invitation::registration", invitationRegistration);
            this.invitationRegistration = invitationRegistration;
            return this;
        }

        public Builder setShowTippingWidget(Boolean invitationRegistration) {
            extras.putBoolean("show::tipping::widget", invitationRegistration);
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, RegistrationActivity.class);

            // An invitation registration starts in a new task, clearing any activities already in
            // it.
            if (invitationRegistration) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            intent.putExtras(extras);
            return intent;
        }
    }

    @Override
    public void injectDependencies() {
        // Without extras, an error is logged and every field stays null.
        if (getExtras() != null) {
            Bundle extras = getExtras();
            userLocale = extras.getString("user::locale");
            registrationType = (RegistrationType) extras.getSerializable("registration::type");
            isInvitationRegistration = extras.getBoolean("is::invitation::registration");
            showTippingWidget = extras.getBoolean("show::tipping::widget");
        } else {
            Log.e(TAG, "No Activity Extras Provided");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // LocalBroadcastManager does not queue deliveries, so anything broadcast while the
        // activity is paused never reaches this receiver.
        localBroadcastManager.registerReceiver(broadcastReceiver, receiverFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        // showSearching only hides the soft keyboard, so leaving the screen dismisses it.
        showSearching();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key and the toolbar home button share one path.
        handleBackNavigation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == android.R.id.home) {
            handleBackNavigation();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * An open invitation confirmation takes priority over the page position. From page 2 it jumps
     * to page 0, skipping page 1. From page 1 it goes to page 0, since 1 < 2 and 1 > 0. From page
     * 0, or any page above 2, it finishes.
     */
    private void handleBackNavigation() {

        KeyboardUtils.hideKeyboard(getCurrentFocus());

        int pageNumber = viewPager.getCurrentItem();

        if (invitationConfirmationView.getVisibility() == View.VISIBLE) {
            finish();
        } else if (pageNumber == 2) {
            viewPager.setCurrentItem(0, true);
            updateStepSubtitle();
        } else {

            // On page 0 of an invitation registration, the splash screen is started in a cleared
            // task before finish runs below.
            if (pageNumber == 0 && isInvitationRegistration) {
                Intent intent = SplashActivity.Builder.builder().createIntent(this);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            if (pageNumber < 2 && pageNumber > 0) {
                viewPager.setCurrentItem(pageNumber - 1, true);
                updateStepSubtitle();
            } else {
                finish();
            }
        }
    }

    /**
     * The clickable flag applies to the snackbar container while the snackbar shows. The
     * background fades in over 300 ms and fades back 3.5 s later.
     */
    private void showSendingVerificationCode(boolean clickable) {
        snackbar = Snackbar.make(snackbarContainer, R.string.sending_verification_code, Snackbar.LENGTH_LONG);
        snackbarTransition.startTransition(300);
        snackbarContainer.setClickable(clickable);

        snackbar.show();

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                snackbarTransition.reverseTransition(300);
            }
        }, 3500L);
    }

    @Override
    public void showEmailVerified(EmptyResponse emptyResponse) {
        // A null response sends no broadcast at all, so the email page hears nothing.
        if (emptyResponse != null) {
            localBroadcastManager.sendBroadcast(new Intent("email::verified"));
        }
    }

    @Override
    public void showEmailNotVerified(String errorCode, String errorMsg) {
        // The error code and message reach the email page under these extra keys.
        Intent intent = new Intent("email::not::verified");
        intent.putExtra("error::number", errorCode);
        intent.putExtra("error::message", errorMsg);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void showSignUpSuccess(SignUpResponse signUpResponse, VehicleInfo vehicleInfo) {
        // Sent on every success, before either path below.
        localBroadcastManager.sendBroadcast(new Intent("registration::success"));
        if (isInvitationRegistration) {

            // clearAnimation stops any earlier run. The confirmation view only becomes visible
            // when the animation starts, after the 200 ms offset.
            invitationConfirmationView.clearAnimation();
            slideInAnimation.setStartOffset(200);
            slideInAnimation.setDuration(500);
            slideInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            slideInAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    invitationConfirmationView.setVisibility(View.VISIBLE);
                }
            });
            invitationConfirmationView.startAnimation(slideInAnimation);

            // After 5 s the splash screen replaces the whole task. This is not scheduled if the
            // activity is already finishing.
            if (!isFinishing()) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = SplashActivity.Builder.builder().createIntent(RegistrationActivity.this);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }, 5000L);
            }
        } else {
            // The analytics intent gets the stored name, description, code and model, plus two
            // flags: whether imageUrl is non-empty and whether the response lists any cards.
            List<CardDetails> cardsList = signUpResponse.getCards();

            finishWithResult(MixPanelIntentFactory.createAccountCompletedIntent(this,
                    vehicleInfo.getName(), vehicleInfo.getDescription(),
                    vehicleInfo.getCode(), vehicleInfo.getModel(),
                    !TextUtils.isEmpty(vehicleInfo.getImageUrl()), !cardsList.isEmpty()));

            // Broadcast only on the non-invitation path.
            Intent intent = new Intent("card::successful");
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void showSnackbarError(String errorCode, String errorMsg) {
        // The code page resets for another try.
        localBroadcastManager.sendBroadcast(new Intent("registration::failure"));
        // The failure broadcast goes out even when there is no message to show.
        if (!TextUtils.isEmpty(errorMsg)) {
            snackbar = Snackbar.make(snackbarContainer, errorMsg, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    @Override
    public void showPhoneVerified(VerifyPhoneResponse verifyPhoneResponse) {
        // An unverified response sends neither analytics nor a broadcast.
        if (verifyPhoneResponse.getVerified()) {
            finishWithResult(MixPanelIntentFactory.createSmsInputIntent(this));
            localBroadcastManager.sendBroadcast(new Intent("phone::verified"));
        }
    }

    @Override
    public void showPhoneNotVerified(String errorCode, String errorMsg) {
        // Unlike the email case, only the message is sent; errorCode is not passed on.
        Intent intent = new Intent("phone::not::verified");
        intent.putExtra("error::message", errorMsg);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns the number the presenter stored from the form's mobile_number entry.
     */
    public String getPhoneNumber() {
        return ((RegistrationPresenter) getPresenter()).getMobileNumber();
    }

    private void showError(String message) {
        dialogHelper.showMessage(
                this,
                getString(R.string.generic_problem_title),
                message,
                false,
                getString(R.string.ok)
        );
    }

    @Override
    public void showCardType(String cardType) {
        // Reached from the presenter's setCardType, so every type chosen through selectCardType is
        // echoed back to the pages.
        Intent cardTypeIntent = new Intent("set::card::type");
        cardTypeIntent.putExtra("card::type", cardType);
        localBroadcastManager.sendBroadcast(cardTypeIntent);
    }

    @Override
    public void showCardFailure(String errorCode, String errorMsg) {
        Intent intent = new Intent("card::failure");
        intent.putExtra("error::code", errorCode);
        intent.putExtra("error::msg", errorMsg);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void updateStepSubtitle() {
        // The pager index is zero-based, hence the +1. With page 0 showing and an adapter count of
        // 3, the subtitle is the step string followed by " 1/3".
        int currentStep = viewPager.getCurrentItem() + 1;
        int pageCount = pagerAdapter.getCount();
        String stepTitle = getString(R.string.step) +
                String.format(Locale.getDefault(), " %d/%d", currentStep, pageCount);
        getToolbar().setSubtitle(stepTitle);
    }

    @Override
    public void selectCardType(String cardType) {
        ((RegistrationPresenter) getPresenter()).setCardType(cardType);
    }

    @Override
    public boolean isSameCardType(String cardType) {
        // TextUtils.equals treats two nulls as equal, so a null argument matches when no type has
        // been chosen.
        return TextUtils.equals(((RegistrationPresenter) getPresenter()).getCardType(), cardType);
    }

    @Override
    public boolean validateCard(String number, String expMonth, String expYear, String cvc) {
        // The presenter only parses a month of exactly two characters and a year of exactly four.
        return ((RegistrationPresenter) getPresenter()).isCardValid(number, expMonth, expYear, cvc);
    }

    @Override
    public void showSearching() {
        // Hides the soft keyboard for the focused view. onPause also calls this.
        KeyboardUtils.hideKeyboard(getCurrentFocus());
    }

    @Override
    public void submitCard(String number, String expMonth, String expYear, String cvc) {
        ((RegistrationPresenter) getPresenter()).tokenizeCard(number, expMonth, expYear, cvc);
    }

    @Override
    public void setActivityResult(int resultCode, Intent data) {
        setResult(resultCode, data);
    }

    @Override
    public void refreshActions() {
        finish();
    }

    @Override
    public void showGenericError(String errorMsg) {
        showError(errorMsg);
    }

    @Override
    public void showPermissionDialog(int title, final int msg) {
        new AlertDialog.Builder(this, R.style.FensavioAlertDefault)
                .setMessage(msg)
                .setTitle(title)
                .setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        localBroadcastManager.sendBroadcast(new Intent("card::scan::permission"));
                    }
                })
                .setNegativeButton(getString(R.string.deny), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showMessage(msg);
                    }
                })
                .show();
    }

    @Override
    public void showMessage(int stringResId) {
        showActionSnackbar(stringResId, R.string.dismiss);
    }

    @Override
    public void onConfirm() {
        // Only refreshes the step subtitle.
        updateStepSubtitle();
    }

    @Override
    public void showNoHome() {
        // The presenter has already stored the token. This broadcast loops back to the receiver,
        // which calls signUp.
        localBroadcastManager.sendBroadcast(new Intent("do::sign::up"));
    }

    @Override
    public void showNoWork() {
        // The presenter calls this for tokenizer timeouts, network errors and unknown errors.
        showSnackbar(getString(R.string.base_generic_error));
    }

    @Override
    public void onChangeCardClicked() {
    }

    @Override
    public void onCodeChanged(Integer codeDiscountAmount) {
        ((RegistrationPresenter) getPresenter()).setDefaultTipPercentage(codeDiscountAmount);
    }
}
