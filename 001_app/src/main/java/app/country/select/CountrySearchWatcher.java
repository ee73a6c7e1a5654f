/*
 * Filters the country list as the user types. The full list stays in the activity, and a filtered
 * copy is handed to the adapter. A group is kept only when its name matches the keyword's first
 * letter, ignoring case. Within a kept group, only countries whose names start with the whole
 * keyword remain. An empty keyword restores the full list.
 */
package app.country.select;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ExpandableListView;

import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;
import com.transsion.xuanniao.lib.model.data.CountryData;

import java.util.ArrayList;

public class CountrySearchWatcher implements TextWatcher {

    public final CountrySelectActivity activity;

    public CountrySearchWatcher(CountrySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable == null) {
            return;
        }

        CountrySelectActivity activity = this.activity;
        String keyword = editable.toString();
        ArrayList<CountryData> mCountries = activity.countries;
        if (!keyword.isEmpty()) {
            mCountries = new ArrayList();
            for (CountryData countryData : this.activity.countries) {
                // Example: keyword "ch" picks only the group named "c" or "C". It then keeps
                // "China" and "Chile" and drops "Canada".
                if (String.valueOf(countryData.groupName).equalsIgnoreCase(String.valueOf(keyword.charAt(0)))) {
                    CountryData newCountryData = new CountryData();
                    newCountryData.countries = new ArrayList();
                    for (int i = 0; i < countryData.countries.size(); i++) {
                        if (countryData.countries.get(i).name.toLowerCase().startsWith(keyword.toLowerCase())) {
                            newCountryData.countries.add(countryData.countries.get(i));
                        }
                    }
                    // Groups left with no match are dropped, so no empty header is shown.
                    if (newCountryData.countries.size() > 0) {
                        newCountryData.groupName = countryData.groupName;
                        mCountries.add(newCountryData);
                    }
                }
            }
        }

        activity.adapter.countries = mCountries;
        activity.adapter.notifyDataSetChanged();
        final ExpandableListView listView = activity.countryListView;
        // Every group is expanded after the swap, because group-header taps are consumed and
        // cannot open groups.
        for (int i = 0, length = activity.adapter.getGroupCount(); i < length; i++) {
            listView.expandGroup(i);
        }
    }
}
