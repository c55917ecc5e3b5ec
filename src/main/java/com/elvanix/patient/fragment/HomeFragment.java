/*
 * Drives the patient home screen: it asks the server for a numeric home status and fills the
 * title, icon, text and the single action button to match that status. The button's click handler
 * then decides where to go by comparing the button's current text with each known label, so the
 * text set in getHomeState is the state that start_train reads. For status 5 the returned device
 * list is kept in devicesBeanList. When the first joint is picked, its name, device number, joint
 * id and plan are stored in SPUtils and its Bluetooth address and name in Configer before the next
 * screen opens. A second request finds the latest training time, which is shown in the
 * unfinished-plan message.
 */
package com.elvanix.patient.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanix.patient.MyApplication;
import com.elvanix.patient.R;
import com.elvanix.patient.activity.BasicInformationActivity;
import com.elvanix.patient.activity.ChooseActivity;
import com.elvanix.patient.activity.HomeActivity;
import com.elvanix.patient.activity.LookOrAddDeviceActivity;
import com.elvanix.patient.activity.MessageFeedBack;
import com.elvanix.patient.activity.StartAssessmentActivity;
import com.elvanix.patient.activity.StartTrainActivity;
import com.elvanix.patient.activity.TrainChooseQuantityActivity;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.dto.HomeStateDTOsecond;
import com.elvanix.patient.entity.dto.JointDTO;
import com.elvanix.patient.entity.dto.TrainingMsgDataBean;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    @ViewInject(R.id.tv_title_center)
    TextView title;
    @ViewInject(R.id.img_home_train_icon)
    ImageView train_icon;
    @ViewInject(R.id.tv_home_h1)
    TextView home_h1;
    @ViewInject(R.id.tv_home_content)
    TextView home_content;
    /**
     * Formatted time of the most recent training, or null when no plan has a last-training
     * timestamp; written by the plan-list callback and read by the status callback.
     */
    String lasttime;

    @ViewInject(R.id.hone_start_train)
    TextView hone_start_train;
    /**
     * Declared but not touched by any code in this class.
     */
    private Dialog KeyDown;
    private MyApplication mApp;
    HomeActivity homeAc;
    private boolean isshow = true;
    private List<JointDTO> list;
    private View rootView;
    /**
     * Device list from the latest status-5 response. It stays null until a status-5 response
     * arrives, and the joint-start branches read element 0 from it.
     */
    private ArrayList<HomeStateDTOsecond.DataBean.DevicesListBean> devicesBeanList = null;
    /**
     * Questionnaire id from a status-3 response, kept as a string so it can be passed to the
     * feedback screen.
     */
    String feedBack;
    /**
     * Last-training timestamps gathered from one plan-list response; cleared at the start of each
     * success so earlier responses do not count.
     */
    private ArrayList<Long> list_bean = new ArrayList<>();

    /**
     * Static and public, so the last received status is shared by every instance and readable from
     * other classes.
     */
    public static int home_state;

    /**
     * True only when the latest status-5 response listed exactly one device; decides whether the
     * start label goes straight to training or to the joint chooser.
     */
    private boolean isOnlyOnejoint = false;

    /**
     * The button text is the only input here: each branch matches one label that getHomeState can
     * set. A label matched by no branch makes the click do nothing.
     */
    @OnClick(R.id.hone_start_train)
    public void start_train(View v) {
        if (hone_start_train.getText().equals(getResources().getString(R.string.home_start))) {
            // With one joint the choice is made here: the joint's details are stored so the
            // training screen can read them without a chooser.
            if (isOnlyOnejoint) {
                SPUtils.put(getActivity(), "chooseJointName", devicesBeanList.get(0).getJointName());
                SPUtils.put(getActivity(), "chooseJointNum", devicesBeanList.get(0).getDevNo());
                SPUtils.put(getActivity(), "JointID", "" + devicesBeanList.get(0).getJointId());
                // Set before the activity opens, because the next screen reads the Bluetooth
                // target from these static fields.
                Configer.joint_bleMac = devicesBeanList.get(0).getBleMac();
                Configer.joint_bleName = devicesBeanList.get(0).getBleName();
                getBK();
                SPUtils.put(getActivity(), "planId", devicesBeanList.get(0).getPlanId());
                IntentUtil.openActivity(getActivity(), StartTrainActivity.class);
            } else {
                // Several joints, or an empty list, go to the chooser, which picks the joint
                // instead of element 0.
                IntentUtil.openActivity(getActivity(), ChooseActivity.class);
            }
        } else if (hone_start_train.getText().equals(getResources().getString(R.string.first_start))) {
                        // Assessment label, set for a single joint whose status is null or "0";
                        // stores the same joint details as the training branch, then opens the
                        // assessment screen.
                        SPUtils.put(getActivity(), "chooseJointName", devicesBeanList.get(0).getJointName());
                        SPUtils.put(getActivity(), "chooseJointNum", devicesBeanList.get(0).getDevNo());
                        SPUtils.put(getActivity(), "JointID", "" + devicesBeanList.get(0).getJointId());
                        SPUtils.put(getActivity(), "planId", String.valueOf(devicesBeanList.get(0).getPlanId()));
                        Log.e("====", "jointId: "+devicesBeanList.get(0).getPlanId() );
                        Configer.joint_bleMac = devicesBeanList.get(0).getBleMac();
                        Configer.joint_bleName = devicesBeanList.get(0).getBleName();
                        getBK();
                        IntentUtil.openActivity(getActivity(), StartAssessmentActivity.class);

        } else if (hone_start_train.getText().equals("制定计划")) {
            // Plan-making label, set for a single joint with status "1"; stores joint details but
            // no plan id, since no plan exists yet.
            SPUtils.put(getActivity(), "chooseJointName", devicesBeanList.get(0).getJointName());
            SPUtils.put(getActivity(), "chooseJointNum", devicesBeanList.get(0).getDevNo());
            SPUtils.put(getActivity(), "JointID", "" + devicesBeanList.get(0).getJointId());
            Configer.joint_bleMac = devicesBeanList.get(0).getBleMac();
            Configer.joint_bleName = devicesBeanList.get(0).getBleName();
            getBK();
            IntentUtil.openActivity(getActivity(), TrainChooseQuantityActivity.class);
        } else if (hone_start_train.getText().equals(getResources().getString(R.string.device_btn1))) {
            // Status 0 label: basic information still has to be filled in.
            IntentUtil.openActivity(getActivity(), BasicInformationActivity.class);
        } else if (hone_start_train.getText().equals(getResources().getString(R.string.device_btn))) {
            // Status 1 label: opens device viewing and adding.
            IntentUtil.openActivity(getActivity(), LookOrAddDeviceActivity.class);
        } else if (hone_start_train.getText().equals(getResources().getString(R.string.train_feedback_home))) {
            // Status 3: the questionnaire id stored by getHomeState goes to the feedback screen
            // under the key "feedBack".
            Bundle b = new Bundle();
            b.putString("feedBack", feedBack);
            IntentUtil.openActivity(getActivity(), MessageFeedBack.class, b);
        } else if (hone_start_train.getText().equals("请完成蓝牙配对")) {
            // Records in SPUtils that the device screen was opened from here, for the pairing flow
            // (status 2).
            SPUtils.put(getActivity(), "HomeFragment", "HomeFragment");
            IntentUtil.openActivity(getActivity(), LookOrAddDeviceActivity.class);
        }
    }

    private void getBK() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("HomeFragment_onCreateView");
        // The view is inflated and injected only once per fragment instance; later calls return
        // the cached view, so the injected fields and initView run once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, null);
            ViewUtils.inject(this, rootView);
            mApp = MyApplication.getsInstance();
            setUserVisibleHint(true);
            initView();

        }
        // A cached view may still be attached to the container from an earlier call, and Android
        // refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        title.setText(getResources().getString(R.string.home_title));
        // Cast without a check: this fragment must be hosted by HomeActivity or this line throws
        // ClassCastException.
        homeAc = (HomeActivity) getActivity();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clears the "isAgain" flag each time the screen returns to the foreground, then reloads
        // the status so the button reflects any progress made on other screens.
        SPUtils.put(getActivity(), "isAgain", "");
        getHomeState();
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The status is requested again right after the launch call returns, as well as on resume.
        super.startActivityForResult(intent, requestCode);
        getHomeState();
    }


    /**
     * Parses each element's toString() as a long and returns the largest; returns 0 for an empty
     * list. Starting from element 0 instead of 0 keeps all-negative lists right, e.g. [-4, -9]
     * gives -4, and [3, 9, 5] gives 9. A non-numeric element throws NumberFormatException to the
     * caller.
     */
    public Long ArrayListMax(ArrayList sampleList) {
        long max = 0;
        try {
            int count = sampleList.size();

            if (count >= 1) {
                Long maxValue;

                maxValue = Long.parseLong(sampleList.get(0).toString());

                for (int i = 0; i < count; i++) {
                    Long value = Long.parseLong(sampleList.get(i).toString());

                    if (value > maxValue) {
                        maxValue = value;
                    }
                }

                max = maxValue;
            }
        } catch (Exception ex) {
            throw ex;
        }

        return max;
    }

    /**
     * Asks for the first page of at most 10 training plans as a JSON body and derives lasttime
     * from their last-training timestamps, so plans beyond that page are not considered.
     */
    private void findTrainningPanList() {
        String url = UrlConfiger.findTrainningPanList;

        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("patientId", User.getInstance().getId());
            jsonObject.put("currPage", 1);
            jsonObject.put("pageSize", 10);

            params.setHeader("content-type", "application/json;charset=UTF-8");
            params.setBodyEntity(new StringEntity(jsonObject.toString(), "UTF-8"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtilsManager.getInstance().doPostData(getActivity(), "训练列表", true, url, params, new ObjectCallback<TrainingMsgDataBean>() {

            @Override
            public void onSuccess(TrainingMsgDataBean data) {
                list_bean.clear();
                // No plans at all, so there is no time to show.
                if (data.getList().size() == 0) {
                    lasttime = null;
                } else {

                    for (int i = 0; i < data.getList().size(); i++) {
                        // Plans never trained have a null timestamp and are skipped; a non-numeric
                        // one would throw from parseLong.
                        if (data.getList().get(i).getLastTrainningDt() != null) {

                            list_bean.add(Long.parseLong(data.getList().get(i).getLastTrainningDt()));

                        }
                    }
                    if (list_bean.size() == 0) {
                        lasttime = null;
                    } else {
                        // The largest timestamp is the newest training; e.g. timestamps 1000 and
                        // 5000 pick 5000, which is turned into a string and formatted by
                        // Configer.getTime5.
                        lasttime = Configer.getTime5(ArrayListMax(list_bean) + "");
                    }
                }

            }

            @Override
            public void onFailure(int error, String msg) {
                ToastUtil.showToast(getActivity(), msg);
            }
        });
    }


    /**
     * 获取首页状态
     */
    public void getHomeState() {
        // Starts the plan-list request alongside the status request; lasttime, which that request
        // sets, is read in the status-5 branches below.
        findTrainningPanList();
        String url = UrlConfiger.homePageStatus;
        RequestParams params = new RequestParams();
        params.addBodyParameter("patientId", User.getInstance().getId());
        Log.i("===", "patientId: " + User.getInstance().getId());
        // A progress dialog is shown before the request; the failure path dismisses it explicitly.
        ProgressDialogUtil.getInstance().showPD(getActivity());
        HttpUtilsManager.getInstance().doPostData(getActivity(), "首页状态", true, url, params, new ObjectCallback<HomeStateDTOsecond.DataBean>() {
            @Override
            public void onSuccess(HomeStateDTOsecond.DataBean dto) {
                // A null body changes nothing on screen and leaves home_state as it was.
                if (dto != null) {
                    home_state = dto.getStatus();
                    Log.i("=====首页状态", home_state + "==");
                    // Each status sets the button label that start_train matches later, so a label
                    // changed here must be changed there too.
                    if (home_state == 0) {
                        hone_start_train.setVisibility(View.VISIBLE);
                        hone_start_train.setText(R.string.device_btn1);

                    } else if (home_state == 1) {
                        hone_start_train.setVisibility(View.VISIBLE);
                        hone_start_train.setText(R.string.device_btn);
                        train_icon.setImageResource(R.drawable.home_train_icon);
                        home_content.setText("本系统旨在帮助您科学、安全、有效的进行牵伸训练，记录您每天的训练结果，保证您康复训练正常完成，祝您早日康复！");
                        home_h1.setText(R.string.home_welcome);

                    } else if (home_state == 2) {
                        hone_start_train.setVisibility(View.VISIBLE);
                        hone_start_train.setText("请完成蓝牙配对");

                    } else if (home_state == 3) {
                        hone_start_train.setVisibility(View.VISIBLE);
                        // The questionnaire id is converted with String.valueOf, so a null id
                        // becomes the text "null".
                        feedBack = String.valueOf(dto.getQuestionNaireToPatientId());
                        train_icon.setImageResource(R.drawable.feedback_icon);
                        home_h1.setText("训练反馈!");
                        home_content.setText("需要您完成新的训练反馈");
                        home_content.setTextSize(16);
                        hone_start_train.setText(R.string.train_feedback_home);

                    } else if (home_state == 4) {
                        home_h1.setText(R.string.home_welcome1);
                        home_content.setText("您已完成今天规定的所有训练次数，请明天继续训练");
                    } else if (home_state == 5) {
                        // A new list is built on each status-5 response, so joints from an earlier
                        // response never mix with the current one.
                        devicesBeanList = new ArrayList<>();
                        devicesBeanList.addAll(dto.getDevicesList());
                        if (devicesBeanList.size() == 1) {
                            isOnlyOnejoint = true;
                            Log.i("===", "onSuccess: 单关节" + devicesBeanList.size());
                            // The single joint's status picks the action: null or "0" shows the
                            // assessment label, "1" shows plan-making, and any other value shows
                            // the start-training label.
                            if (devicesBeanList.get(0).getStatus() == null) {
                                hone_start_train.setVisibility(View.VISIBLE);
                                hone_start_train.setText(R.string.first_start);
                                train_icon.setImageResource(R.drawable.home_train_icon);
                                home_content.setText("训练计划已完成，请再次完成患肢" + devicesBeanList.get(0).getJointName() + "主动评定");
                                home_h1.setText(R.string.home_welcome);
                            } else if (devicesBeanList.get(0).getStatus().equals("0")) {
                                Log.i("===", "onSuccess5555: "+devicesBeanList.get(0).getStatus());
                                hone_start_train.setVisibility(View.VISIBLE);
                                hone_start_train.setText(R.string.first_start);
                                train_icon.setImageResource(R.drawable.home_train_icon);
                                home_content.setText("请完成患肢" + devicesBeanList.get(0).getJointName() + "主动评定");
                                home_h1.setText(R.string.home_welcome);
                            } else if (devicesBeanList.get(0).getStatus().equals("1")) {
                                hone_start_train.setVisibility(View.VISIBLE);
                                hone_start_train.setText("制定计划");
                                train_icon.setImageResource(R.drawable.home_train_icon);
                                home_content.setText("您现在还没有训练计划，点击“制定计划”开始制定新的训练计划。");
                                home_h1.setText(R.string.home_welcome);
                            } else {
                                Log.i("===", "onSuccess: " + devicesBeanList.get(0).getStatus());
                                hone_start_train.setVisibility(View.VISIBLE);
                                hone_start_train.setText(R.string.home_start);
                                train_icon.setImageResource(R.drawable.home_train_icon);
                                if (lasttime != null) {
                                    home_content.setText("今天您还有未完成的训练计划，\n上次训练时间为：" + lasttime + "，\n请合理安排训练时间。");
                                } else {
                                    home_content.setText("今天您还有未完成的训练计划。");
                                }


                                home_h1.setText(R.string.home_welcome);
                            }
                        } else {
                            isOnlyOnejoint = false;
                            Log.i("===", "onSuccess: 多关节" + devicesBeanList.size());
                            hone_start_train.setVisibility(View.VISIBLE);
                            hone_start_train.setText(R.string.home_start);
                            train_icon.setImageResource(R.drawable.home_train_icon);
                            // The message includes the last training time only if the plan-list
                            // request has already set lasttime.
                            if (lasttime != null) {
                                home_content.setText("今天您还有未完成的训练计划，\n上次训练时间为：" + lasttime + "，\n请合理安排时间。");
                            } else {
                                home_content.setText("今天您还有未完成的训练计划。");
                            }

                            home_h1.setText(R.string.home_welcome);

                        }

                    }
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                ProgressDialogUtil.getInstance().dismiss();
                ToastUtil.showToast(getActivity(), msg);
            }
        });

    }

    /**
     * Public entry point for other classes to reload the home status.
     */
    public void update() {
        getHomeState();
    }
}
