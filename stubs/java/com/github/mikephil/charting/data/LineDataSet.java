/* Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting) LineDataSet: one line's entries, label and style
   (sizes in dp). There is no touch highlighting, so the highlight colour is kept only. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {
    private final List<Entry> yVals;
    private final String label;
    private float lineWidth = 1f, circleSize = 4f, valueTextSize = 9f;
    private int color = Color.rgb(140, 234, 255), circleColor = color, valueTextColor = Color.BLACK, highLightColor = Color.rgb(255, 187, 115);

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** The radius of the value circles. */
    public float getCircleSize() {
        return circleSize;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /**
     * The colour is stored, but nothing in this stub reads it. In MPAndroidChart, the highlight
     * lines on a selected value are drawn in this colour.
     */
    public void setHighLightColor(int color) {
        highLightColor = color;
    }
}
