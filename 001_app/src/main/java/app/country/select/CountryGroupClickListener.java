/*
 * Consumes every tap on a group header by returning true, so a tap never expands or collapses a
 * group.
 */
package app.country.select;

import android.view.View;
import android.widget.ExpandableListView;

import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;

public class CountryGroupClickListener implements ExpandableListView.OnGroupClickListener {

    public CountryGroupClickListener(CountrySelectActivity activity) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        return true;
    }
}
