/*
 * Keeps one boolean state, drawn as a rounded track with a white knob. performClick both flips the
 * state and calls the listener, while setOn only stores the state and redraws, so code can set it
 * without a callback loop. The default size is 52 × 30 dp.
 */
package com.elvanix.patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a tap flips it and tells the listener. On draws a green track with the knob at
 * the right, off a grey track with the knob at the left.
 */
public class MySwitchView extends View {
    private boolean isOn;
    private OnSwitchStateChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    public MySwitchView(Context context) {
        this(context, null);
    }

    public MySwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so a tap reaches performClick through View's own touch handling.
        setClickable(true);
    }

    /** Sets the state without telling the listener. */
    public void setOn(boolean on) {
        isOn = on;
        invalidate();
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so the listener receives the new value.
        // super.performClick then still fires any OnClickListener and the accessibility click
        // event.
        setOn(!isOn);
        if (listener != null) {
            listener.onSwitchStateChange(isOn);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height makes both track ends semicircles, and the knob is centred r
        // from the chosen end. For example, 52 × 30 dp at density 2 gives w = 104, h = 60 and r =
        // 30, so the knob's centre x is 74 when on and 30 when off.
        float w = getWidth(), h = getHeight(), r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(isOn ? Color.parseColor("#2EB872") : Color.parseColor("#BDBDBD"));
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob's radius is 3 dp smaller than the track's, so a rim of track shows around it.
        canvas.drawCircle(isOn ? w - r : r, r, r - 3 * getResources().getDisplayMetrics().density, paint);
    }
}
