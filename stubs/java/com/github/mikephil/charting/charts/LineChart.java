/* Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting) LineChart: draws its LineData in onDraw - each
   set's line, circles and values in its colours, the x labels, the value axes, the legend, and the grid background,
   borders and description as set (sizes in dp). There is no touch, zoom or animation engine: those settings are
   kept only, and fitScreen and animateXY just draw the final chart. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;
import java.util.Locale;

public class LineChart extends View {
    private static final int GRID = Color.rgb(200, 200, 200), AXIS = Color.GRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private LineData data;
    private String description = "", noDataText = "No chart data available.", noDataTextDescription;
    private boolean drawBorders, drawGridBackground = true, touchEnabled = true, dragEnabled = true, scaleEnabled = true, pinchZoom;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private float extraTop, extraRight, extraBottom;
    // the content area and the value range of the drawing under way
    private float left, top, right, bottom, yBottom, yTop, step;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    /**
     * Nothing here reads this flag or the drag, scale and pinch-zoom flags below, since this stub
     * has no touch handling; in MPAndroidChart these flags turn its gestures on and off.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setExtraTopOffset(float offset) {
        extraTop = offset;
    }

    public void setExtraRightOffset(float offset) {
        extraRight = offset;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottom = offset;
    }

    /**
     * In MPAndroidChart, fitScreen also resets any zoom and pan so the whole data fits the view;
     * this stub has no zoom or pan, so it only redraws.
     */
    public void fitScreen() {
        invalidate();
    }

    /**
     * Both durations are ignored and the finished chart is drawn at once, whereas MPAndroidChart
     * animates the drawing along x and y over the given durations.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), pad = dp(10);
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getYVals()) {
                    min = Math.min(min, e.getVal());
                    max = Math.max(max, e.getVal());
                }
            }
        }
        if (min > max) {
            text(12, Color.GRAY, Paint.Align.CENTER);
            canvas.drawText(noDataText, w / 2, h / 2, paint);
            if (!TextUtils.isEmpty(noDataTextDescription)) canvas.drawText(noDataTextDescription, w / 2, h / 2 + dp(18), paint);
            return;
        }
        // the value axes start at zero and leave a tenth of the range free above the data
        min = Math.min(min, 0);
        max = Math.max(max, 0);
        double raw = (max - min) * 1.1 / 5, mag = raw <= 0 ? 1 : Math.pow(10, Math.floor(Math.log10(raw))), n = raw / mag;
        step = (float) ((n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * mag);
        yBottom = (float) (Math.floor(min / step) * step);
        yTop = Math.max(yBottom + step, (float) (Math.ceil((max + (max - min) * 0.1) / step) * step));

        float legendH = legend.isEnabled() ? Math.max(dp(legend.getFormSize()), dp(legend.getTextSize())) + dp(5) : 0;
        float xLabelH = xAxis.isEnabled() ? dp(xAxis.getTextSize()) + dp(5) : 0;
        boolean legendAbove = legend.getPosition() == Legend.LegendPosition.ABOVE_CHART_LEFT;
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        left = pad + labelsWidth(axisLeft);
        right = w - pad - dp(extraRight) - labelsWidth(axisRight);
        top = pad + dp(extraTop) + (legendAbove ? legendH : 0) + (xBottom ? 0 : xLabelH);
        bottom = h - pad - dp(extraBottom) - (legendAbove ? 0 : legendH) - (xBottom ? xLabelH : 0);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        drawYAxis(canvas, axisLeft, left, left - dp(5), Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, right, right + dp(5), Paint.Align.LEFT);
        drawXAxis(canvas, xBottom);
        if (drawBorders) {
            line(canvas, Color.BLACK, left, top, right, top);
            line(canvas, Color.BLACK, left, bottom, right, bottom);
            line(canvas, Color.BLACK, left, top, left, bottom);
            line(canvas, Color.BLACK, right, top, right, bottom);
        }

        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            List<Entry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                float x = xPos(entries.get(i).getXIndex()), y = yPos(entries.get(i).getVal());
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
        }
        for (LineDataSet set : data.getDataSets()) {
            float r = dp(set.getCircleSize());
            for (Entry e : set.getYVals()) {
                float x = xPos(e.getXIndex()), y = yPos(e.getVal());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, r, paint);
                text(set.getValueTextSize(), set.getValueTextColor(), Paint.Align.CENTER);
                canvas.drawText(format(e.getVal()), x, y - r - dp(3), paint);
            }
        }

        if (legend.isEnabled()) {
            float x = pad, form = dp(legend.getFormSize());
            float mid = legendAbove ? pad + legendH / 2 : h - pad - legendH / 2;
            for (LineDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                if (legend.getForm() == Legend.LegendForm.LINE) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(dp(3));
                    canvas.drawLine(x, mid, x + form, mid, paint);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    if (legend.getForm() == Legend.LegendForm.CIRCLE) canvas.drawCircle(x + form / 2, mid, form / 2, paint);
                    else canvas.drawRect(x, mid - form / 2, x + form, mid + form / 2, paint);
                }
                x += form + dp(5);
                text(legend.getTextSize(), legend.getTextColor(), Paint.Align.LEFT);
                canvas.drawText(set.getLabel(), x, mid + paint.getTextSize() / 3, paint);
                x += paint.measureText(set.getLabel()) + dp(legend.getXEntrySpace());
            }
        }
        if (!TextUtils.isEmpty(description)) {
            text(9, Color.BLACK, Paint.Align.RIGHT);
            canvas.drawText(description, w - pad, h - pad, paint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float lineX, float textX, Paint.Align align) {
        if (!axis.isEnabled()) return;
        for (float v = yBottom; v <= yTop + step / 2; v += step) {
            float y = yPos(v);
            if (axis.isDrawGridLinesEnabled()) line(canvas, GRID, left, y, right, y);
            text(axis.getTextSize(), axis.getTextColor(), align);
            canvas.drawText(format(v), textX, y + paint.getTextSize() / 3, paint);
        }
        if (axis.isDrawAxisLineEnabled()) line(canvas, AXIS, lineX, top, lineX, bottom);
    }

    /** Every (skip + 1)th x label; with no skip set, as many are skipped as keep the labels apart. */
    private void drawXAxis(Canvas canvas, boolean atBottom) {
        List<String> labels = data.getXVals();
        if (!xAxis.isEnabled() || labels.isEmpty()) return;
        text(xAxis.getTextSize(), xAxis.getTextColor(), Paint.Align.CENTER);
        int skip = xAxis.getLabelsToSkip();
        if (skip < 0) {
            float widest = 0;
            for (String label : labels) widest = Math.max(widest, paint.measureText(label));
            float spacing = labels.size() > 1 ? (right - left) / (labels.size() - 1) : right - left;
            skip = Math.max(0, (int) Math.ceil((widest + dp(4)) / spacing) - 1);
        }
        float y = atBottom ? bottom + dp(5) + paint.getTextSize() : top - dp(5);
        for (int i = 0; i < labels.size(); i += skip + 1) {
            if (xAxis.isDrawGridLinesEnabled()) line(canvas, GRID, xPos(i), top, xPos(i), bottom);
            text(xAxis.getTextSize(), xAxis.getTextColor(), Paint.Align.CENTER);
            canvas.drawText(labels.get(i), xPos(i), y, paint);
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            float lineY = atBottom ? bottom : top;
            line(canvas, AXIS, left, lineY, right, lineY);
        }
    }

    /** The room the value labels of an enabled axis take beside the content. */
    private float labelsWidth(YAxis axis) {
        if (!axis.isEnabled()) return 0;
        text(axis.getTextSize(), axis.getTextColor(), Paint.Align.LEFT);
        float widest = 0;
        for (float v = yBottom; v <= yTop + step / 2; v += step) widest = Math.max(widest, paint.measureText(format(v)));
        return widest + dp(5);
    }

    private float xPos(int index) {
        int count = data.getXVals().size();
        return count <= 1 ? (left + right) / 2 : left + index * (right - left) / (count - 1);
    }

    private float yPos(float value) {
        return bottom - (value - yBottom) / (yTop - yBottom) * (bottom - top);
    }

    private void line(Canvas canvas, int color, float x1, float y1, float x2, float y2) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(color);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    private void text(float sizeDp, int color, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(sizeDp));
        paint.setColor(color);
        paint.setTextAlign(align);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** A whole value without decimals, any other with one. */
    private static String format(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }
}
