/*
 * Draws a month grid and turns taps into dates. The shown year and month are the only navigation
 * state; showCalendar, lastMonth and nextMonth change them, redraw, and notify the date listener.
 * onDraw and performClick both compute each cell's date through dayAt, so drawn and reported dates
 * agree. Background marks live in a map keyed by formatted date and are looked up per cell on
 * every draw.
 */
package com.elvanix.patient.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Month calendar: a row of weekday names over 6 rows of 7 days, Sunday first, starting with the
 * week that holds the 1st, so the first and last rows show days of the next months around it.
 * Days can be given a background drawable by their "yyyy-MM-dd" date; the marks stay when the
 * month changes. Tapping a day reports its row, column and date.
 */
public class KCalendar extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private int year, month; // month 1-12
    /**
     * Maps "yyyy-MM-dd" strings to drawable resource ids; a later call for the same date replaces
     * the earlier id, and no method removes entries.
     */
    private final Map<String, Integer> dayBg = new HashMap<String, Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCalendarClickListener clickListener;
    private OnCalendarDateChangedListener dateChangedListener;
    /**
     * Position of the last ACTION_DOWN, used on ACTION_UP to pick the cell.
     */
    private float downX, downY;

    public interface OnCalendarClickListener {
        void onCalendarClick(int row, int col, String dateFormat);
    }

    public interface OnCalendarDateChangedListener {
        void onCalendarDateChanged(int year, int month);
    }

    public KCalendar(Context context) {
        this(context, null);
    }

    public KCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        // Calendar months are 0-based, so one is added to match the 1-12 field.
        month = now.get(Calendar.MONTH) + 1;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getCalendarYear() {
        return year;
    }

    public int getCalendarMonth() {
        return month;
    }

    public void setOnCalendarClickListener(OnCalendarClickListener l) {
        clickListener = l;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener l) {
        dateChangedListener = l;
    }

    /**
     * Every date in the list gets the same resource; a null list only triggers a redraw.
     */
    public void setCalendarDaysBgColor(List<String> days, int bgRes) {
        if (days != null) {
            for (String day : days) {
                dayBg.put(day, bgRes);
            }
        }
        invalidate();
    }

    public void setCalendarDayBgColor(String date, int bgRes) {
        dayBg.put(date, bgRes);
        invalidate();
    }

    public void showCalendar(int year, int month) {
        this.year = year;
        this.month = month;
        invalidate();
        if (dateChangedListener != null) {
            dateChangedListener.onCalendarDateChanged(year, month);
        }
    }

    public void lastMonth() {
        // January wraps to December of the previous year; otherwise only the month decreases.
        showCalendar(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
    }

    public void nextMonth() {
        showCalendar(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
    }

    /** The day shown in a cell, as a Calendar. */
    private Calendar dayAt(int row, int col) {
        Calendar c = Calendar.getInstance();
        // clear drops the time of day and every other field, so only the date set next counts.
        c.clear();
        c.set(year, month - 1, 1);
        // Steps back from the 1st by its weekday offset from Sunday, then forward by the cell
        // index. If the 1st is a Wednesday (offset 3), row 0 col 0 is three days before the 1st
        // and row 0 col 3 is the 1st itself.
        c.add(Calendar.DAY_OF_MONTH, row * 7 + col - (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        return c;
    }

    private static String format(Calendar c) {
        // Locale.US keeps the digits ASCII, so the strings do not depend on the device locale.
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Height defaults to 20/21 of the width within the parent's limits. Width 420 gives height
        // 400: a 40-pixel header and six rows of 60, with cells 60 wide, so the cells come out
        // square.
        setMeasuredDimension(w, resolveSize(w * 20 / 21, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f, headH = getHeight() / 10f, ch = (getHeight() - headH) / 6;
        paint.setTextSize(Math.min(cw, ch) * 0.4f);
        // Half of ascent plus descent is negative; subtracting it from a cell's centre gives a
        // baseline that centres the text vertically.
        float base = (paint.descent() + paint.ascent()) / 2;
        paint.setColor(Color.parseColor("#888888"));
        for (int col = 0; col < 7; col++) {
            canvas.drawText(WEEK[col], cw * col + cw / 2, headH / 2 - base, paint);
        }
        // Today is formatted the same way as each cell, so a string comparison finds it.
        String today = format(Calendar.getInstance());
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                Calendar day = dayAt(row, col);
                String date = format(day);
                int left = (int) (cw * col), top = (int) (headH + ch * row);
                Integer bg = dayBg.get(date);
                if (bg != null) {
                    Drawable d = getResources().getDrawable(bg);
                    // Inset by 2 pixels on each side so that neighbouring backgrounds do not
                    // touch.
                    d.setBounds(left + 2, top + 2, (int) (left + cw) - 2, (int) (top + ch) - 2);
                    d.draw(canvas);
                }
                // Cells outside the shown month get the light colour even when they are today;
                // only in-month days are compared with today.
                boolean inMonth = day.get(Calendar.MONTH) == month - 1;
                paint.setColor(!inMonth ? Color.parseColor("#BBBBBB")
                        : date.equals(today) ? Color.parseColor("#E53935") : Color.parseColor("#333333"));
                canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), left + cw / 2, top + ch / 2 - base, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Returning true for every event keeps this view receiving the gesture after ACTION_DOWN,
        // which it needs to see ACTION_UP.
        return true;
    }

    /** Reports the day under the last touch. */
    @Override
    public boolean performClick() {
        super.performClick();
        float headH = getHeight() / 10f;
        int col = (int) (downX / (getWidth() / 7f));
        // Cell indices come from dividing the down position by the cell size. In a 420 by 400
        // view, a tap at (130, 100) gives col 2 and row 1. A touch just above the header line
        // would still truncate to row 0, so the downY check is what excludes the header.
        int row = (int) ((downY - headH) / ((getHeight() - headH) / 6));
        if (downY >= headH && row < 6 && col < 7 && clickListener != null) {
            clickListener.onCalendarClick(row, col, format(dayAt(row, col)));
        }
        return true;
    }
}
