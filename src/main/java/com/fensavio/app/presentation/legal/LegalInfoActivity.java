/*
 * Shows a legal document in a WebView, chosen by a policy key passed in the launch Intent.
 * injectDependencies reads the key, normalises it to legal, privacy or promotional, and sets the
 * title. Each onResume hands the key to LegalInfoPresenter, which builds a locale-specific URL and
 * calls back into showUrl. Links stay inside the WebView, and a shared main-thread Handler swaps
 * the progress bar for the WebView a fixed delay after each load request.
 */
package com.fensavio.app.presentation.legal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fensavio.app.R;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;

public class LegalInfoActivity extends BaseActivity implements LegalInfoContract.LegalInfoView {

    /**
     * Static, so one main-thread Handler is shared by all instances; only showUrl posts to it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private WebView webView;
    /**
     * Normalised key from applyPolicy; if it is still null at onResume, legal is used.
     */
    private String policy;
    private ProgressBar progressBar;

    @Override
    protected BasePresenter createPresenter() {
        return createLegalInfoPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(false, ToolbarStyle.CHILD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the page is requested again each time the screen returns.
        if (getPresenter() != null) {
            ((LegalInfoPresenter) getPresenter()).setPolicy(policy != null ? policy : "legal");
            ((LegalInfoPresenter) getPresenter()).loadPolicyUrl();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        webView.setDrawingCacheEnabled(true);
        // Routes link clicks and page start and finish events through LegalWebViewClient, which
        // drives the progress bar.
        webView.setWebViewClient(new LegalWebViewClient());
        progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
    }

    @Override
    protected void initListeners() {
        //NoOp
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_webview;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    public void injectDependencies() {
        if (getExtras() != null) {
            applyPolicy(getExtras().getString("extra::policy"));
        }
    }

    protected LegalInfoPresenter createLegalInfoPresenter() {
        LegalInfoPresenter presenter = new LegalInfoPresenter();
        presenter.attachView(this);
        return presenter;
    }

    /**
     * Maps the raw extra to a title and a stored key. Null becomes the empty string first, because
     * switching on a null String throws. For example, privacy gives the title Privacy Policy and
     * the key privacy, while null or an unknown value such as terms falls to default, giving Legal
     * Information and the key legal.
     */
    private void applyPolicy(String policy) {
        String safePolicy = policy != null ? policy : "";
        switch (safePolicy) {
            case "legal":
                setTitle("Legal Information");
                this.policy = policy;
                break;
            case "privacy":
                setTitle("Privacy Policy");
                this.policy = policy;
                break;
            case "promotional":
                setTitle("Promotional T & C");
                this.policy = policy;
                break;
            default:
                setTitle("Legal Information");
                this.policy = "legal";
                break;
        }
    }

    @Override
    public void showUrl(String url) {
        webView.loadUrl(url);
        // The reveal is timed, not tied to onPageFinished: 800 ms after the load request the
        // progress bar is hidden and the WebView shown, whether or not the page has loaded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }, 800);
    }

    /**
     * Keeps all link navigation inside this WebView and shows the progress bar from each page
     * start until that page finishes.
     */
    private class LegalWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loaded here, so the WebView is told not to load it a second time.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }

    public static class Builder {

        private final Bundle extras;

        private Builder() {
            extras = new Bundle();
        }

        public static LegalInfoActivity.Builder newBuilder() {
            return new LegalInfoActivity.Builder();
        }

        /**
         * Stores the key under extra::policy, the name injectDependencies reads back.
         */
        public LegalInfoActivity.Builder withPolicy(String policy) {
            extras.putString("extra::policy", policy);
            return this;
        }

        public Intent createIntent(Context context) {
            Intent intent = new Intent(context, LegalInfoActivity.class);
            intent.putExtras(extras);
            return intent;
        }

    }

}
