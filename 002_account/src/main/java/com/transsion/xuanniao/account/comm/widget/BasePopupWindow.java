/*
 * Base class for popups tied to an Activity. The constructor saves a weak reference to the
 * Activity, asks the subclass for its content view, and then calls initConfigureParam, which makes
 * outside touches dismiss the popup and calls the subclass's initView. The weak reference keeps
 * the popup from holding the Activity in memory.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.transsion.core.log.LogUtils;

import java.lang.ref.WeakReference;

public abstract class BasePopupWindow extends PopupWindow {

    protected View mRootView;

    protected WeakReference<Activity> mContext = null;

    /**
     * The order matters: mContext must be set before getLayoutRes runs, so the subclass can call
     * getLayoutInflater there, and initView runs only after the content view exists, so lookups
     * inside it find the popup's views.
     */
    public BasePopupWindow(Activity context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = new WeakReference<>(context);
        setContentView(getLayoutRes());
        initConfigureParam();
    }

    /**
     * Despite its name, this returns an inflated View rather than a resource id, and it runs
     * during the superclass constructor, before the subclass's own fields are initialized.
     */
    protected abstract View getLayoutRes();

    protected LayoutInflater getLayoutInflater() {
        if (mContext == null) {
            LogUtils.d(getLogTag(), "getLayoutInflater mContext is null");
            return null;
        }
        return mContext.get().getLayoutInflater();
    }

    protected void initConfigureParam() {
        // Touches outside the popup dismiss it.
        setOutsideTouchable(true);
        initView();
    }

    protected abstract String getLogTag();

    protected abstract void initView();

}
