/*
 * Adapter for email-domain suggestions under an email field. haveAssociation takes the current
 * input, fills the list with matching domain suffixes from EmailSuffix and refreshes the view.
 * getView and getEmail then build each row, or the finished address, from that stored input and
 * the suffix at a position. haveAssociation must be called before either of them, because both
 * read inputValue.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.constant.EmailSuffix;

import java.util.ArrayList;

public class EmailAssociationAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds only domain suffixes (the text after "@"), never full addresses.
     */
    private ArrayList<String> association;
    /**
     * Last input passed to haveAssociation; it is null until the first call.
     */
    private String inputValue;

    public EmailAssociationAdapter(Context context){
        this.context = context;
        association = new ArrayList<>();
    }

    @Override
    public int getCount() {
        if(association != null){
            return association.size();
        } else {
            return 0;
        }
    }

    public boolean haveAssociation(String inputValue){
        this.inputValue = inputValue;
        association.clear();
        boolean haveAssociation = false;
        if(!TextUtils.isEmpty(inputValue)){
            EmailSuffix suffix = new EmailSuffix();
            if (inputValue.contains("@") && inputValue.indexOf("@") >= 1) {
                // With more than one "@", only the text between the first and second "@" is
                // matched, so "a@b@c" filters by "b".
                String[] parts = inputValue.split("@");
                if(parts.length == 1){
                    association.addAll(suffix.mainEmailSuffixes);
                } else {
                    for(String item : suffix.mainEmailSuffixes){
                        if(item.startsWith(parts[1])){
                            association.add(item);
                        }
                    }
                    for(String item : suffix.subEmailSuffixes){
                        if(item.startsWith(parts[1])){
                            association.add(item);
                        }
                    }
                }
            } else {
                association.addAll(suffix.mainEmailSuffixes);
            }
            haveAssociation = association.size() > 0;
        }
        // Refreshes even for empty input, so the drop-down empties when the field is cleared.
        notifyDataSetChanged();
        return haveAssociation;
    }

    @Override
    public Object getItem(int position) {
        if(association != null){
            return association.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getEmail(int position){
        if(inputValue.contains("@")){
            return inputValue.substring(0, inputValue.indexOf("@") + 1) + association.get(position);
        } else {
            return inputValue + "@" + association.get(position);
        }
    }

    /**
     * The row shows the local part, wrapped if long, followed by "@" and the suffix, and only the
     * "@" and suffix are colored with the primary text color.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.xn_item_email_association, null, false);
            Holder holder = new Holder();
            holder.item = convertView.findViewById(R.id.item);
            convertView.setTag(holder);
        }
        Holder holder = (Holder) convertView.getTag();

        SpannableString ss = null;
        String value = null;
        if(inputValue.contains("@")){
            value = inputValue.substring(0, inputValue.indexOf("@"));
        } else {
            value = inputValue.substring(0, inputValue.length());
        }

        // Break the local part into lines of 25 characters; each inserted newline shifts the highlight start
        int start = value.length();
        int index = 0;
        StringBuilder sb = new StringBuilder();
        // Example: a local part of 30 characters becomes its first 25 characters, a newline, then
        // the last 5, so start moves from 30 to 31 and still points at the "@".
        if(value.length() > 24){
            sb.append(value.substring(0, 25)).append("\n");
            index = 25;
            start++;
        }
        if(value.length() > 49){
            sb.append(value.substring(25, 50)).append("\n");
            index = 50;
            start++;
        }
        // Only three breaks are inserted, so anything past 75 characters stays on the fourth line
        // unwrapped.
        if(value.length() > 74){
            sb.append(value.substring(50, 75)).append("\n");
            index = 75;
            start++;
        }
        if(index < value.length()){
            sb.append(value.substring(index));
        }
        ss = new SpannableString(sb.toString() + "@" + association.get(position));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getColor(R.color.os_text_primary_color));
        // The span runs from the "@" to the end of the text, so the local part keeps the
        // TextView's default color.
        ss.setSpan(foregroundColorSpan, start, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.item.setText(ss);
        return convertView;
    }

    /**
     * Caches the row's TextView in the view's tag, so recycled rows skip findViewById.
     */
    class Holder {
        public TextView item;
    }
}
