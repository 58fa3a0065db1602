/*
 * Builds both segments in the constructor, each taking half the width; select is the one place
 * that sets selection and colours, and a click first reselects, then calls the listener if set.
 */
package com.tortenix.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenix.member.R;

/** Two side-by-side segments, the first selected at start; a click selects one and tells the listener. */
public class SegmentView extends LinearLayout {

    public interface onSegmentViewClickListener {
        void onSegmentViewClick(View v, int position);
    }

    /**
     * Fixed at two; setSegmentText indexes into it, so only positions 0 and 1 are valid.
     */
    private final TextView[] segments = new TextView[2];
    private final int color;
    private onSegmentViewClickListener listener;

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = getResources().getColor(R.color.colorPrimary);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        // Default labels, which setSegmentText can replace.
        String[] texts = { "消息", "联系人" };
        for (int i = 0; i < segments.length; i++) {
            final int position = i;
            segments[i] = new TextView(context);
            segments[i].setText(texts[i]);
            segments[i].setGravity(Gravity.CENTER);
            segments[i].setPadding(pad * 3, pad, pad * 3, pad);
            segments[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reselecting before the callback means the listener finds the new state
                    // already shown.
                    select(position);
                    if (listener != null) {
                        listener.onSegmentViewClick(v, position);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly, whatever the label lengths.
            addView(segments[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(0);
    }

    public void setSegmentText(String text, int position) {
        segments[position].setText(text);
    }

    public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps colours: the selected segment gets white text on the primary colour and the other
     * primary text on white, so exactly one looks chosen.
     */
    private void select(int position) {
        for (int i = 0; i < segments.length; i++) {
            segments[i].setSelected(i == position);
            segments[i].setTextColor(i == position ? Color.WHITE : color);
            segments[i].setBackgroundColor(i == position ? color : Color.WHITE);
        }
    }
}
