/*
 * Shows the current promotion code and lets the user copy it or share it by SMS, email, Facebook,
 * the twitter button or any other app. The activity builds a SharePromoCodePresenter from the
 * promotion held by UserManager. The presenter's onStart either fills the text fields or, with no
 * promotion, makes the screen finish. Each tap records a marketing event, asks the presenter to
 * share, and passes an intent labelled with the channel to finishWithResult. The presenter then
 * calls the View2 methods here, which act through PromoShareRouter intents, the clipboard or a
 * Facebook ShareDialog.
 */
package com.fensavio.app.presentation.promo.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.fensavio.app.R;
import com.fensavio.app.model.analytics.MarketingTracker;
import com.fensavio.app.model.analytics.MixPanelIntentFactory;
import com.fensavio.app.model.bootstrap.UserManager;
import com.fensavio.app.model.data.domain.PromotionCode;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;

import java.util.Locale;

public class SharePromoCodeActivity extends BaseActivity implements View.OnClickListener, PromoShareContract.View2 {

    private TextView bodyText;
    private TextView codeText;
    private Button smsButton;
    private Button emailButton;
    private Button facebookButton;
    private Button twitterButton;
    private Button otherButton;

    /**
     * These four are created in onCreate and used by the View2 callbacks; callbackManager also
     * receives every activity result in onActivityResult.
     */
    private ClipboardManager clipboardManager;
    private CallbackManager callbackManager;
    private com.facebook.share.widget.ShareDialog shareDialog;
    private PromoShareRouter shareRouter;

    @Override
    protected BasePresenter createPresenter() {
        return onConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(false, ToolbarStyle.DIALOG_TRANSPARENT);

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new com.facebook.share.widget.ShareDialog(this);
        shareRouter = new PromoShareRouter(this);
    }

    @Override
    protected void initViews() {
        bodyText = (TextView) findViewById(R.id.tv_body);
        codeText = (TextView) findViewById(R.id.tv_code);
        smsButton = (Button) findViewById(R.id.btn_share_sms);
        emailButton = (Button) findViewById(R.id.btn_share_email);
        facebookButton = (Button) findViewById(R.id.btn_share_facebook);
        twitterButton = (Button) findViewById(R.id.btn_share_twitter);
        otherButton = (Button) findViewById(R.id.btn_share_other);
    }

    @Override
    protected void initListeners() {
        codeText.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_promo_code_share;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    /**
     * Reads the promotion from the UserManager singleton once, when the presenter is made, so a
     * later change is not seen by this screen; a null promotion is passed on as is.
     * Locale.getDefault decides the decimal separator of the shown amount.
     */
    protected SharePromoCodePresenter onConfirm() {
        PromotionCode promotionCode = UserManager.getInstance().getPromotion();
        SharePromoCodePresenter presenter = new SharePromoCodePresenter(promotionCode, Locale.getDefault());
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void injectDependencies() {
        // not required
    }

    @Override
    public void onClick(View v) {
        // Tracked on every click, including a click on a view that matches none of the branches
        // below.
        MarketingTracker.trackFreeRidesShare();

        // The code is read back from the TextView that showPromoDetails filled, not taken from the
        // presenter.
        String code = codeText.getText().toString();

        // Each branch pairs one view with a channel label for the analytics intent and one
        // presenter call; views are matched with equals against the fields set in initViews.
        if (v.equals(codeText)) {
            finishWithResult(
                    MixPanelIntentFactory.createFreeRidesShareIntent(this, code, "clipboard"));
            ((SharePromoCodePresenter) getPresenter()).sendCopyToClipboard();
        } else if (v.equals(smsButton)) {
            ((SharePromoCodePresenter) getPresenter()).sendShareBySms();
            finishWithResult(
                    MixPanelIntentFactory.createFreeRidesShareIntent(this, code, "sms"));
        } else if (v.equals(emailButton)) {
            ((SharePromoCodePresenter) getPresenter()).sendShareByEmail();
            finishWithResult(
                    MixPanelIntentFactory.createFreeRidesShareIntent(this, code, "email"));
        } else if (v.equals(facebookButton)) {
            ((SharePromoCodePresenter) getPresenter()).shareLink();
            finishWithResult(
                    MixPanelIntentFactory.createFreeRidesShareIntent(this, code, "facebook"));
        } else if (v.equals(twitterButton)) {
            ((SharePromoCodePresenter) getPresenter()).sendShareTwitter();
            finishWithResult(
                    MixPanelIntentFactory.createFreeRidesShareIntent(this, code, "twitter"));
        } else if (v.equals(otherButton)) {
            ((SharePromoCodePresenter) getPresenter()).sendShareOther();
            finishWithResult(
                    MixPanelIntentFactory.createFreeRidesShareIntent(this, code, "other"));
        }
    }

    @Override
    public void copyToClipboard(String code) {
        // The code serves as both the clip label and the clip text, and the toast message is
        // formatted with it too.
        ClipData clip = ClipData.newPlainText(code, code);
        clipboardManager.setPrimaryClip(clip);
        Toast.makeText(this, getString(R.string.copied_to_clipboard, code), Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void showPromoDetails(String code, String amount, String fullAmountAndCurrency) {
        // Only fullAmountAndCurrency reaches the screen; the plain amount argument is not used
        // here.
        bodyText.setText(getResources()
                .getString(R.string.share_copy, fullAmountAndCurrency));
        codeText.setText(code);
    }

    @Override
    public void shareBySms(PromotionCode promotionCode) {
        Intent intent = shareRouter.getSmsIntent(promotionCode);
        startActivity(intent);
    }

    @Override
    public void shareByEmail(PromotionCode promotionCode) {
        Intent intent = shareRouter.getEmailIntent(promotionCode);
        // resolveActivity returns null when no installed app handles the intent, and starting it
        // then would throw ActivityNotFoundException, so in that case the tap does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void shareViaTwitter(PromotionCode promotionCode) {
        Intent intent = shareRouter.getTwitterIntent(promotionCode);
        startActivity(intent);
    }

    @Override
    public void shareOther(PromotionCode promotionCode) {
        Intent intent = shareRouter.getOtherIntent(promotionCode);
        startActivity(intent);
    }

    @Override
    public void showNoResults() {
        // The presenter calls this when it has no promotion, so the screen closes instead of
        // showing empty fields.
        finish();
    }

    @Override
    public void shareLink(PromotionCode promotionCode, String contentUrl, String imageUrl) {
        // The description is formatted with code, currency and amount in that order; both URLs
        // come from the presenter's shareLink.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(getString(R.string.share_message_title))
                .setContentDescription(getString(R.string.share_message_body, promotionCode.getCode(),
                        promotionCode.getCurrency(),
                        promotionCode.getAmount()))
                .setImageUrl(Uri.parse(imageUrl))
                .setContentUrl(Uri.parse(contentUrl))
                .build();

        shareDialog.show(content);
    }

    /**
     * No method adds to args, so build gives an explicit intent for this activity carrying an
     * empty extras bundle.
     */
    public static class Builder {

        private final Bundle args = new Bundle();

        private Builder() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, SharePromoCodeActivity.class);
            intent.putExtras(args);
            return intent;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is forwarded to callbackManager, the Facebook
        // SDK object that processes results returned to this activity.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
