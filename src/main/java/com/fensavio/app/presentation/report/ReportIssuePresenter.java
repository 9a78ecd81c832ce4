/*
 * A presenter with no behaviour: the constructor ignores its Context and both lifecycle hooks are
 * empty.
 */
package com.fensavio.app.presentation.report;

import android.content.Context;

import com.fensavio.app.presentation.common.BasePresenter;

public class ReportIssuePresenter extends BasePresenter<Object> {

    public ReportIssuePresenter(Context context) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
