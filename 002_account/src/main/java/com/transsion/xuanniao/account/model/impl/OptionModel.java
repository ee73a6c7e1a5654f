/*
 * Builds the option list shown to the user; it currently yields one logout entry labelled from
 * string resources.
 */
package com.transsion.xuanniao.account.model.impl;

import android.content.Context;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.IOptionModel;
import com.transsion.xuanniao.account.model.data.OptionItem;

import java.util.ArrayList;
import java.util.List;

public class OptionModel implements IOptionModel {

    @Override
    public List<OptionItem> getOptionData(Context context) {
        List<OptionItem> dataList = new ArrayList<>();
        OptionItem logout = new OptionItem();
        // Each call returns a new list holding this single item with type 1 and the xn_logout
        // text, so callers may change the list freely.
        logout.optionType = 1;
        logout.optionName = context.getString(R.string.xn_logout);
        dataList.add(logout);
        return dataList;
    }
}
