/*
 * List adapter showing one checkbox row per cloud data item. Checkbox changes are written straight
 * into each CloudItem's select flag in the list it was given. setSelect leaves exactly one row
 * selected for a valid position, and getSelects turns the flags into an array of category ids for
 * the clearing call.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CloudItem;

import java.util.ArrayList;

public class ClearDataAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<CloudItem> items;

    public ClearDataAdapter(Context context, ArrayList<CloudItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null){
            return items.size();
        }
        return 0;
    }

    @Override
    public CloudItem getItem(int position) {
        if (items != null){
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int[] getSelects() {
        ArrayList<CloudItem> cloudItems = new ArrayList<>();
        // Collects the category of every item whose select flag is false, in list order. For
        // example, with items of categories 1, 2 and 4 and only the second selected, it returns
        // [1, 4]. Unlike getCount, it throws if items is null.
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).select) {
                cloudItems.add(items.get(i));
            }
        }
        int[] selectKeys = new int[cloudItems.size()];
        for (int i = 0; i < cloudItems.size(); i++) {
            selectKeys[i] = cloudItems.get(i).category;
        }
        return selectKeys;
    }

    public ArrayList<CloudItem> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent; the holder is then cached in the tag so recycled rows
            // skip the view lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.xn_item_cloud, null, false);
            Holder holder = new Holder();
            holder.selectCheck = convertView.findViewById(R.id.selectCheck);
            holder.label = convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        }
        Holder holder = (Holder) convertView.getTag();
        holder.label.setText(items.get(position).resId);
        // The old listener is removed before setChecked so that restoring a recycled row's state
        // does not write into another item.
        holder.selectCheck.setOnCheckedChangeListener(null);
        holder.selectCheck.setChecked(items.get(position).select);
        // The position is stored on the checkbox because the same view is reused for different
        // rows.
        holder.selectCheck.setTag(position);
        holder.selectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int index = Integer.parseInt(String.valueOf(compoundButton.getTag()));
                items.get(index).select = isChecked;
            }
        });

        return convertView;
    }

    class Holder {
        public CheckBox selectCheck;
        public TextView label;
    }

    /**
     * Sets select to true only at the given position and to false everywhere else, then redraws;
     * an out-of-range position clears every flag.
     */
    public void setSelect(int position){
        for (int i = 0; i < items.size(); i++) {
            items.get(i).select = i == position;
        }
        notifyDataSetChanged();
    }
}
