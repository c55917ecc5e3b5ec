/* Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting) XAxis: where the x labels go and how many are
   skipped between two shown (-1: as many as keep them apart). */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private int labelsToSkip = -1;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }

    public void setLabelsToSkip(int count) {
        labelsToSkip = count;
    }
}
