/*
 * Shows one training plan's details as a single expandable row in a list. initView reads the plan
 * id from the hosting TrainingDetailsActivity and posts it through HttpUtilsManager.doPostData.
 * When the reply is parsed into a TrainingDetailsBean, the success callback installs an adapter
 * that fills the row from that bean, and a click listener that collapses or expands the row's
 * detail block. The activity must hold the id before this fragment's view is created.
 */
package com.elvanix.patient.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvanix.patient.R;
import com.elvanix.patient.activity.TrainingDetailsActivity;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.dto.TrainingDetailsBean;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 训练计划页面
 */
public class TrainingPlanFragment extends BaseFragment {

    /**
     * Filled only after the request succeeds; until then it has no adapter and shows nothing.
     */
    ListView listview;
    private int training_id;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_training_plan);
        listview = getViewById(R.id.patients_list);
        //获取训练id
        TrainingDetailsActivity training=(TrainingDetailsActivity)getActivity();
        training_id =training.getTrainingId();
        //请求数据
        getTrainningDetail();
    }

    /**
     * 获取训练详情
     */
    private void getTrainningDetail(){
        RequestParams params = new RequestParams();
        final String url= UrlConfiger.getTrainningDetail;
        params.addBodyParameter("trainningPlanId",String.valueOf(training_id));
        HttpUtilsManager.getInstance().doPostData(getActivity(),"获取训练详情", true,url,params,new ObjectCallback<TrainingDetailsBean>() {
            @Override
            public void onSuccess(final TrainingDetailsBean dto) {
                final List<String> data=new ArrayList<String>();
                // One placeholder element makes the adapter render exactly one row; its value is
                // ignored because convert reads every field from dto.
                data.add("");
                listview.setAdapter(new CommonAdapter<String>(getActivity(),R.layout.item_training_plan,data) {
                    @Override
                    protected void convert(ViewHolder viewHolder, String item, int position) {
                        viewHolder.setText(R.id.training_plan_tv_title,dto.getJointName());
                        // The total count is the plan period times the daily count, e.g. a period
                        // of 7 and a daily count of 3 give 21.
                        viewHolder.setText(R.id.training_plan_tv_sum_count,dto.getPeriod()*dto.getCountOfDay()+"次");
                        viewHolder.setText(R.id.training_plan_tv_day_count,dto.getCountOfDay()+"次");
                        viewHolder.setText(R.id.training_plan_tv_qu_time,dto.getDurationTimeOfBend()+"分钟");
                        viewHolder.setText(R.id.training_plan_tv_qu_feed,dto.getRequirationOfBend());
                        viewHolder.setText(R.id.training_plan_tv_shen_time,dto.getDurationTimeOfStretch()+"分钟");
                        viewHolder.setText(R.id.training_plan_tv_shen_feed,dto.getRequirationOfStretch());
                        // Each bind resets the row to expanded with the plan_add icon, so a
                        // collapse made by clicking lasts only until the row is bound again.
                        viewHolder.setImageResource(R.id.plan_iv_open,R.drawable.plan_add);
                        viewHolder.getView(R.id.plan_ll_details).setVisibility(View.VISIBLE);
                    }
                });
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ImageView iv_details = (ImageView) view.findViewById(R.id.plan_iv_open);
                        LinearLayout ll_details = (LinearLayout)view.findViewById(R.id.plan_ll_details);
                        // The toggle reads the row view's current visibility rather than stored
                        // state: a hidden block is shown with plan_add, and a visible one is
                        // hidden with plan_romove.
                        if (ll_details.getVisibility()==View.GONE) {
                            iv_details.setImageResource(R.drawable.plan_add);
                            ll_details.setVisibility(View.VISIBLE);
                        }else{
                            iv_details.setImageResource(R.drawable.plan_romove);
                            ll_details.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                // Shows whatever message HttpUtilsManager reported, which may come from the server
                // status, a parse failure or the transport; the list stays empty.
                ToastUtil.showToast(getActivity(),errorString);
            }
        });
    }
}
