/*
 * Lists the libraries used, adding one SingleLicenceView row per library to a container.
 * LicencePresenter pushes three parallel arrays of names, URLs and licence texts through
 * showLicences. The activity holds no data beyond that container.
 */
package com.fensavio.app.presentation.licence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.fensavio.app.R;
import com.fensavio.app.presentation.common.BaseActivity;
import com.fensavio.app.presentation.common.BasePresenter;
import com.fensavio.app.presentation.view.SingleLicenceView;

/**
 * Dumb activity - only instantiates the presenter and displays the licences.
 */
public class LicenceActivity extends BaseActivity implements LicenceView {

    private LinearLayout container;

    @Override
    protected BasePresenter createPresenter() {
        return createLicencePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setupToolbar(false, ToolbarStyle.CHILD);
        container = (LinearLayout) findViewById(R.id.licence_container);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_licence;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    protected LicencePresenter createLicencePresenter() {
        LicencePresenter presenter = new LicencePresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void injectDependencies() {

    }

    @Override
    public void showLicences(String[] libraries, String[] urls, String[] licences) {
        // Rows are added only when the child count differs from the library count, so pushing the
        // same arrays again after all rows exist adds nothing; for example, 5 libraries and 5
        // children skip the loop.
        if (container.getChildCount() != libraries.length) {
            for (int i = 0; i < libraries.length; i++) {
                SingleLicenceView licenceView = new SingleLicenceView(this);
                // All three arrays are read at the same index, so urls and licences need at least
                // as many entries as libraries or this throws ArrayIndexOutOfBoundsException.
                licenceView.setLicenceInfo(libraries[i], urls[i], licences[i]);
                container.addView(licenceView);
            }
        }
    }

    /**
     * Builds the launch Intent; no extras are put into the bundle, so it stays empty.
     */
    public static class Builder {

        private final Bundle extras;

        private Builder() {
            extras = new Bundle();
        }

        public static LicenceActivity.Builder newBuilder() {
            return new LicenceActivity.Builder();
        }

        public Intent createIntent(Context context) {
            Intent intent = new Intent(context, LicenceActivity.class);
            intent.putExtras(extras);
            return intent;
        }
    }

}
