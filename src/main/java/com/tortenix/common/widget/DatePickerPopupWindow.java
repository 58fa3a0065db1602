/*
 * Builds a fresh content view on every show, so the wheels start at the current date and time
 * rather than the last choice; save dismisses the window, then calls the listener, which must be
 * set.
 */
package com.tortenix.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.tortenix.member.R;

import java.util.Calendar;

/** A popup with date and time wheels (opening at now); save hands the chosen minute to the listener. */
public class DatePickerPopupWindow extends PopupWindow {

    public interface OnDatePickerPopupWindowListener {
        void onDateChose(Calendar cal);
    }

    private final Context context;
    private final OnDatePickerPopupWindowListener listener;

    public DatePickerPopupWindow(Context context, OnDatePickerPopupWindowListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /** ctx is taken for the callers' form; the views use the window's context given at creation. */
    public void show(Context ctx, View parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_popup_date, null);
        final DatePicker date = (DatePicker) view.findViewById(R.id.dp_date);
        final TimePicker time = (TimePicker) view.findViewById(R.id.tp_time);
        // 24-hour wheels give getCurrentHour in 0..23, the range that Calendar's hour-of-day field
        // expects.
        time.setIs24HourView(true);
        view.findViewById(R.id.btn_date_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // DatePicker and Calendar both count months from 0, so the month passes straight
                // through; seconds are set to 0 here.
                cal.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(),
                        time.getCurrentMinute(), 0);
                // Clearing milliseconds too leaves the Calendar on the exact minute, e.g.
                // 14:05:00.000, whatever instant getInstance started from.
                cal.set(Calendar.MILLISECOND, 0);
                dismiss();
                listener.onDateChose(cal);
            }
        });
        setContentView(view);
        // Anchored to the bottom of parent's window, full width as set in the constructor.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
