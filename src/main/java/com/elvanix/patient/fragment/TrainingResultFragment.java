/*
 * Shows the results of one training plan as summary counts in text views and a line chart of
 * per-record angles. initView reads the plan id from the hosting TrainingDetailsActivity, binds
 * the views, then posts the id through HttpUtilsManager.doPostData. The success callback fills the
 * counts and builds two chart series, max stretch angle and max bend angle, which LineChartView
 * draws into the chart view.
 */
package com.elvanix.patient.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.elvanix.patient.R;
import com.elvanix.patient.activity.TrainingDetailsActivity;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.dto.TrainingResultBean;
import com.elvanix.patient.entity.dto.TrainingResultDataBean;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.ToastUtil;
import com.elvanix.patient.view.LineChartView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 训练结果页面
 */
public class TrainingResultFragment extends BaseFragment {

    private int training_id;
    /**
     * Bound in initView before the request starts, so the success callback can write to them
     * directly.
     */
    private TextView tv_name,tv_total,tv_done,tv_day,tv_done_day,tv_level;
    private LineChart mLineChart;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_training_result);
        //获取id
        TrainingDetailsActivity training=(TrainingDetailsActivity)getActivity();
        training_id =training.getTrainingId();

        tv_name = getViewById(R.id.training_result_tv_name);//名称
        tv_total = getViewById(R.id.training_result_tv_total_count);
        tv_done = getViewById(R.id.training_result_tv_done_count);
        tv_day = getViewById(R.id.training_result_tv_day_count);
        tv_done_day = getViewById(R.id.training_result_tv_done_day_count);
        tv_level = getViewById(R.id.training_result_tv_level_count);//等级
        mLineChart = (LineChart) getViewById(R.id.training_result_chart);
        //请求页面数据
        findTrainningRecordList();
    }

    /**
     *获取训练数据
     */
    private void findTrainningRecordList(){
        RequestParams params = new RequestParams();
        final String url= UrlConfiger.findTrainningRecordList;
        params.addBodyParameter("trainningPlanID",String.valueOf(training_id));
        HttpUtilsManager.getInstance().doPostData(getActivity(),"获取训练详情",
                true,url,params,new ObjectCallback<TrainingResultDataBean>() {
                    @Override
                    public void onSuccess(TrainingResultDataBean bean) {
                        tv_name.setText(bean.getTrainningPlanName());
                        tv_total.setText(bean.getTotalCount()+"次");
                        tv_done.setText(bean.getDoneCount()+"次");
                        tv_day.setText(bean.getCountOfDay()+"次");
                        tv_done_day.setText(bean.getDoneCountOfToday()+"次");
                        tv_level.setText(bean.getLevelOf5count()+"次");
                        List<TrainingResultBean> list_bean=bean.getRecordList();
                        List<Entry> yValues = new ArrayList<>();
                        List<Entry> yValues1 = new ArrayList<>();
                        // Records are numbered from 1: list element i-1 is paired with index i, so
                        // 3 records occupy indices 1 to 3; an empty list leaves both series empty.
                        for (int i = 1; i < list_bean.size()+1; i++) {
                            yValues.add(new Entry(list_bean.get(i-1).getAngleOfMaxStretch(), i));//伸
                            yValues1.add(new Entry(list_bean.get(i-1).getAngleOfMaxBend(), i));//屈
                        }
                        // Stretch series first, bend series second; LineChartView receives them in
                        // this order.
                        List<List<Entry>> list = new ArrayList<>();
                        list.add(yValues);
                        list.add(yValues1);
                        //创建图表类：
                        LineChartView line = new LineChartView(list_bean.size()+2,list,getActivity(),0);
                        line.showChart(mLineChart,getActivity(),0);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        // Any failure, including a parse failure, leaves the counts and chart
                        // unset and only shows the reported message.
                        ToastUtil.showToast(getActivity(),errorString);
                    }
                });
    }
}
