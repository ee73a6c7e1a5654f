/*
 * Shows the country list for picking a phone calling code. It loads `CountryData.loadData()` into
 * a `CountryListAdapter`, shows it with every group expanded and no group arrow, and wires group
 * and child clicks plus search-box text and editor actions to listener objects that each receive
 * this activity. Whatever the listeners return to the caller is handled outside this activity.
 * `LoginActivity` expects the chosen code back under "key_cc".
 */
package com.transsion.xuanniao.lib.login.view;

import app.country.select.CountryChildClickListener;
import app.country.select.CountryEditorActionListener;
import app.country.select.CountryGroupClickListener;
import app.country.select.CountryListAdapter;
import app.country.select.CountrySearchWatcher;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.model.data.CountryData;

import java.util.ArrayList;

public class CountrySelectActivity extends BaseActivity {
    public ArrayList<CountryData> countries;
    public CountryListAdapter adapter;
    public ExpandableListView countryListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_country_select);
        countries = CountryData.loadData();
        // A caller that omits "key_show_cc" gets true; the flag goes only to the adapter.
        boolean showCC = getIntent().getBooleanExtra("key_show_cc", true);
        adapter = new CountryListAdapter(this, countries, showCC);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        countryListView = findViewById(R.id.countryListView);
        countryListView.setAdapter(adapter);
        // Passing null removes the default expand/collapse arrow drawn beside each group.
        countryListView.setGroupIndicator(null);
        // The count is read once before the loop, while all groups are still collapsed, so it
        // equals the group count; expanding a group inside the loop does not move the bound.
        for (int i = 0, count = countryListView.getCount(); i < count; i++) {
            countryListView.expandGroup(i);
        }
        countryListView.setOnGroupClickListener(new CountryGroupClickListener(this));
        countryListView.setOnChildClickListener(new CountryChildClickListener(this));
        EditText searchView = findViewById(R.id.search_view);
        // The search-box watcher and the editor-action listener both get this activity, so they
        // can reach `countries`, `adapter` and `countryListView` through its public fields.
        final CountrySearchWatcher searchWatcher = new CountrySearchWatcher(this);
        searchView.addTextChangedListener(searchWatcher);
        searchView.setOnEditorActionListener(new CountryEditorActionListener(this));
    }
}
