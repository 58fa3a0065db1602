package com.tortenix.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortenix.member.R;

/**
 * A titled popup with one or two number wheels and a save button. Each wheel runs min..max and
 * opens at min + index (the index is the wheel position, so 70..300 at 50 opens at 120).
 */
public class ValuePopupWindow extends PopupWindow {

    public interface OnValuePopupWindowListener {
        /** value2 is 0 for a single wheel. */
        void onValuePopupSave(int value1, int value2);
    }

    private final Context context;

    public ValuePopupWindow(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /** ctx is taken for the callers' form; the views use the window's context given at creation. */
    public void showTwoWheel(Context ctx, View parent, String title, int min1, int max1, int index1,
            int min2, int max2, int index2, OnValuePopupWindowListener listener) {
        show(parent, title, listener, min1, max1, index1, min2, max2, index2);
    }

    public void showSingle(Context ctx, View parent, String title, int min, int max, int index,
            OnValuePopupWindowListener listener) {
        show(parent, title, listener, min, max, index);
    }

    private void show(View parent, String title, final OnValuePopupWindowListener listener, int... wheelArgs) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_popup_value, null);
        ((TextView) view.findViewById(R.id.tv_value_title)).setText(title);
        final NumberPicker[] wheels = { (NumberPicker) view.findViewById(R.id.np_value_1),
                (NumberPicker) view.findViewById(R.id.np_value_2) };
        for (int i = 0; i < wheels.length; i++) {
            if (i * 3 < wheelArgs.length) {
                wheels[i].setMinValue(wheelArgs[i * 3]);
                wheels[i].setMaxValue(wheelArgs[i * 3 + 1]);
                wheels[i].setValue(wheelArgs[i * 3] + wheelArgs[i * 3 + 2]);
            } else {
                wheels[i].setVisibility(View.GONE);
            }
        }
        view.findViewById(R.id.btn_value_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onValuePopupSave(wheels[0].getValue(), wheels[1].getValue());
            }
        });
        setContentView(view);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
