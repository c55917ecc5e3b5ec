/*
 * Builds the data for a single-series line chart once, in the constructor, and later applies it
 * with fixed styling to a LineChart passed to showChart. The constructor turns a count into x
 * labels and the first entry list into one styled data set, then stores the result in mLineData.
 * showChart reads that field, so it draws whatever the constructor or setmLineData stored last.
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

public class OneLineChartView {

    private LineData mLineData;

    public void showChart(LineChart lineChart, Context context) {
        lineChart.setDrawBorders(false); //是否在折线图上添加边框
        lineChart.setDescription("");// 数据描述
        lineChart.setNoDataTextDescription("");
        lineChart.setNoDataText("");  //没有数据时显示的文字
        lineChart.setDrawGridBackground(false); //是否显示表格颜色
        lineChart.setGridBackgroundColor(0x70FFFFFF); //表格的的颜色，在这里是是给颜色设置一个透明度
        lineChart.setTouchEnabled(true); //设置是否可以触摸
        lineChart.setDragEnabled(true);//是否可以拖拽
        lineChart.setScaleEnabled(true);//是否可以缩放
        lineChart.setPinchZoom(true);
        lineChart.setEnabled(true);
        lineChart.setBackgroundColor(context.getResources().getColor(R.color.color_bg_app));
        lineChart.setData(mLineData);//设置数据

        Legend mLegend = lineChart.getLegend(); //设置标示，就是那个一组y的value的
        mLegend.setForm(Legend.LegendForm.CIRCLE);//样式
        mLegend.setFormSize(30f);
        mLegend.setTextSize(14f);
        mLegend.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);//显示位置
        // The form is set twice, and the later LINE call replaces CIRCLE, so the legend shows a
        // short line sample.
        mLegend.setForm(Legend.LegendForm.LINE);
        mLegend.setTextColor(context.getResources().getColor(R.color.gray_line));


        lineChart.setExtraTopOffset(20f);
        lineChart.setExtraRightOffset(20f);
        lineChart.setExtraBottomOffset(10f);

        //X轴设置显示位置在底部
        XAxis xa = lineChart.getXAxis();
        xa.setPosition(XAxis.XAxisPosition.BOTTOM);
        xa.setDrawGridLines(false);//不绘制纵坐标的分割线
        xa.setTextColor(context.getResources().getColor(R.color.gray_line));
        xa.setTextSize(12f);
        // Skipping zero labels means every x label is drawn, for example all ten labels when times
        // is 10.
        xa.setLabelsToSkip(0);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisLeft().setTextColor(context.getResources().getColor(R.color.gray_line));
        lineChart.getAxisLeft().setTextSize(12f);
        // fitScreen resets any zoom or drag before the animation starts, so a chart that was
        // pinched before this call begins unzoomed.
        lineChart.fitScreen();
        lineChart.animateXY(2500, 2500);

    }


    /**
     * times sets how many x labels exist. Only list.get(0) is read, so list must hold at least one
     * series or this throws, and any further series are ignored.
     */
    public OneLineChartView(int times,List<List<Entry>> list, Context context) {

        ArrayList<String> xValues = new ArrayList<String>();
        // For example, times 3 gives the labels 0次, 1次 and 2次, and times 0 gives no labels.
        for (int i = 0; i < times; i++) {
            // x轴显示的数据，这里默认使用数字下标显示
            xValues.add(i + "次");
        }

        ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();//这是总的坐标一组y轴上的数据

        LineDataSet lineDataSet1 = new LineDataSet(list.get(0), context.getResources().getString(R.string.rehabilitation));// y轴的数据（一组y的数据）
        lineDataSet1.setLineWidth(4f);//线宽
        lineDataSet1.setCircleSize(6f);//显示的圆形大小
        lineDataSet1.setValueTextSize(14f);
        lineDataSet1.setValueTextColor(context.getResources().getColor(R.color.gray_line));
        lineDataSet1.setColor(context.getResources().getColor(R.color.plan_txt_time));//显示颜色
        lineDataSet1.setCircleColor(context.getResources().getColor(R.color.line_color));//圆形的颜色
        lineDataSet1.setHighLightColor(context.getResources().getColor(R.color.plan_txt_time));//高亮的线的颜色

        lineDataSets.add(lineDataSet1);

        //显示的生成折线图
        LineData lineData = new LineData(xValues, lineDataSets);
        mLineData = lineData;

    }

    public LineData getmLineData() {
        return mLineData;
    }

    /**
     * Replaces the data that the next showChart call hands to the chart; a chart that is already
     * shown is not touched here.
     */
    public void setmLineData(LineData mLineData) {
        this.mLineData = mLineData;
    }

}
