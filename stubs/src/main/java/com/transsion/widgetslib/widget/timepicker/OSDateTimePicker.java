package com.transsion.widgetslib.widget.timepicker;

import android.content.Context;
import android.widget.DatePicker;

/** Stand-in for the OS widget library's date-time picker: the platform DatePicker. */
public class OSDateTimePicker extends DatePicker {
    public OSDateTimePicker(Context context) {
        super(context);
    }
}
