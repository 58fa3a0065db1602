/*
 * Draws a gauge sized to the smaller side of the view and centred in it; setText and setShowState
 * redraw, while setState only stores a value and changes nothing on screen.
 */
package com.tortenix.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tortenix.member.R;

/**
 * An open arc with a value text in its middle, both coloured by the shown state (0 empty, 1 low,
 * 2 normal, 3 high). The state is kept apart for the caller to read back.
 */
public class ArcValueView extends View {
    /**
     * Indexed by showState, so the order follows the state numbers and showState must lie in 0..3.
     */
    private static final int[] COLORS = { R.color.widget_state_empty, R.color.widget_state_low,
            R.color.widget_state_normal, R.color.widget_state_high };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private String text = "";
    private int showState;
    private int state;

    public ArcValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setShowState(int showState) {
        this.showState = showState;
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In a 280x200 view: size 200, stroke about 14.3, and the oval is inset by one stroke
        // inside a centred 200x200 square, so the thick line stays in the view.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 14;
        float left = (getWidth() - size) / 2 + stroke;
        float top = (getHeight() - size) / 2 + stroke;
        oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        paint.setColor(getResources().getColor(COLORS[showState]));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Angles run clockwise from 3 o'clock: starting at 135 and sweeping 270 ends at 45,
        // leaving the gap at the bottom.
        canvas.drawArc(oval, 135, 270, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so this baseline centres the text vertically.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
    }
}
