/*
 * Handles a tap on a country row. It sends that country's name and code back to whoever started
 * the selection activity, then closes the activity.
 */
package app.country.select;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;
import com.transsion.xuanniao.lib.model.data.CountryData;

public class CountryChildClickListener implements ExpandableListView.OnChildClickListener {

    public final CountrySelectActivity activity;

    public CountryChildClickListener(CountrySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition,
                                int childPosition, long itemId) {
        // The lookup goes through the adapter's current groups, which the search watcher may have
        // replaced with a filtered copy. This keeps the positions in line with the rows on screen.
        CountryData.Country selected = this.activity.adapter.countries.get(groupPosition).countries.get(childPosition);
        Intent intent = new Intent();
        intent.putExtra("key_cc_name", selected.name);
        intent.putExtra("key_cc", selected.code);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        return false;
    }
}
