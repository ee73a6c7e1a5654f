/*
 * Declares country-list access: fetching from the network or from the local cache, with results
 * delivered through a NetCallBack, and saving a response to the cache.
 */
package com.transsion.xuanniao.account.model;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.model.data.CountryData;

public interface ICountryModel {
    <T> void getCountriesFromNet(Context context, NetCallBack<T> callBack);
    void getCountriesFromCache(Context context, NetCallBack<CountryData> callBack);
    void saveCountryToCache(Context context, CountryData countryData);
}
