/*
 * Adapter that shows each format string in its own row and paints at most one row, the one at
 * errorPosition, with the error text style instead of the normal one.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;

import java.util.ArrayList;

public class FormatViewAdapter extends BaseAdapter {
    private ArrayList<String> formats;
    private Context context;
    /**
     * -1 matches no row, since positions start at 0, so no row is flagged until setErrorPosition
     * is called.
     */
    private int errorPosition = -1;
    private int styleId = R.style.font_black_12_t40;
    private int styleErrorId = R.style.font_error_12;

    public FormatViewAdapter(Context context) {
        this.context = context;
    }

    public void setErrorPosition(int errorPosition) {
        this.errorPosition = errorPosition;
        notifyDataSetChanged();
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public void setStyleErrorId(int styleErrorId) {
        this.styleErrorId = styleErrorId;
    }

    /**
     * Keeps the given list itself and does not refresh; callers request notifyDataSetChanged.
     */
    public void setFormats(ArrayList<String> formats) {
        this.formats = formats;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (formats != null) {
            return formats.size();
        }
        return 0;
    }

    @Override
    public String getItem(int position) {
        return formats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is inflated once and reused through the Holder stored as its view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.xn_item_format_view, null, false);

            Holder holder = new Holder();
            holder.format = convertView.findViewById(R.id.format);
            convertView.setTag(holder);
        }
        Holder holder = (Holder) convertView.getTag();
        holder.format.setText(formats.get(position));
        // Both branches set the appearance, so a reused row that was the error row drops the error
        // style; with errorPosition 2, only the third row gets styleErrorId.
        if (errorPosition == position) {
            holder.format.setTextAppearance(styleErrorId);
        } else {
            holder.format.setTextAppearance(styleId);
        }
        return convertView;
    }

    class Holder {
        public TextView format;
    }
}
