/*
 * Declares a page callback that receives the list of countries to display, alongside the base view
 * contract.
 */
package com.transsion.xuanniao.account.login.presenter;

import com.transsion.xuanniao.account.comm.mvpbase.IView;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

public interface ICountryView extends IView {
    void fillDataToPage(ArrayList<CountryData.Country> countries);
}
