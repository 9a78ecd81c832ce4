/*
 * Shows a cancellation policy as HTML in a WebView, with the content fetched through a
 * CancellationPolicyPresenter that this activity creates and attaches to itself. Extras written by
 * the nested builder are read back in injectDependencies. onResume then asks for either a trip
 * policy or a booking policy, but only while no policy HTML is held yet. The presenter answers
 * through showPolicy or the error methods. The menu's show-more entry requests the supplier
 * policy, which replaces the first one, and PolicyWebViewClient switches the progress bar, error
 * view and web view as each page loads.
 */
package com.fensavio.app.presentation.cancellation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensavio.app.R;
import com.fensavio.app.model.data.domain.booking.Location;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;

import java.util.Date;

public class CancellationPolicyActivity extends BaseActivity implements CancellationPolicyView {

    private static final String TAG = CancellationPolicyActivity.class.getSimpleName();

    private WebView webView;
    private ProgressBar progressBar;
    private TextView errorView;

    private Menu menu;

    private String supplierId;
    private String taxiId;
    private String bookingType;
    private Location origin;
    private Location destination;
    private Date scheduledDate;
    private String notes;
    private String tripId;
    /**
     * Starts empty rather than null so the length checks in onResume and showPolicy work before
     * anything arrives; empty means no policy has been loaded yet.
     */
    private String policyHtml = "";

    @Override
    protected BasePresenter createPresenter() {
        // Goes through onConfirm, which attaches this activity as the view before returning, so
        // presenter callbacks can reach it.
        return onConfirm();
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(false, BaseActivity.ToolbarStyle.DIALOG_TRANSPARENT);
    }

    protected CancellationPolicyPresenter onConfirm() {
        CancellationPolicyPresenter cancellationPresenter = new CancellationPolicyPresenter();
        cancellationPresenter.attachView(this);
        return cancellationPresenter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cancellation, menu);
        // Kept so showSearching can look up the show-more entry later; it stays null until the
        // options menu has been created.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.loading_progress_bar);
        errorView = findViewById(R.id.content_error);

        WebSettings webSettings = webView.getSettings();

        // Scripts may run, but they cannot open new windows by themselves.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        //Blocks WebView from having access to device file system
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportZoom(false);
        webSettings.getLoadsImagesAutomatically();

        // Zooms the page out so its full width fits the screen, since zoom is turned off.
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(false);

        webView.setDrawingCacheEnabled(true);
        // The custom client drives the progress and error views and keeps followed links in this
        // WebView.
        webView.setWebViewClient(new PolicyWebViewClient());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on every return to the screen, so this check keeps a policy that has
        // already arrived from being requested again. A non-empty tripId takes priority; otherwise
        // the booking details are sent, with taxiId passed as the presenter's quoteId.
        if (policyHtml.length() == 0) {
            if (!TextUtils.isEmpty(tripId)) {
                ((CancellationPolicyPresenter) getPresenter()).fetchTripPolicy(tripId);
            } else {
                ((CancellationPolicyPresenter) getPresenter()).fetchBookingPolicy(taxiId, bookingType, origin, destination, scheduledDate, notes);
            }
        }
    }

    @Override
    protected void initListeners() {
        /** do nothing **/
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cancellation_policy;
    }

    @Override
    public void injectDependencies() {
        // Without extras every field stays null, and onResume then takes the booking-policy branch
        // because tripId is empty.
        if (getExtras() != null) {
            Bundle extras = getExtras();
            supplierId = extras.getString("supplier::id");
            taxiId = extras.getString("taxi::id");
            bookingType = extras.getString("type");
            // Locations and the date travel as Serializable values under the same keys the builder
            // writes, so they are cast back here.
            origin = (Location) extras.getSerializable("origin");
            destination = (Location) extras.getSerializable("destination");
            scheduledDate = (Date) extras.getSerializable("scheduled::date");
            notes = extras.getString("notes");
            tripId = extras.getString("trip::id");

        } else {
            Log.e(TAG, "No Activity Extras Provided.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.show_more:
                ((CancellationPolicyPresenter) getPresenter()).fetchSupplierPolicy(supplierId);
                break;
        }
        // Always delegates, so the base class still handles the items that are not matched here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showPolicy(String policy) {
        // Line breaks are stripped before loading; for example "<p>a</p>\r\n<p>b</p>" becomes
        // "<p>a</p><p>b</p>".
        String sanitizedPolicy = policy.replace("\n", "").replace("\r", "");

        // The first policy is stored directly. A later one, such as the supplier policy, first
        // blanks the page and hides the show-more entry before taking its place.
        if (policyHtml.length() == 0) {
            policyHtml = sanitizedPolicy;
        } else {
            webView.loadUrl("about:blank");
            showSearching();

            policyHtml = sanitizedPolicy;
        }

        // The null encoding argument leaves the encoding to the WebView. Loading fires the
        // client's onPageStarted and onPageFinished, which show the progress bar and then reveal
        // the web view.
        webView.loadData(policyHtml, "text/html", null);

    }

    @Override
    public void showError(String message) {
        // The message itself is not displayed; the error view takes the place of the web view.
        progressBar.setVisibility(View.GONE);

        webView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoResults() {
        // Every "no results" case shows the same generic snackbar text.
        showSnackbar(getString(R.string.base_generic_error));
    }

    @Override
    public void showNoBookmarks() {
        /** do nothing **/
    }

    // Hides the "show more" menu entry
    private void showSearching() {
        MenuItem item = menu.findItem(R.id.show_more);
        if (item != null) {
            item.setVisible(false);
        }
    }

    /**
     * Instances come only from create. Each setter writes the extra that injectDependencies
     * reads back.
     */
    public static class CancellationPolicyActivityBuilder {
        /**
         * Every setter writes into this one bundle, and build copies it into the intent.
         */
        private final Bundle extras = new Bundle();

        private CancellationPolicyActivityBuilder() {
        }

        public static CancellationPolicyActivityBuilder create() {
            return new CancellationPolicyActivityBuilder();
        }

        public CancellationPolicyActivityBuilder setSupplierId(String supplierId) {
            extras.putString("supplier::id", supplierId);
            return this;
        }

        public CancellationPolicyActivityBuilder setTaxiId(String taxiId) {
            extras.putString("taxi::id", taxiId);
            return this;
        }

        public CancellationPolicyActivityBuilder setBookingType(String type) {
            extras.putString("type", type);
            return this;
        }

        public CancellationPolicyActivityBuilder setPickupLocation(Location origin) {
            extras.putSerializable("origin", origin);
            return this;
        }

        public CancellationPolicyActivityBuilder setDropoffLocation(Location destination) {
            extras.putSerializable("destination", destination);
            return this;
        }

        public CancellationPolicyActivityBuilder setPickupTime(Date scheduledDate) {
            extras.putSerializable("scheduled::date", scheduledDate);
            return this;
        }

        public CancellationPolicyActivityBuilder setTripId(String tripId) {
            extras.putString("trip::id", tripId);
            return this;
        }

        public Intent build(Context context) {
            // An explicit intent aimed at this activity, carrying whichever extras were set.
            Intent intent = new Intent(context, CancellationPolicyActivity.class);
            intent.putExtras(extras);

            return intent;
        }
    }

    private class PolicyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Opens followed links inside this WebView, not in another app, loading them once.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress bar is shown for every page start, including about:blank and followed
            // links.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Reveals the web view and hides the error view, which undoes an earlier showError
            // once any page finishes loading.
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);

            progressBar.setVisibility(View.GONE);
        }
    }
}
