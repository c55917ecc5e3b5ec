/*
 * Computes the arc's angle, length and colour from the uptime clock at each draw, so no animation
 * state is kept between frames. onDraw schedules the next frame about 16 ms later while the view
 * is shown. setColors ignores null or empty arrays, so the colour index never takes a modulo of
 * zero.
 */
package com.elvanix.patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading spinner: a turning arc that grows and shrinks, taking the next of its colours on each
 * turn of the cycle.
 */
public class CircularProgress extends View {
    /**
     * One cycle in milliseconds: one full turn, one grow-and-shrink of the arc and one colour
     * step.
     */
    private static final long CYCLE = 1200;
    private int[] colors = {Color.GRAY};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size of 48 dp, which resolveSize lets the parent override.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long t = SystemClock.uptimeMillis();
        // The stroke is a tenth of the shorter side. The oval is inset by a whole stroke width, so
        // the half of the stroke that lies outside the oval stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float phase = (t % CYCLE) / (float) CYCLE;
        paint.setColor(colors[(int) (t / CYCLE % colors.length)]);
        // The sweep rises from 30° to 300° and falls back within a cycle. At phase 0.25 it is 30 +
        // 270 × 0.5 = 165, and at 0.5 it peaks at 300.
        float sweep = 30 + 270 * (phase < 0.5f ? phase * 2 : 2 - phase * 2);
        canvas.drawArc(oval, (t * 360 / CYCLE) % 360, sweep, false, paint);
        if (isShown()) {
            postInvalidateDelayed(16);
        }
    }
}
