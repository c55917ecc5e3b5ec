/*
 * Builds line chart data for training records, one series per entry list, and later applies it
 * with fixed styling to a LineChart passed to showChart. The constructor makes x labels from a
 * count and gives the first list one label and color and every later list another. It stores the
 * combined LineData in mLineData, which showChart hands to the chart. Resource lookups run inside
 * try blocks, so a failing lookup skips the rest of that block instead of throwing out of the
 * method.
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

public class TrainingLineChartView {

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
        // If the background color lookup throws, the chart keeps its current background and setup
        // goes on.
        try {
            lineChart.setBackgroundColor(context.getResources().getColor(R.color.color_bg_app));
        }catch (Exception e){}

        lineChart.setData(mLineData);//设置数据

        Legend mLegend = lineChart.getLegend(); //设置标示，就是那个一组y的value的
        mLegend.setForm(Legend.LegendForm.CIRCLE);//样式
        mLegend.setFormSize(30f);
        mLegend.setTextSize(14f);
        mLegend.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);//显示位置
        mLegend.setForm(Legend.LegendForm.LINE);
        // 80 is the horizontal gap between the legend entries when more than one series is
        // present.
        mLegend.setXEntrySpace(80f); // 设置两个legend 之间的距离
        // Everything from the legend text color to the animation sits in one try, so an exception
        // on any line skips the remaining offsets, axis styling and animation.
        try {
            mLegend.setTextColor(context.getResources().getColor(R.color.white));

            lineChart.setExtraTopOffset(20f);
            lineChart.setExtraRightOffset(20f);
            lineChart.setExtraBottomOffset(10f);

            //X轴设置显示位置在底部
            XAxis xa = lineChart.getXAxis();
            xa.setPosition(XAxis.XAxisPosition.BOTTOM);
            xa.setDrawGridLines(false);//不绘制纵坐标的分割线
            // The axis lines are hidden on both axes, so only their labels are drawn.
            xa.setDrawAxisLine(false);//不绘制x轴
            xa.setTextColor(context.getResources().getColor(R.color.training_line_color));
            xa.setTextSize(12f);
            xa.setLabelsToSkip(0);
            lineChart.getAxisRight().setEnabled(false);
            lineChart.getAxisLeft().setDrawAxisLine(false);//不绘制Y轴
            lineChart.getAxisLeft().setTextColor(context.getResources().getColor(R.color.training_line_color));
            lineChart.getAxisLeft().setTextSize(12f);
            lineChart.fitScreen();
            lineChart.animateXY(2500, 2500);
        }catch (Exception e){}
    }


    /**
     * times sets the number of x labels. Each list becomes at most one series; an empty list of
     * lists gives a chart with no series.
     */
    public TrainingLineChartView(int times,List<List<Entry>> list, Context context) {

        ArrayList<String> xValues = new ArrayList<String>();
        // For example, times 2 gives the labels 0次 and 1次.
        for (int i = 0; i < times; i++) {

            // x轴显示的数据，这里默认使用数字下标显示
            xValues.add("" + i + "次");
        }

        ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();//这是总的坐标一组y轴上的数据

        for(int i=0;i<list.size();i++) {
            // Index 0 gets the plan_txt_time color. Every later index, not just index 1, gets the
            // same label and the training_qu_line color, so three lists would show two lines with
            // the same label.
            if (i==0) {
                // y轴的数据（一组y的数据）
                LineDataSet lineDataSet1 = new LineDataSet(list.get(i), "伸直(旋后)训练");

                lineDataSet1.setLineWidth(4f);//线宽
                lineDataSet1.setCircleSize(6f);//显示的圆形大小
                lineDataSet1.setValueTextSize(14f);
                //渲染
                try {
                    lineDataSet1.setValueTextColor(context.getResources().getColor(R.color.gray_line));
                    lineDataSet1.setColor(context.getResources().getColor(R.color.plan_txt_time));//显示颜色
                    lineDataSet1.setCircleColor(context.getResources().getColor(R.color.plan_txt_time));//圆形的颜色
                    lineDataSet1.setHighLightColor(context.getResources().getColor(R.color.plan_txt_time));//高亮的线的颜色

                    // The add call sits inside the try, so if any color lookup throws, this series
                    // is left out of the chart rather than drawn unstyled.
                    lineDataSets.add(lineDataSet1);
                } catch (Exception e) {
                }

            }

            else{

                LineDataSet lineDataSet1 = new LineDataSet(list.get(i), "屈曲(旋前)训练");// y轴的数据（一组y的数据）
                lineDataSet1.setLineWidth(4f);//线宽
                lineDataSet1.setCircleSize(6f);//显示的圆形大小
                lineDataSet1.setValueTextSize(14f);
                //渲染
                try{
                    lineDataSet1.setValueTextColor(context.getResources().getColor(R.color.gray_line));
                    lineDataSet1.setColor(context.getResources().getColor(R.color.training_qu_line));//显示颜色
                    lineDataSet1.setCircleColor(context.getResources().getColor(R.color.training_qu_line));//圆形的颜色
                    lineDataSet1.setHighLightColor(context.getResources().getColor(R.color.training_qu_line));//高亮的线的颜色

                    // As with the first series, a failed color lookup leaves this series out.
                    lineDataSets.add(lineDataSet1);
                } catch (Exception e) {
                }

            }
        }


                //显示的生成折线图
                LineData lineData = new LineData(xValues, lineDataSets);
                    mLineData = lineData;

    }

        /**
         * There is no setter, so the data is fixed once construction ends.
         */
        public LineData getmLineData() {
            return mLineData;
        }


}
