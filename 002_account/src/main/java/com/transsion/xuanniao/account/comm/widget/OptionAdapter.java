/*
 * Adapter that shows each OptionItem's optionName in a single-text row, reusing row views through
 * a Holder kept in the view tag.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.OptionItem;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends BaseAdapter {
    private List<OptionItem> optionItems;
    private Context context;

    public OptionAdapter(Context context) {
        this.context = context;
        // The list is created here and never replaced, so the null checks below always pass.
        optionItems = new ArrayList<>();
    }


    /**
     * Appends to the current items rather than replacing them: two calls with three items each
     * give six rows.
     */
    public void setData(List<OptionItem> optionItem) {
        optionItems.addAll(optionItem);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (optionItems != null) {
            return optionItems.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (optionItems != null) {
            return optionItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only for a new row; recycled views skip this and reuse their stored Holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.xn_item_option, null, false);

            Holder holder = new Holder();
            holder.item = convertView.findViewById(R.id.optionItem);
            convertView.setTag(holder);
        }
        Holder holder = (Holder) convertView.getTag();
        OptionItem item = optionItems.get(position);
        // A null item or an empty name leaves the row's text as it is.
        if (item != null && !TextUtils.isEmpty(item.optionName)) {
            holder.item.setText(item.optionName);
        }
        return convertView;
    }

    public class Holder {
        public TextView item;
    }
}
