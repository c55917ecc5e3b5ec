/*
 * Lists the patient's joints from the home-status request and routes the chosen one to assessment
 * or training. onCreate stores the instance in list_joint, and initData calls getHomeState, whose
 * success appends the devices to DevicesList and binds a FirstAssessmentAdapter to the list.
 * Tapping a row copies that device's fields into this activity and into Configer, relabels the
 * start button by status, and marks the row through transfer, which sets index. start_btn requires
 * a row to be chosen, saves the choice to SPUtils and then opens a screen chosen by jointStatus.
 */
package com.elvanix.patient.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.adapter.FirstAssessmentAdapter;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.dto.HomeStateDTOsecond;
import com.elvanix.patient.entity.dto.TrainingDetailsBean;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.SPUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class ChooseActivity extends BaseActivity {

    @ViewInject(R.id.first_list)
    ListView first_list;

    @ViewInject(R.id.first_start_btn)
    TextView first_start_btn;

    @ViewInject(R.id.assessment_joint_count)
    TextView assessment_joint_count;

    /**
     * These selection fields are filled only by a row click, so they stay null until the first
     * tap.
     */
    String chooseJointName;
    String chooseJointNum;

    FirstAssessmentAdapter mAdapter;

    public static ChooseActivity list_joint;
    /**
     * Positions in this list match the adapter rows and the click positions used in initView.
     */
    private ArrayList<HomeStateDTOsecond.DataBean.DevicesListBean> DevicesList = new ArrayList<>();

    String jointStatus;

    String jointId;

    String planId;

    @OnClick(R.id.return_homepage)
    public void back(View view) {
        defaultFinish();
    }

    /**
     * -1 means no row has been chosen yet; transfer replaces it with the tapped position.
     */
    int index = -1;

    @OnClick(R.id.first_start_btn)
    public void start_btn(View view) {
        if (index != -1) {
            // The choice is saved to preferences before navigation so the next screens can read
            // the joint and plan.
            SPUtils.put(ChooseActivity.this, "chooseJointName", chooseJointName);
            SPUtils.put(ChooseActivity.this, "chooseJointNum", chooseJointNum);
            SPUtils.put(this, "JointID", jointId);
            SPUtils.put(this, "planId", planId);
            Log.e("====", "jointId: " + jointId);

            try {
                // "0" opens the assessment screen and keeps this screen open; "1" opens quantity
                // choice, "2" starts training, "3" only shows a toast, and any other status
                // branches on planId.
                if (jointStatus.equals("0")) {
                    Log.e("===", "planId: " + planId);
                    IntentUtil.openActivity(ChooseActivity.this, StartAssessmentActivity.class);
                } else if (jointStatus.equals("1")) {
                    IntentUtil.openActivity(ChooseActivity.this, TrainChooseQuantityActivity.class);
                    finish();
                } else if (jointStatus.equals("2")) {
                    IntentUtil.openActivity(ChooseActivity.this, StartTrainActivity.class);
                    finish();
                } else if (jointStatus.equals("3")) {
                    showToast("此关节今日训练已完成，请选择其他关节训练");
                } else {
                    // planId is String.valueOf text, and "null" is what that gives for a null
                    // reference, so a missing plan leads to quantity choice.
                    if (planId.equals("null")) {
                        IntentUtil.openActivity(ChooseActivity.this, TrainChooseQuantityActivity.class);
                        finish();
                    } else {
                        IntentUtil.openActivity(ChooseActivity.this, StartTrainActivity.class);
                        finish();
                    }
                }
            } catch (Exception e) {
                // Any exception while routing shows this toast instead of navigating.
                showToast("此关节训练计划已经完成，需要医生重新制定训练计划");
            }
        } else {
            showToast(getResources().getString(R.string.choose_joint));
        }
    }

    /**
     * Builds a dialog with the angle label hidden; its button dismisses it, opens quantity choice
     * and closes this screen.
     */
    private void setCompletedDialog() {
        final Dialog standard = new Dialog(ChooseActivity.this, R.style.DrakDialogStyle);
        View view_Staff = LayoutInflater.from(ChooseActivity.this).inflate(R.layout.dialog_standard_90, null);
        TextView standard_angle = (TextView) view_Staff.findViewById(R.id.standard_angle);
        TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
        standard_angle.setVisibility(View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                standard.dismiss();
                IntentUtil.openActivity(ChooseActivity.this, TrainChooseQuantityActivity.class);
                finish();
            }
        });
        standard.setContentView(view_Staff);
        standard.setCanceledOnTouchOutside(false);
        standard.setCancelable(true);
        // Any exception from show() is swallowed, so the dialog simply does not appear.
        try {
            standard.show();
        } catch (Exception e) {
        }
    }

    /**
     * Posts the plan id to the training-detail endpoint; neither callback changes any state for
     * either completion value.
     */
    private void getTrainningDetail(String id) {
        RequestParams params = new RequestParams();
        String url = UrlConfiger.getTrainningDetail;
        params.addBodyParameter("trainningPlanId", id);
        HttpUtilsManager.getInstance().doPostData(ChooseActivity.this, "获取训练详情", true, url, params, new ObjectCallback<TrainingDetailsBean>() {
            @Override
            public void onSuccess(TrainingDetailsBean dto) {
                if (dto.getPlanIsCompleted() == 0) {

                } else if (dto.getPlanIsCompleted() == 1) {  //代表训练已经被完成了
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_assessment);
        ViewUtils.inject(this);
        list_joint = this;
        initData();
        initView();
    }


    public void getHomeState() {
        String url = UrlConfiger.homePageStatus;
        RequestParams params = new RequestParams();

        params.addBodyParameter("patientId", User.getInstance().getId());
        ProgressDialogUtil.getInstance().showPD(this);

        HttpUtilsManager.getInstance().doPostData(this, "首页状态", true, url, params, new ObjectCallback<HomeStateDTOsecond.DataBean>() {
            @Override
            public void onSuccess(HomeStateDTOsecond.DataBean dto) {
                // A null dto leaves the list empty and no adapter set; otherwise the label shows
                // the device count, e.g. 3 for three devices.
                if (dto != null) {
                    DevicesList.addAll(dto.getDevicesList());
                    assessment_joint_count.setText("共" + DevicesList.size() + "个关节，请选择一个关节");

                    mAdapter = new FirstAssessmentAdapter(DevicesList, ChooseActivity.this);
                    first_list.setAdapter(mAdapter);

                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                ProgressDialogUtil.getInstance().dismiss();

            }
        });
    }


    @Override
    public void initData() {
        getHomeState();
    }


    @Override
    public void initView() {
        first_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                chooseJointName = DevicesList.get(position).getJointName();
                // A null device number becomes an empty string so the saved preference is never
                // null.
                chooseJointNum = DevicesList.get(position).getDevNo() == null ? "" : DevicesList.get(position).getDevNo();

                Log.i("===-", "chooseJointName: " + DevicesList.get(position).getDevNo());

                Configer.joint_bleMac = DevicesList.get(position).getBleMac();
                Configer.joint_bleName = DevicesList.get(position).getBleName();

                planId = String.valueOf(DevicesList.get(position).getPlanId());
                Log.e("===", "start_btn: " + jointId);
                jointId = String.valueOf(DevicesList.get(position).getJointId());

                // Status "0" labels the button with R.string.first and every other value with
                // R.string.train_start; an exception falls back to the fixed Bluetooth text.
                try {
                    jointStatus = String.valueOf(DevicesList.get(position).getStatus());
                    if (jointStatus.equals("0")) {
                        first_start_btn.setText(R.string.first);
                    } else {
                        first_start_btn.setText(R.string.train_start);
                    }
                } catch (Exception e) {
                    first_start_btn.setText("关联蓝牙");
                }
                transfer(view, position);
            }
        });
    }

    /**
     * Records the chosen position, then relies on the adapter's clearStates and getStates for the
     * per-row checked state; notifyDataSetChanged redraws the other rows so their radio buttons
     * follow that state.
     */
    private void transfer(View view, int position) {
        index = position;
        RadioButton mRB = (RadioButton) view.findViewById(R.id.item_radio_btn);
        mAdapter.clearStates(position);
        mRB.setChecked(mAdapter.getStates(position));
        mAdapter.notifyDataSetChanged();
    }
}
