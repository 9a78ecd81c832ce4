/*
 * Holds a presenter's view through a WeakReference, so the presenter does not keep a destroyed
 * screen in memory. getView returns null both after detachView and once the view has been garbage
 * collected, so callers check it before use.
 */
package com.fensavio.app.presentation.common;

import android.support.annotation.Nullable;

import com.fensavio.app.model.bootstrap.SessionStore;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V> {

    protected SessionStore sessionStore;
    private WeakReference<V> viewRef;

    protected BasePresenter() {
    }

    @Nullable
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    protected boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    public abstract void onStart();

    public abstract void onStop();
}
