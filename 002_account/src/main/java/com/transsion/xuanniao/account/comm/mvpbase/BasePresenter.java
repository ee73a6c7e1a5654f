package com.transsion.xuanniao.account.comm.mvpbase;

import java.lang.ref.WeakReference;

/**
 * Holds its view weakly between attachView and detachView, so a finished screen is not kept alive
 * by a pending request.
 */
public class BasePresenter<V extends IView> implements IPresenter<V> {
    private WeakReference<V> view;

    @Override
    public void attachView(V view) {
        this.view = new WeakReference<>(view);
    }

    @Override
    public void detachView() {
        if (view != null) {
            view.clear();
            view = null;
        }
    }

    protected V getIView() {
        return view == null ? null : view.get();
    }

    protected boolean isViewAttached() {
        return getIView() != null;
    }
}
