/*
 * Loads the country list in one of two ways: by posting the client id and resource language to a
 * network endpoint, or by reading a JSON text file from the app cache directory. It also writes
 * responses back to that file. Both cache methods return at once and do their work on a new
 * thread, so their callbacks are invoked from that worker thread. A cache read falls back to a
 * built-in default list when nothing is read. It clears selection flags on parsed entries and
 * reports any parse exception through onFailed(null, null).
 */
package com.transsion.xuanniao.account.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.api.XNApiManager;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetWorkProxy;
import com.transsion.xuanniao.account.comm.utils.FileUtil;
import com.transsion.xuanniao.account.model.ICountryModel;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.CountryListReq;

public class CountryModel implements ICountryModel {

    @Override
    public <T> void getCountriesFromNet(Context context, NetCallBack<T> callBack) {
        NetWorkProxy netWorkProxy = new NetWorkProxy(context);
        CountryListReq countryListReq = new CountryListReq();
        // The client id and the localized language string decide which list the server returns.
        countryListReq.appId = XNApiManager.instance().getClientId();
        countryListReq.language = context.getResources().getString(R.string.xn_language);
        // The reply type T is chosen by the caller, and the reply is passed unchanged to callBack.
        netWorkProxy.requestPost("/app/country/list", countryListReq,callBack);
    }

    @Override
    public void getCountriesFromCache(Context context, NetCallBack<CountryData> callBack) {
        new Thread(() -> {
            CountryListReq countryListReq = new CountryListReq();
            countryListReq.appId = XNApiManager.instance().getClientId();
            countryListReq.language = context.getResources().getString(R.string.xn_language);
            // The file is keyed by the resource language. It is only found when saveCountryToCache
            // wrote a file under the same language, taken from the first country.
            String readFileName = context.getCacheDir().getAbsolutePath() + "/" + countryListReq.language + ".txt";
            String jsonStr = FileUtil.readTxtFile(readFileName);
            // A null or empty read result falls back to makeCountryData, so a list is still
            // delivered before anything has been cached.
            if (TextUtils.isEmpty(jsonStr)) {
                CountryData defaultData = CountryData.makeCountryData(context);
                callBack.postSuccess(defaultData);
            } else {
                //trans json string to CountryData
                try {
                    Gson gson = new Gson();
                    CountryData countryListRsp = gson.fromJson(jsonStr, CountryData.class);
                    //初始化国家选中
                    for (CountryData.Country country : countryListRsp.countries) {
                        country.isSelected = false;
                    }
                    callBack.postSuccess(countryListRsp);
                } catch (Exception e) {
                    // Malformed JSON, or JSON without a countries array (which throws in the loop
                    // above), ends up here.
                    callBack.onFailed(null, null);
                }
            }
        }).start();
    }

    @Override
    public void saveCountryToCache(Context context, CountryData rsp) {
        new Thread(()->{
            // A null or empty list is never written, which leaves any earlier cache file in place.
            if(rsp != null && rsp.countries != null && rsp.countries.size() > 0) {
                Gson gson = new Gson();
                String json = gson.toJson(rsp);
                String path = context.getCacheDir().getAbsolutePath();
                // For example, a first country with language "en" gives the file "en.txt" in the
                // cache directory.
                String fileName = rsp.countries.get(0).language + ".txt";
                FileUtil.writeTxtToFile(json, path, fileName);
            }
        }).start();
    }
}
