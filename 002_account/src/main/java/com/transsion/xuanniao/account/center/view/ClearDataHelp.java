/*
 * Reads the cloud sync-state cursor and builds the list of items the user may clear, caching it
 * for later calls.
 */
package com.transsion.xuanniao.account.center.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;

import com.transsion.xuanniao.account.model.data.CloudItem;

import java.util.ArrayList;

import tech.palm.lib.utils.CloudUtils;

public class ClearDataHelp {
    private ArrayList<CloudItem> items;
    private Activity activity;

    public ClearDataHelp(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("all")
    public ArrayList<CloudItem> getDataItems() {
        // If the cursor is null the cache stays null, so this call returns null and the next call
        // queries again.
        if (items == null) {
            Cursor cursor = CloudUtils.getAllCloudSyncState(activity);
            if (cursor != null) {
                items = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String state = cursor.getString(cursor.getColumnIndex("sync_state"));
                    // Keeps only rows whose sync_state text is exactly "true".
                    if (Boolean.TRUE.toString().equals(state)) {
                        CloudItem cloudItem = new CloudItem();
                        // string_id and category are read as text and parsed; non-numeric text
                        // throws NumberFormatException.
                        cloudItem.resId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("string_id")));
                        cloudItem.category = Integer.parseInt(cursor.getString(cursor.getColumnIndex("category")));
                        // category 3 is never offered for clearing
                        if (3 != cloudItem.category) {
                            items.add(cloudItem);
                        }
                    }
                }
                cursor.close();
            }
        }
        return items;
    }
}
