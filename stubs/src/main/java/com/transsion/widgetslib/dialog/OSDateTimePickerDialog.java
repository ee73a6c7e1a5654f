/*
 * Builds a platform AlertDialog around a DatePicker. Date changes reach the listener with hour,
 * minute and amOrPm always 0, setFormat does nothing, and setYearDuration limits the picker to the
 * range from January 1 of the start year to December 31 of the end year.
 */
package com.transsion.widgetslib.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.transsion.widgetslib.widget.timepicker.OSDateTimePicker;

import java.util.Calendar;

/** Stand-in for the OS widget library's date picker dialog: a platform AlertDialog holding a DatePicker. */
public class OSDateTimePickerDialog {
    private final AlertDialog.Builder builder;
    private final OSDateTimePicker picker;
    private OnChangeListener listener;
    private boolean canceledOnTouchOutside = true;

    public OSDateTimePickerDialog(Context context, int year, int month, int day) {
        builder = new AlertDialog.Builder(context);
        picker = new OSDateTimePicker(context);
        picker.init(year, month, day, (view, y, m, d) -> {
            if (listener != null) {
                Calendar c = Calendar.getInstance();
                c.set(y, m, d);
                listener.onChange(picker, c, y, m, d, 0, 0, 0);
            }
        });
        builder.setView(picker);
    }

    public OSDateTimePickerDialog setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public OSDateTimePickerDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public OSDateTimePickerDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    public OSDateTimePickerDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) {
        builder.setPositiveButton(text, l);
        return this;
    }

    public OSDateTimePickerDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) {
        builder.setNegativeButton(text, l);
        return this;
    }

    public OSDateTimePickerDialog setOnChangeListener(OnChangeListener l) {
        listener = l;
        return this;
    }

    public void setFormat(String format) {
    }

    public void setYearDuration(int startYear, int endYear) {
        Calendar c = Calendar.getInstance();
        c.set(startYear, Calendar.JANUARY, 1);
        picker.setMinDate(c.getTimeInMillis());
        c.set(endYear, Calendar.DECEMBER, 31);
        picker.setMaxDate(c.getTimeInMillis());
    }

    public Dialog create() {
        AlertDialog d = builder.create();
        d.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return d;
    }

    public interface OnChangeListener {
        void onChange(OSDateTimePicker picker, Calendar calendar, int year, int month, int day, int hour, int minute, int amOrPm);
    }
}
