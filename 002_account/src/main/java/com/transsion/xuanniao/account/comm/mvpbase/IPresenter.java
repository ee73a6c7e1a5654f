/*
 * Presenter contract: attach a view, and later detach it.
 */
package com.transsion.xuanniao.account.comm.mvpbase;

public interface IPresenter<T extends IView> {
    void attachView(T view);
    void detachView();
}
