/*
 * Shows a date picker set to a given date and a time picker set to the current time; the caller's
 * listener receives the picked values.
 */
package com.tortenix.common.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DialogUtil {

    /** A date picker opening on start ("yyyy-M-d"; today when unreadable). */
    public static void showDatePickDialog(Context context, String start, DatePickerDialog.OnDateSetListener listener) {
        Calendar c = Calendar.getInstance();
        try {
            // The pattern also accepts padded input, so both 2016-3-7 and 2016-03-07 open on 7
            // March 2016.
            c.setTime(new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(start));
        } catch (ParseException e) {
            // opens on today
        }
        // Calendar.MONTH is 0-based, which is what DatePickerDialog expects, so no adjustment is
        // needed.
        new DatePickerDialog(context, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
    }

    /** A 24-hour time picker opening on now. */
    public static void showTimePickDialog(Context context, TimePickerDialog.OnTimeSetListener listener) {
        Calendar c = Calendar.getInstance();
        // The last argument, true, selects the 24-hour view.
        new TimePickerDialog(context, listener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
    }
}
