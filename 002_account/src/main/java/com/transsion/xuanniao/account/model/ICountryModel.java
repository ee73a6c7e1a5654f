package com.transsion.xuanniao.account.model;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.model.data.CountryData;

public interface ICountryModel {
    <T> void getCountriesFromNet(Context context, NetCallBack<T> callBack);
    /**
     * The cache file is named after the language, so reads and writes must use the same one.
     */
    void getCountriesFromCash(Context context, NetCallBack<CountryData> callBack);
    void saveCountryToCash(Context context, CountryData countryData);
}
