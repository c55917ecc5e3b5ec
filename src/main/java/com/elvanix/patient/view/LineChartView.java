/*
 * Builds line-chart data from lists of entries and applies a fixed look to an MPAndroidChart
 * LineChart. The constructor turns a point count into x labels and each entry list into a styled
 * data set, then stores the result in mLineData. showChart hands that stored data to the chart and
 * only then reads the legend, so it must run after construction. The is_sum flag sets the x label
 * text in the constructor and the label skipping in showChart.
 */
package com.elvanix.patient.view;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.elvanix.patient.R;

import java.util.ArrayList;
import java.util.List;

public class LineChartView {
    private LineData mLineData;

    public LineChartView(int count, List<List<Entry>> entryList,Context context, int is_sum) {
        //创建X轴坐标
        ArrayList<String> xValues = new ArrayList<>();
        String labelSuffix = "";
        // With is_sum 0 each label gets the suffix 次, so count 3 gives 0次, 1次, 2次. Any other value
        // gives plain numbers, and count 0 gives no labels.
        if (is_sum == 0){
            labelSuffix = "次";//不累计
        }else {
            labelSuffix = "";
        }
        for (int i = 0; i < count; i++) {
            xValues.add(i + labelSuffix);
        }
        ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
        for (int i = 0; i < entryList.size(); i++) {
            // Only index 0 gets the first label and colour; every later list, however many there
            // are, shares the second label and colour. An empty entryList yields chart data with x
            // labels but no data sets.
            if (i == 0){
                LineDataSet mLineDataSet = new LineDataSet(
                        entryList.get(i), "伸直(旋后)训练");
                mLineDataSet.setLineWidth(4f);
                mLineDataSet.setCircleSize(6f);
                mLineDataSet.setValueTextSize(13f);
                mLineDataSet.setValueTextColor(context.getResources().getColor(R.color.gray_line));
                mLineDataSet.setColor(context.getResources().getColor(R.color.plan_txt_time));
                mLineDataSet.setCircleColor(context.getResources().getColor(R.color.plan_txt_time));
                mLineDataSet.setHighLightColor(context.getResources().getColor(R.color.plan_txt_time));

                lineDataSets.add(mLineDataSet);
            }else {
               LineDataSet mLineDataSet1 = new LineDataSet(
                        entryList.get(i), "屈曲(旋前)训练");
                mLineDataSet1.setLineWidth(4f);
                mLineDataSet1.setCircleSize(6f);
                mLineDataSet1.setValueTextSize(13f);
                mLineDataSet1.setValueTextColor(context.getResources().getColor(R.color.gray_line));
                mLineDataSet1.setColor(context.getResources().getColor(R.color.color_bg_app));
                mLineDataSet1.setCircleColor(context.getResources().getColor(R.color.color_bg_app));
                mLineDataSet1.setHighLightColor(context.getResources().getColor(R.color.color_bg_app));

                lineDataSets.add(mLineDataSet1);
            }

        }

        // 构建一个LineData  将dataSets放入
        mLineData = new LineData(xValues, lineDataSets);
    }

    public LineData getmLineData() {
        return mLineData;
    }


    public void showChart(LineChart lineChart, Context context, int is_sum) {
        lineChart.setDrawBorders(false);  //是否在折线图上添加边框
        // no description text
        lineChart.setDescription("");// 数据描述
        // 如果没有数据的时候，会显示这个，类似listview的emtpyview
        lineChart.setNoDataTextDescription("");
        lineChart.setNoDataText("");
        lineChart.setDrawGridBackground(false); // 是否显示表格颜色
        lineChart.setGridBackgroundColor(0x70FFFFFF); // 表格的的颜色，在这里是是给颜色设置一个透明度
        // enable touch gestures
        lineChart.setTouchEnabled(true); // 设置是否可以触摸
        // enable scaling and dragging
        lineChart.setDragEnabled(true);// 是否可以拖拽
        lineChart.setScaleEnabled(true);// 是否可以缩放 x和y轴, 默认是true
        lineChart.setPinchZoom(true);
        // if disabled, scaling can be done on x- and y-axis separately
        // 如果禁用,扩展可以在x轴和y轴分别完成

        //图标设置成非空的，空的时候会出现一个默认小圆点
        lineChart.setEnabled(true);
        //设置Chart的背景色
        lineChart.setBackgroundColor(context.getResources().getColor(R.color.white));

        // add data
        lineChart.setData(mLineData);

        // get the legend (only possible after setting data)
        Legend mLegend = lineChart.getLegend(); // 设置比例图标
        mLegend.setForm(Legend.LegendForm.CIRCLE);//样式
        mLegend.setFormSize(30f);//图例形状的大小
        mLegend.setTextSize(14f);//图例字体的大小
        mLegend.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
        mLegend.setForm(Legend.LegendForm.LINE);
        mLegend.setXEntrySpace(60f);
        mLegend.setTextColor(context.getResources().getColor(R.color.gray_line));

        lineChart.setExtraTopOffset(20f);
        lineChart.setExtraRightOffset(20f);
        lineChart.setExtraBottomOffset(10f);

        XAxis xa = lineChart.getXAxis();
        xa.setPosition(XAxis.XAxisPosition.BOTTOM);///设置x轴显示在什么位置  LEFT_INSIDE  TOP
        xa.setDrawGridLines(false);// 不画竖的网格线
        xa.setTextColor(context.getResources().getColor(R.color.gray_line));//X坐标颜色
        xa.setTextSize(12f);//坐标字体大小

        // is_sum 0 shows every x label. Otherwise four labels are skipped after each one shown, so
        // one label in five appears.
        if (is_sum == 0){
            xa.setLabelsToSkip(0);//不累计
        }else {
            xa.setLabelsToSkip(4);//累计
        }

        // 设置右边表格隐藏
        lineChart.getAxisRight().setEnabled(false);

        // 设置左边表格参数
        lineChart.getAxisLeft().setTextColor(context.getResources().getColor(R.color.gray_line));
        lineChart.getAxisLeft().setTextSize(12f);

        // Resetting the zoom clears any scale left over from earlier use before the 2500 ms
        // animation runs on both axes.
        lineChart.fitScreen();//缩放还原图表显示 该方法可以清除之前缩放的痕迹。

        lineChart.animateXY(2500, 2500);//设置动画

    }

}
