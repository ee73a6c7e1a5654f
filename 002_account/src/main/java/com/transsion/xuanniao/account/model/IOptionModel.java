/*
 * Returns the OptionItem list directly, with no callback and no checked exception.
 */
package com.transsion.xuanniao.account.model;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.OptionItem;

import java.util.List;

public interface IOptionModel {
    //获取设置列表
    List<OptionItem> getOptionData(Context mContext);
}
