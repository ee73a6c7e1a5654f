package com.transsion.xuanniao.lib.model.data;

/**
 * One row of a choice dialog.
 */
public class SelectDialogItem {
    public String text;
    public boolean selected;

    public SelectDialogItem(String text, boolean selected) {
        this.text = text;
        this.selected = selected;
    }
}
