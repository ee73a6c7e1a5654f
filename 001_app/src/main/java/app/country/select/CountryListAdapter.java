/*
 * Feeds an expandable list with countries grouped under a header name: each CountryData is one
 * group and its inner countries list holds the rows. Group and child views are inflated once, then
 * reused through a holder stored in the view's tag, so each bind only resets text and visibility.
 * The public countries field is replaced by the search watcher, which then calls
 * notifyDataSetChanged.
 */
package app.country.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.model.data.CountryData;

import java.util.ArrayList;

/**
 * 国家列表adapter
 */
public class CountryListAdapter extends BaseExpandableListAdapter {
    /** 上下文 */
    public Context context;
    /** 国家列表数据 */
    public ArrayList<CountryData> countries;
    /** 是否显示国家电话区号 */
    public boolean showCodes;

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param countries 国家数据列表
     * @param showCodes 是否显示国家区号
     */
    public CountryListAdapter(Context context, ArrayList<CountryData> countries, boolean showCodes) {
        this.context = context;
        this.countries = countries;
        this.showCodes = showCodes;
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups, so the list draws nothing until data is set.
        return countries != null ? countries.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position past the end, or a group without a row list, counts as zero rows.
        if (groupPosition < countries.size() && countries.get(groupPosition).countries != null) {
            return countries.get(groupPosition).countries.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return countries.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.countries.get(groupPosition).countries.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are the positions themselves, so a child id is unique only within its group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            // The view is inflated without a parent. The holder caches the title view so later
            // binds skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.xn_item_country_group,
                    null, false);
            CountryGroupHolder holder = new CountryGroupHolder();
            holder.titleView = convertView.findViewById(R.id.groupTitle);
            convertView.setTag(holder);

        }
        CountryGroupHolder groupHolder = (CountryGroupHolder)convertView.getTag();
        // Concatenating with an empty string makes setText receive a string form of the group
        // name.
        groupHolder.titleView.setText(countries.get(groupPosition).groupName + "");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.xn_item_country, null, false);
            CountryChildHolder holder = new CountryChildHolder();
            holder.codeView = convertView.findViewById(R.id.cc_view);
            holder.nameView = convertView.findViewById(R.id.country_view);
            convertView.setTag(holder);
        }

        CountryChildHolder childHolder = (CountryChildHolder)convertView.getTag();
        CountryData.Country country = this.countries.get(groupPosition).countries.get(childPosition);
        childHolder.nameView.setText(country.name);
        // INVISIBLE rather than GONE keeps the code view's space in the row, so names sit in the
        // same place whether or not codes are shown.
        if (showCodes) {
            childHolder.codeView.setVisibility(View.VISIBLE);
            childHolder.codeView.setText(country.code);
        } else {
            childHolder.codeView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows must be selectable, or child taps would not reach the click listener.
        return true;
    }

    /** 国家子项Holder */
    public class CountryChildHolder {
        public TextView nameView;
        public TextView codeView;
    }

    /** 国家分组Holder */
    public class CountryGroupHolder {
        public TextView titleView;
    }
}
