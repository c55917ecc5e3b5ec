/* Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting) YAxis: a value axis beside the chart. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
