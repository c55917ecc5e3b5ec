/*
 * Shows the patient's training plans as a paged list with pull-to-refresh and load-more, plus a
 * header and line chart for the first plan listed. findTrainningPanList posts a JSON page request;
 * a page-1 reply replaces list_bean and rebuilds the adapter, a later page appends to it, and the
 * page field is stepped back when a later page is empty or fails. After each non-empty page 1,
 * findTrainningRecordList fetches that first plan's records and fills the counters and a
 * two-series chart of maximum stretch and bend angles. Tapping a plan opens its details screen
 * with its id, counts and name.
 */
package com.elvanix.patient.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.elvanix.patient.R;
import com.elvanix.patient.activity.TrainingDetailsActivity;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.dto.TrainingMsgBean;
import com.elvanix.patient.entity.dto.TrainingMsgDataBean;
import com.elvanix.patient.entity.dto.TrainingResultBean;
import com.elvanix.patient.entity.dto.TrainingResultDataBean;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.My_PullToRefreshLayout;
import com.elvanix.patient.util.ToastUtil;
import com.elvanix.patient.view.TrainingLineChartView;
import com.lidroid.xutils.http.RequestParams;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 训练计划一级界面
 */
public class TrainFragment extends BaseFragment {
    /**
     * Null until the first non-empty page 1 arrives; onLoadMore uses that to ask for page 1
     * instead of the next page.
     */
    CommonAdapter adapter;
    /**
     * Read by both the adapter and the click listener, so it is cleared and refilled in place
     * rather than replaced.
     */
    List<TrainingMsgBean> list_bean = new ArrayList<>();
    ListView listview;
    TextView tv_name;
    ImageView data_iv;
    TextView data_info;
    /**
     * Hidden together with the pull layout when page 1 is empty, and shown again once a page 1 has
     * items.
     */
    ScrollView ll_train_fragment;
    private TextView tv_total;
    private TextView tv_done;
    private TextView tv_day;
    private TextView tv_done_day;
    private TextView tv_level;
    My_PullToRefreshLayout pull_listView;
    /**
     * Filled by findTrainningRecordList for the first plan of the last non-empty page 1.
     */
    private LineChart mLineChart;
    /**
     * This is the page asked for by the last refresh or load-more: 1 replaces the list, higher
     * numbers append to it. A failed or empty later page takes it back by one.
     */
    private int page = 1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_training);
        setUserVisibleHint(true);
        TextView tv_center = (TextView) getViewById(R.id.tv_title_center);
        tv_center.setText(R.string.train_text);
        tv_name = (TextView) getViewById(R.id.training_tv_title);
        listview = (ListView) getViewById(R.id.training_list);
        mLineChart = (LineChart) getViewById(R.id.training_result_chart);
        tv_total = (TextView) getViewById(R.id.training_result_tv_total_count);
        tv_done = (TextView) getViewById(R.id.training_result_tv_done_count);
        tv_day = (TextView) getViewById(R.id.training_result_tv_day_count);
        tv_done_day = (TextView) getViewById(R.id.training_result_tv_done_day_count);
        tv_level = (TextView) getViewById(R.id.training_result_tv_level_count);
        pull_listView = (My_PullToRefreshLayout) getViewById(R.id.PullToRefresh);
        ll_train_fragment = (ScrollView) getViewById(R.id.sc_train_fragment);
        data_info = (TextView) getViewById(R.id.tv_data_info);
        data_iv = (ImageView) getViewById(R.id.iv_data_info);

        // The first request is sent before the refresh listener exists; its reply sets up the
        // adapter and the chart.
        findTrainningPanList(page);
        pull_listView.setOnRefreshListener(new My_PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(My_PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down always restarts at page 1; refreshFinish(0) runs right after the
                // request is sent, so the header closes before the reply arrives.
                page = 1;
                findTrainningPanList(page);
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(My_PullToRefreshLayout pullToRefreshLayout) {
                // The page number moves on before the reply and is stepped back on an empty or
                // failed page, so the next pull asks for that page again. Until a page has been
                // listed it asks for page 1.
                page = adapter == null ? 1 : page + 1;
                findTrainningPanList(page);
                pullToRefreshLayout.refreshFinish(0);
            }
        });
    }

    /* 获取训练计划列表 */
    private void findTrainningPanList(final int page) {
        // Posts patientId, currPage and a numeric pageSize of 10 as a JSON body; a JSON or
        // encoding exception is only printed and the request still goes out. The parameter page
        // shadows the field: callbacks test the requested page and correct
        // TrainFragment.this.page.
        String url = UrlConfiger.findTrainningPanList;
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("patientId", User.getInstance().getId());// 患者ID
            object.put("currPage", page);// 当前页
            object.put("pageSize", 10);// 每页条数
            params.setHeader("content-type", "application/json;charset=UTF-8");
            StringEntity body = new StringEntity(object.toString(), "UTF-8");
            params.setBodyEntity(body);

        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtilsManager.getInstance().doPostData(getActivity(), "训练列表", true,
                url, params, new ObjectCallback<TrainingMsgDataBean>() {
                    @Override
                    public void onSuccess(TrainingMsgDataBean data) {
                        if (page == 1) {
                            // An empty page 1 hides the list and scroll view and shows the empty
                            // text; list_bean and the adapter are left as they were.
                            if (data.getList().size() == 0) {
                                pull_listView.setVisibility(View.GONE);
                                ll_train_fragment.setVisibility(View.GONE);
                                data_info.setVisibility(View.VISIBLE);
                                data_info.setText("暂无训练记录");
                            } else {
                                // A non-empty page 1 replaces the contents, and each such reply
                                // sets a new adapter and click listener.
                                list_bean.clear();
                                list_bean.addAll(data.getList());
                                /** 列表 */
                                ll_train_fragment.setVisibility(View.VISIBLE);
                                pull_listView.setVisibility(View.VISIBLE);
                                data_info.setVisibility(View.GONE);
                                adapter = new CommonAdapter<TrainingMsgBean>(getActivity(),
                                        R.layout.item_training_msg, list_bean) {
                                    @Override
                                    protected void convert(ViewHolder viewHolder,
                                                           TrainingMsgBean item, int position) {

                                        /**替换中文括号 （）  -  ()*/
                                        String trainingMsgName = item.getName().replace("（", "(").replace("）", ")");
                                        Log.e("====", "convert: " + trainingMsgName);
                                        // Only the shown title gets ASCII parentheses; the click
                                        // handler passes the name unchanged.
                                        viewHolder.setText(R.id.training_tv_title, trainingMsgName);
                                        // A plan with no last training date shows 暂未开始训练 instead
                                        // of a date formatted by Configer.getTime5.
                                        if (item.getLastTrainningDt() == null) {
                                            viewHolder.setText(R.id.training_tv_time, "暂未开始训练");
                                        } else {
                                            viewHolder.setText(R.id.training_tv_time, "训练日期 " + Configer.getTime5(item.getLastTrainningDt()));
                                        }
                                        // Example: a doneCount of 3 and a totalCount of 8 give
                                        // 完成3组动作 共8组动作.
                                        viewHolder.setText(R.id.training_tv_action, "完成" + item.getDoneCount() + "组动作 共" + item.getTotalCount() + "组动作");
                                        // planIsCompleted   0：未完成     1：已完成      其他：已终止
                                        if (list_bean.get(position).getPlanIsCompleted() == 0) {
                                            viewHolder.setText(R.id.plan_tv_start, "(未完成)");
                                            viewHolder.setTextColor(R.id.plan_tv_start, getResources().getColor(R.color.plan_txt_time));
                                        } else if (list_bean.get(position).getPlanIsCompleted() == 1) {
                                            viewHolder.setText(R.id.plan_tv_start, "(已完成)");
                                            viewHolder.setTextColor(R.id.plan_tv_start, getResources().getColor(R.color.plan_prompt_txt_bgd));
                                        } else {
                                            viewHolder.setText(R.id.plan_tv_start, "(已终止)");
                                            viewHolder.setTextColor(R.id.plan_tv_start, getResources().getColor(R.color.plan_prompt_txt_bgd));
                                        }
                                        // Flag 0 picks icon02, any other flag icon01.
                                        if (item.getFlag() == 0) {
                                            viewHolder.setImageResource(R.id.plan_iv_icon, R.drawable.training_msg_icon02);
                                        } else {
                                            viewHolder.setImageResource(R.id.plan_iv_icon, R.drawable.training_msg_icon01);
                                        }
                                    }
                                };
                                listview.setAdapter(adapter);
                                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent,
                                                            View view, int position, long id) {
                                        // Position indexes list_bean directly; the details screen
                                        // gets the plan's id, done and total counts and its raw
                                        // name.
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("training_id", list_bean.get(position).getId());
                                        bundle.putInt("training_done", list_bean.get(position).getDoneCount());
                                        bundle.putInt("training_total", list_bean.get(position).getTotalCount());
                                        bundle.putString("training_name", list_bean.get(position).getName());
                                        IntentUtil.openActivity(getActivity(), TrainingDetailsActivity.class, bundle);
                                    }
                                });
                                listview.setFocusable(false);
                                // The header and chart follow the first plan of page 1, so a
                                // load-more never changes them.
                                if (list_bean.size() != 0) {
                                    findTrainningRecordList(String.valueOf(list_bean.get(0).getId()));
                                }

                            }
                        } else {
                            // An empty later page shows a toast, and the page counter goes back.
                            if (data.getList().size() == 0) {
                                TrainFragment.this.page = page - 1;
                                ToastUtil.showToast(getActivity(), "已经没有更多的数据！");
                            } else {
                                // A later page appends to list_bean and redraws the adapter
                                // already set, taken from the list view if the field is null.
                                if (adapter == null) {
                                    adapter = (CommonAdapter) listview.getAdapter();
                                }
                                list_bean.addAll(data.getList());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, String message) {
                        ToastUtil.showToast(getActivity(), message);
                        // Only a failed later page moves the counter back, so the next load-more
                        // asks for it again; a failed page 1 keeps page at 1.
                        if (page > 1) {
                            TrainFragment.this.page = page - 1;
                        }
                    }
                });
    }

    /* 获取训练折线图数据 */
    private void findTrainningRecordList(String training_id) {
        // Sends the plan id as the form parameter trainningPlanID; a failure only shows the server
        // message and leaves the header and chart as they were.
        RequestParams params = new RequestParams();
        String url = UrlConfiger.findTrainningRecordList;
        params.addBodyParameter("trainningPlanID", training_id);
        HttpUtilsManager.getInstance().doPostData(getActivity(), "获取训练详情", true, url, params,
                new ObjectCallback<TrainingResultDataBean>() {
                    @Override
                    public void onSuccess(TrainingResultDataBean bean) {
                        /*头部*/
                        tv_name.setText(bean.getTrainningPlanName());
                        tv_total.setText(bean.getTotalCount() + "次");       // 训练总次数
                        tv_done.setText(bean.getDoneCount() + "次");    // 训练完成总次数
                        tv_day.setText(bean.getCountOfDay() + "次");
                        tv_done_day.setText(bean.getDoneCountOfToday() + "次");        // 今日已训练次数
                        tv_level.setText(bean.getLevelOf5count() + "次");
                        /*图表*/
                        List<TrainingResultBean> list_bean = bean.getRecordList();
                        List<Entry> yValues = new ArrayList<Entry>();//伸直
                        List<Entry> yValues1 = new ArrayList<Entry>();//伸屈
                        // Record k (from 0) gives one entry with index k + 1 in each series: its
                        // maximum stretch angle in yValues and its maximum bend angle in yValues1.
                        // For 3 records the indexes are 1, 2 and 3.
                        for (int i = 1; i < list_bean.size() + 1; i++) {
                            Entry entry = new Entry(list_bean.get(i - 1).getAngleOfMaxStretch(), i);
                            yValues.add(entry);
                            Entry entry1 = new Entry(list_bean.get(i - 1).getAngleOfMaxBend(), i);
                            yValues1.add(entry1);
                        }

                        // The stretch series goes first and the bend series second.
                        List<List<Entry>> list = new ArrayList<List<Entry>>();
                        list.add(yValues);
                        list.add(yValues1);
                        // The count passed is the record count plus 2, for example 5 for 3
                        // records; with no records both series are empty and the count is 2.
                        TrainingLineChartView line = new TrainingLineChartView(list_bean.size() + 2, list, getActivity());
                        line.showChart(mLineChart, getActivity());
                    }

                    @Override
                    public void onFailure(int responseCode, String message) {
                        ToastUtil.showToast(getActivity(), message);
                    }
                });
    }


}
