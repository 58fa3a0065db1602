/*
 * Shows a modal choice among a fixed array of strings. The caller builds it with an activity and
 * the options, may preset the starting index, sets the listener, then calls show. Each call to
 * show builds a fresh NumberPicker inside an AlertDialog. The positive button reads the wheel's
 * current value and passes both the option text and its index to the listener, while the negative
 * button only dismisses the dialog.
 */
package com.tortenix.common.widget.datepicker.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.NumberPicker;

/** A dialog with one wheel over the options; 确定 hands the chosen option and its index to the listener. */
public class OptionPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(String option, int index);
    }

    private final Activity activity;
    private final String[] options;
    /**
     * Index preselected on the wheel. It stays 0 unless setSelectedIndex is called, and it is read
     * only when show builds the wheel.
     */
    private int selectedIndex;
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, String[] options) {
        this.activity = activity;
        this.options = options;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final NumberPicker wheel = new NumberPicker(activity);
        wheel.setMinValue(0);
        // The wheel's values are the indices 0..length-1, and setDisplayedValues maps each index
        // to its label. For three options the values run 0 to 2, so getValue is directly the array
        // index.
        wheel.setMaxValue(options.length - 1);
        wheel.setDisplayedValues(options);
        wheel.setValue(selectedIndex);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus, so the
        // labels are scrolled rather than typed over.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        new AlertDialog.Builder(activity).setView(wheel).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value is read when the button is clicked, not when the dialog
                        // opened, so it reflects the user's last scroll.
                        listener.onOptionPicked(options[wheel.getValue()], wheel.getValue());
                    }
                }).show();
    }
}
