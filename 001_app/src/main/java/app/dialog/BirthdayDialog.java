/*
 * Builds a DatePicker each time show runs, capped at 31 December of year currentIndex and preset
 * to year, month and day, and hands the picked date to the listener when OK is tapped. Callers set
 * the public fields before show; month goes in and comes out 1-based while the picker counts from
 * 0.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A year/month/day picker up to the end of year currentIndex; month is 1-based.
 */
public class BirthdayDialog extends AlertDialog {

    public int currentIndex;
    public int year;
    public int month;
    public int day;
    public Listener listener;

    public BirthdayDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        final DatePicker picker = new DatePicker(getContext());
        Calendar max = Calendar.getInstance();
        // Calendar.set keeps the current time of day, so for currentIndex 2010 nothing after 31
        // December 2010 can be picked.
        max.set(currentIndex, Calendar.DECEMBER, 31);
        picker.setMaxDate(max.getTimeInMillis());
        // Takes one off: month 3 (March) becomes picker month 2.
        picker.updateDate(year, month - 1, day);
        setView(picker);
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Adds the one back, so the listener gets 1-based months.
                listener.onDate(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
            }
        });
        super.show();
    }

    public interface Listener {
        void onDate(int year, int month, int day);
    }
}
