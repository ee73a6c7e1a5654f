/*
 * Hosts a list of format strings through a FormatViewAdapter that is created on the first
 * setFormats call and reused afterwards; the style and error setters pass straight through to that
 * adapter.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.xuanniao.account.R;

import java.util.ArrayList;

public class FormatView extends FrameLayout {
    private ListView listView;
    private FormatViewAdapter adapter;

    public FormatView(@NonNull Context context) {
        super(context);
    }

    public FormatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.xn_format_view, this, true);
        initView();
    }

    private void initView() {
        listView = findViewById(R.id.listView);
    }

    /**
     * Later calls keep the adapter and refresh it with the new list, so the ListView is bound only
     * once.
     */
    public void setFormats(ArrayList<String> formats) {
        if (adapter == null) {
            adapter = new FormatViewAdapter(getContext());
            adapter.setFormats(formats);
            listView.setAdapter(adapter);
        } else {
            adapter.setFormats(formats);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter exists only after the first setFormats call, so this and setTextStyleError need
     * that call first; the new style shows on the next row bind, since no refresh is requested
     * here.
     */
    public void setTextStyle(int styleId) {
        adapter.setStyleId(styleId);
    }

    public void setTextStyleError(int styleId) {
        adapter.setStyleErrorId(styleId);
    }

    /**
     * Ignored until setFormats has created the adapter; the adapter redraws the rows itself.
     */
    public void setError(int position) {
        if (adapter != null) {
            adapter.setErrorPosition(position);
        }
    }
}
