/*
 * A generic base fragment that creates its presenter in onCreate, before any view exists, and
 * detaches it in onDestroy. onCreateView inflates the subclass layout without attaching it to the
 * container, then calls bindViews with the new view and only afterwards initViews, so initViews
 * can rely on the bound fields.
 */
package com.fensavio.app.presentation.common;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment<V extends BasePresenter> extends Fragment {

    private V presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.presenter = createPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        bindViews(view);

        initViews();

        return view;
    }

    @Override
    public void onDestroy() {
        // Detaches only while a view is still attached, then drops the presenter so getPresenter
        // returns null.
        if (presenter != null && presenter.getView() != null) {
            presenter.detachView();
            presenter = null;
        }
        super.onDestroy();
    }

    protected V getPresenter() {
        return presenter;
    }

    protected abstract void initViews();

    protected abstract void bindViews(View view);

    protected abstract V createPresenter();

    @LayoutRes
    protected abstract int getLayoutResId();
}
