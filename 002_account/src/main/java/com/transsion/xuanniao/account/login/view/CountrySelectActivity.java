/*
 * Shows a search field above a list of countries and keeps the list matched to the text. Each edit
 * refilters the full country list into the shown list and rebuilds the adapter's rows from it. A
 * tap on a row finds the country by its position in the shown list, returns it as the result and
 * closes the screen.
 */
package com.transsion.xuanniao.account.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Country picker. In: "countryCode" (the current dialling code, marked), "notShowCode" (list names
 * only). Out: RESULT_OK with "key_cc" (dialling code) and "key_name" (the shown name). Typing
 * filters by name or code.
 */
public class CountrySelectActivity extends BaseActivity {
    private final ArrayList<CountryData.Country> all = new ArrayList<>();
    /**
     * Runs parallel to the adapter's rows: index i here is the country for row i, and the click
     * handler depends on that.
     */
    private final ArrayList<CountryData.Country> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private boolean notShowCode;
    /**
     * The dialling code to mark; null when the extra is absent, and then no row is marked.
     */
    private String current;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.xn_select_country);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        notShowCode = booleanExtra("notShowCode");
        current = stringExtra("countryCode");
        all.addAll(CountryData.getCountries());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(this);
        search.setId(R.id.search_view);
        search.setHint(R.string.xn_search);
        search.setSingleLine();
        root.addView(search);
        ListView listView = new ListView(this);
        listView.setId(R.id.countryListView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            CountryData.Country c = shown.get(position);
            // key_name carries the name as shown in the list, from getCountryName, not the raw
            // c.name.
            setResult(RESULT_OK, new Intent().putExtra("key_cc", c.code).putExtra("key_name", name(c)));
            finish();
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        // An empty key matches every country, so the first display lists them all.
        filter("");
    }

    private String name(CountryData.Country c) {
        return CountryData.getCountryName(this, c.name);
    }

    private void filter(String text) {
        // Lowercased in the default locale, the same as the names, so name matching ignores case.
        String key = text.trim().toLowerCase(Locale.getDefault());
        shown.clear();
        ArrayList<String> rows = new ArrayList<>();
        for (CountryData.Country c : all) {
            String name = name(c);
            // Names are matched as substrings and codes as prefixes, so "1" keeps every code
            // beginning with 1 but not 81.
            if (key.isEmpty() || name.toLowerCase(Locale.getDefault()).contains(key) || c.code.startsWith(key)) {
                shown.add(c);
                String row = notShowCode ? name : name + "  +" + c.code;
                // The check mark goes only on the current country's row, and only when codes are
                // shown.
                rows.add(c.code.equals(current) && !notShowCode ? row + "  \u2713" : row);
            }
        }
        // The adapter's rows are replaced on every edit, so they stay in the same order as shown.
        adapter.clear();
        adapter.addAll(rows);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
