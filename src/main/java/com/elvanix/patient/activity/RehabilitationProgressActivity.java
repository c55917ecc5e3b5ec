/*
 * Charts a patient's rehabilitation progress for one joint at a time. onCreate requests the
 * patient's joints. If any are returned, the first joint names the chart title and its progress
 * list is fetched, and the selector row opens a picker that refetches the chart for the chosen
 * joint. With no joints, the selector only shows a toast and an empty series is drawn. Both
 * requests post the patient id from the User singleton through HttpUtilsManager.
 */
package com.elvanix.patient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.elvanix.patient.R;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.JointModel;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.dto.JointDTO;
import com.elvanix.patient.entity.dto.RehabilitationBean;
import com.elvanix.patient.entity.dto.RehabilitationDataBean;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.ToastUtil;
import com.elvanix.patient.view.OneLineChartView;
import com.elvanix.patient.view.dialog.AlertDialogUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RehabilitationProgressActivity extends BaseActivity {
    private TextView tv_title;
    private TextView joints;
    /**
     * This holds the joint list from the last getJoint response and is read by the selector's
     * click listener.
     */
    LinkedList<JointDTO> mlist;
    private LineChart mLineChart;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_rehabilitation_progress);

        TextView title = (TextView) getViewById(R.id.tv_title_center);
        getViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultFinish();
            }
        });
        title.setText(R.string.rehabilitation1_progress);
        joints = (TextView) getViewById(R.id.rehabilitation_tv_joins);
        tv_title = (TextView) getViewById(R.id.training_result_tv_name);
        getJoint();
        mLineChart = (LineChart) getViewById(R.id.training_result_chart);


    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }

    /*
* 获取关节标题
* */
    private void getJoint() {
        // The patient id comes from the User singleton and is sent as the only parameter.
        RequestParams params = new RequestParams();
        String url = UrlConfiger.getPatientJoints;
        params.addBodyParameter("patientId", User.getInstance().getId());
        HttpUtilsManager.getInstance().doPost(this, "获取患肢关节", true, url, params, new ObjectCallback<JointModel>() {

            @Override
            public void onSuccess(JointModel model) {
                mlist = model.getData();
                // A non-empty list titles the chart with the first joint's name and loads that
                // joint's progress right away.
                if (mlist.size() != 0) {
                    tv_title.setText(mlist.get(0).getName() + "关节恢复情况");
                    getRehProgressList(mlist.get(0).getId());

                    // The selector only gets a listener once the joint response arrives.
                    getViewById(R.id.rehabilitation_ll_select).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mlist == null) {
                                ToastUtil.showToast(RehabilitationProgressActivity.this, "您未绑定关节");
                            } else {
                                AlertDialogUtils.ShowChoiceLimb(RehabilitationProgressActivity.this, joints, mlist,
                                        new AlertDialogUtils.MyPickedGenderListener() {
                                            @Override
                                            public void onPicked(int jointId) {

                                                // The picked joint id is passed back as an int and
                                                // turned into the string parameter. The title then
                                                // reads the joints view, which is handed to the
                                                // picker.
                                                getRehProgressList(String.valueOf(jointId));
                                                tv_title.setText(joints.getText() + "关节恢复情况");
                                            }
                                        });
                            }
                        }
                    });
                } else {

                    getViewById(R.id.rehabilitation_ll_select).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.showToast(RehabilitationProgressActivity.this, "患者还未绑定关节");
                        }
                    });
                    // With no joints, one empty series is drawn, and 2 is passed as the first
                    // OneLineChartView argument.
                    tv_title.setText("设备未激活");

                    List yValues = new ArrayList<Entry>();
                    List<List<Entry>> list = new ArrayList<>();
                    list.add(yValues);
                    OneLineChartView line = new OneLineChartView(2, list, RehabilitationProgressActivity.this);
                    line.showChart(mLineChart, RehabilitationProgressActivity.this);
                }


            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                ToastUtil.showToast(RehabilitationProgressActivity.this, errorString);
            }

        });
    }


    /*
* 获取恢复进程
* */
    private void getRehProgressList(String jointId) {
        RequestParams params = new RequestParams();
        String url = UrlConfiger.getRehProgressList;
        params.addBodyParameter("patientId", User.getInstance().getId());
        params.addBodyParameter("jointId", jointId);
        HttpUtilsManager.getInstance().doPost(this, "获取患肢关节", true, url, params, new ObjectCallback<RehabilitationDataBean>() {

            @Override
            public void onSuccess(RehabilitationDataBean model) {
                List<RehabilitationBean> list_bean = model.getData();
                List yValues = new ArrayList<Entry>();
                // The x index runs from 1, so point i plots record i-1. The progress is multiplied
                // by 100 and truncated to an int, for example 0.456 becomes 45.
                for (int i = 1; i < list_bean.size() + 1; i++) {
                    Entry entry = new Entry((int) (list_bean.get(i - 1).getRehProgress() * 100), i);
                    yValues.add(entry);
                }
                List<List<Entry>> list = new ArrayList<>();
                list.add(yValues);

                // The first argument is the record count plus two, for example 5 records give 7.
                OneLineChartView line = new OneLineChartView(list_bean.size() + 2, list, RehabilitationProgressActivity.this);
                line.showChart(mLineChart, RehabilitationProgressActivity.this);

            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                ToastUtil.showToast(RehabilitationProgressActivity.this, errorString);
            }

        });
    }


}
