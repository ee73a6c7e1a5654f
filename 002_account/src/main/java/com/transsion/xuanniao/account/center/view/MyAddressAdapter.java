/*
 * Binds address records to rows of xn_item_address for a ListView. Each row shows the name with up
 * to two tags (the default marker and the record's label), a masked phone number, and one address
 * line joined from country, province, district and street. The edit area of each row stores its
 * position and passes that row's record to the OnEdit callback. setAddresses swaps the backing
 * list and refreshes the list.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.utils.FormatUtil;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import tech.palm.lib.widget.TagTextView;

public class MyAddressAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference as given; getView reads it directly without a null check, so it must be
     * non-null whenever getCount is above zero.
     */
    private ArrayList<AddressesListRes.Address> addresses;
    private OnEdit onEdit;
    private int width;
    private int height;
    private BidiFormatter bidiFormatter;

    public MyAddressAdapter(Context context, ArrayList<AddressesListRes.Address> addresses) {
        this.context = context;
        this.addresses = addresses;
        // Screen size reduced to a fraction: 1080x2400 pixels gives width 1080/25 = 43 and height
        // 2400/38 = 63 after integer division.
        this.width = context.getResources().getDisplayMetrics().widthPixels;
        this.height = context.getResources().getDisplayMetrics().heightPixels;
        height /= 38;
        width /= 25;
        bidiFormatter = BidiFormatter.getInstance();
    }

    public void setAddresses(ArrayList<AddressesListRes.Address> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    public ArrayList<AddressesListRes.Address> getAddresses() {
        return addresses;
    }

    @Override
    public int getCount() {
        if (addresses != null) {
            return addresses.size();
        } else {
            return 0;
        }
    }

    @Override
    public AddressesListRes.Address getItem(int position) {
        // A null list gives a null item; a position outside the list throws.
        if (addresses != null) {
            return addresses.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only new rows are inflated and get a Holder; recycled rows reuse the Holder stored in
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.xn_item_address, null, false);
            Holder holder = new Holder();
            holder.fullName = convertView.findViewById(R.id.fullName);
            holder.phone = convertView.findViewById(R.id.phone);
            holder.address = convertView.findViewById(R.id.address);
            holder.edit = convertView.findViewById(R.id.edit);
            convertView.setTag(holder);
        }
        Holder holder = (Holder) convertView.getTag();
        AddressesListRes.Address address = addresses.get(position);
        holder.fullName.setText(address.userName);
        String addressDefault = null;
        String label = null;
        // Counts which tags apply: 0 when neither is set, 1 when only one is, 2 when both are.
        int tagCount =  0;

        if(address.defaultFlag){
            addressDefault = context.getString(R.string.xn_address_default);
            tagCount = tagCount + 1 ;
        }
        if(!TextUtils.isEmpty(address.label)){
            label = address.label;
            tagCount = tagCount + 1;
        }
        holder.fullName.setTagsIndex(TagTextView.TAGS_INDEX_AT_END);
        holder.fullName.setTagTextSize(10);
        holder.fullName.setTagTextColor(ContextCompat.getColor(holder.fullName.getContext(),R.color.os_text_tertiary_color));
        holder.fullName.setTagsBackgroundStyle(R.drawable.xn_radius_gray_bg);
        switch (tagCount){
            case 0:
                break;
            case 1:
                // With one tag, the label is used when there is no default marker, else the
                // default marker; either way it is padded with two spaces on each side.
                holder.fullName.setSingleTagAndContent(Objects.requireNonNull(TextUtils.isEmpty(addressDefault)?"  "+label+"  ":"  "+addressDefault+"  "),address.userName);
                break;
            case 2:
                List<String> tags = new ArrayList<String>();
                tags.add("  "+addressDefault+"  ");
                tags.add("  "+label+"  ");
                holder.fullName.setMultiTagAndContent(tags,address.userName);
                break;
            default:
                break;
        }

        // The phone is masked by FormatUtil, then wrapped left-to-right so its digits keep their
        // order in right-to-left layouts.
        holder.phone.setText(bidiFormatter.unicodeWrap(FormatUtil.markPhone(address.phone), TextDirectionHeuristics.LTR));
        StringBuilder stringBuilder = new StringBuilder();
        if(!TextUtils.isEmpty(address.country)){
            stringBuilder.append(address.country.trim()).append(" ");
        }
        // Province and district are joined with no space between them. For country "X", province
        // "A", district "B" and address "C" the line reads "X AB C". Each part is trimmed except
        // the street address.
        if(!TextUtils.isEmpty(address.province) && !TextUtils.isEmpty(address.district)){
            stringBuilder.append(address.province.trim()).append(address.district.trim()).append(" ");
        }else if(!TextUtils.isEmpty(address.province) && TextUtils.isEmpty(address.district)){
            stringBuilder.append(address.province.trim()).append(" ");
        } else if(TextUtils.isEmpty(address.province) && !TextUtils.isEmpty(address.district)){
            stringBuilder.append(address.district.trim()).append(" ");
        }
        if(!TextUtils.isEmpty(address.address)){
            stringBuilder.append(address.address);
        }

        holder.address.setText(stringBuilder.toString());
        // The row's position is stored on the edit view and read back on click. A recycled row
        // therefore reports its current position, not the one it had when first bound.
        holder.edit.setTag(position);
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = String.valueOf(v.getTag());
                int index = Integer.parseInt(tag);
                if (onEdit != null) {
                    onEdit.onEdit(getItem(index));
                }
            }
        });
        return convertView;
    }

    public class Holder {
        public TagTextView fullName;
        public TextView label;
        public TextView addressDefault;
        public TextView phone;
        public TextView address;
        public LinearLayout edit;
    }

    public void setOnEdit(OnEdit edit) {
        onEdit = edit;
    }

    public interface OnEdit {
        void onEdit(AddressesListRes.Address address);
    }
}
