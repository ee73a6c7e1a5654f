/*
 * Popup listing four address labels from string resources; tapping one passes its position to the
 * registered IEditAddressView and closes the popup. The list order matches makeOptions, so
 * getOptionString turns that saved position back into the label text. Every dismissal, including
 * the one after a tap, tells the registered view that the popup closed.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.transsion.core.log.LogUtils;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.presenter.IEditAddressView;
import com.transsion.xuanniao.account.comm.utils.CastUtils;
import com.transsion.xuanniao.account.comm.widget.api.ILabelWindow;

public class LabelPopupWindow extends BasePopupWindow implements ILabelWindow, AdapterView.OnItemClickListener {

    private IEditAddressView mEditView;
    private static final int POSITION_VALUE = 0;

    public LabelPopupWindow(Activity context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        makeOptions(context);
    }

    @Override
    protected View getLayoutRes() {
        // Keeps the inflated root in mRootView, which initView expects to be the ListView itself.
        mRootView = getLayoutInflater().inflate(R.layout.xn_label_layout, null);
        return mRootView;
    }

    @Override
    protected String getLogTag() {
        return "LabelPopupWindow";
    }

    @Override
    protected void initView() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                mContext.get(),
                R.layout.xn_popup_item_layout,
                makeOptions(mContext.get())
        );
        ListView listView = CastUtils.cast(mRootView,ListView.class);
        // If the root is not available as a ListView, the popup stays without items and only a
        // warning is logged.
        if (listView == null) {
            LogUtils.w(getLogTag(),"initView listView is null");
            return;
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onItemClick);
    }

    @Override
    public void setWindowWidthValue(int width) {
        setWidth(width);
    }

    @Override
    public void showPopupWindow(boolean isBottom, View anchorView) {
        // When isBottom is true, -1 selects the platform's default popup animation; otherwise
        // take_photo_anim is used.
        setAnimationStyle(isBottom ? -1: R.style.take_photo_anim);
        showAsDropDown(anchorView);
    }

    @Override
    public void registerSelectListener(IEditAddressView addressView) {
        mEditView = addressView;
    }

    @Override
    public void unRegisterSelectListener() {
        mEditView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the options array, so it runs from 0 to 3.
        mEditView.setSelectValue(position);
        dismiss();
    }

    @Override
    public void dismiss() {
        // The registered view is told after the popup has closed, and only while one is
        // registered.
        super.dismiss();
        if (mEditView != null) {
            mEditView.onClosePopupWindow();
        }
    }

    /**
     * selectedItem must lie from 0 to 3, the indices of the four options; the strings are read
     * again from the context on each call.
     */
    public static String getOptionString(Context context, int selectedItem) {
        return makeOptions(context)[selectedItem];
    }

    private static String[] makeOptions(Context context) {
        String[] options = {
                context.getString(R.string.xn_label_list_1),
                context.getString(R.string.xn_label_list_2),
                context.getString(R.string.xn_label_list_3),
                context.getString(R.string.xn_label_list_4)
        };
        return options;
    }
}
