/*
 * Activity that loads one URL into a WebView. The URL and the showTitle flag come from the extras
 * written by WebViewIntentBuilder, and the keys on both sides must match. showTitle chooses the
 * toolbar style, and when it is set the page's own title replaces the activity title once loading
 * ends. PageClient shows the progress bar while a page loads and hides it when loading finishes.
 */
package com.fensavio.app.presentation.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fensavio.app.R;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;

/**
 * Shows one web page given by the launch extras. With showTitle the toolbar takes the page title;
 * otherwise it shows none.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private boolean showTitle;

    @Override
    protected BasePresenter createPresenter() {
        return new WebPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showTitle is read here, so it reflects the extras only if injectDependencies has already
        // run within super.onCreate.
        setupToolbar(false, showTitle ? ToolbarStyle.CHILD : ToolbarStyle.PARENT);
    }

    @Override
    public void injectDependencies() {
        if (getExtras() != null) {
            // Without extras the URL stays null and showTitle stays false.
            url = getExtras().getString("extra::url");
            showTitle = getExtras().getBoolean("extra::show::title");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // JavaScript is on for the loaded pages, but access to local files through the WebView is
        // switched off.
        settings.setAllowFileAccess(false);
        // Installing any WebViewClient keeps link navigation inside this WebView instead of
        // handing links to a browser.
        webView.setWebViewClient(new PageClient());
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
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

    private class PageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Also fires on every later navigation inside the page, so the bar reappears for each
            // new load.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            if (showTitle) {
                // Takes whatever title the page reports, which may be empty if the page declares
                // none.
                setTitle(view.getTitle());
            }
        }
    }

    /**
     * Writes the extras that injectDependencies reads.
     */
    public static class WebViewIntentBuilder {

        private final Bundle extras;

        private WebViewIntentBuilder() {
            extras = new Bundle();
        }

        public static WebViewIntentBuilder newBuilder() {
            return new WebViewIntentBuilder();
        }

        public WebViewIntentBuilder setUrl(String url) {
            extras.putString("extra::url", url);
            return this;
        }

        public WebViewIntentBuilder setShowTitle(boolean showTitle) {
            extras.putBoolean("extra::show::title", showTitle);
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtras(extras);
            return intent;
        }
    }
}
