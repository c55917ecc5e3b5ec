/*
 * Reads evaluate_id from the launching intent, posts it to the evaluateDetail endpoint through
 * HttpUtilsManager, and lists the returned EvaluateBean. initData wires the back button and title.
 * initView finds the list before starting the request, so listview is already set when the
 * callback uses it.
 */
package com.elvanix.patient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.dto.EvaluateBean;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 评定详情
 */

public class AssessmentDetailsActivity extends BaseActivity {

    ListView listview;
    /**
     * Each successful response appends one bean and a new adapter is built over the whole list, so
     * a second call would show two rows.
     */
    List<EvaluateBean> list_bean = new ArrayList<>();
    ImageView iv_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assment_details);
        initData();
        initView();
    }

    @Override
    public void initData() {
        findViewById(R.id.assessment_details_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultFinish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.assessment_details_title);
        tv_title.setText(getResources().getString(R.string.assessment_details));

    }

    @Override
    public void initView() {
        listview = (ListView) findViewById(R.id.assessment_details_list);
        evaluateDetail();
    }

    /**
     * 获取评定详情
     */
    private void evaluateDetail() {
        RequestParams params = new RequestParams();
        String url = UrlConfiger.evaluateDetail;
        // The launching intent must carry extras holding an evaluate_id string.
        params.addBodyParameter("evaluateId", getIntent().getExtras().getString("evaluate_id"));
        HttpUtilsManager.getInstance().doPostData(this, "评定详情", true, url, params,
                new ObjectCallback<EvaluateBean>() {
                    @Override
                    public void onSuccess(EvaluateBean bean) {
                        list_bean.add(bean);
                        // Each row shows the name, the creation time formatted by getTime3 in two
                        // places, and the maximum bend and stretch angles with a degree sign, so a
                        // bend value of 95 appears as "95°".
                        listview.setAdapter(new CommonAdapter<EvaluateBean>(AssessmentDetailsActivity.this, R.layout.item_assessment_details, list_bean) {
                            @Override
                            protected void convert(ViewHolder viewHolder, EvaluateBean item, int position) {
                                viewHolder.setText(R.id.assessment_details_tv_title, item.getName());
                                viewHolder.setText(R.id.assessment_details_tv_right_time, Configer.getTime3(item.getCreateDt()));
                                viewHolder.setText(R.id.assessment_details_tv_qu_number, item.getAngleOfMaxBend() + "°");
                                viewHolder.setText(R.id.assessment_details_tv_shen_number, item.getAngleOfMaxStretch() + "°");
                                viewHolder.setText(R.id.assessment_details_tv_below_time, Configer.getTime3(item.getCreateDt()));
                            }
                        });
                    }


                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        // On failure, the error text passed to the callback is shown as a toast
                        // and the list stays unchanged.
                        ToastUtil.showToast(AssessmentDetailsActivity.this, errorString);
                    }
                });
    }

}
