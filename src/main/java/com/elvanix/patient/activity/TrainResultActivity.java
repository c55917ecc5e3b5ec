/*
 * Shows the result of a training session and uploads it to the server. On create it reads the
 * angle samples held in the shared Configer.qu_total_list and Configer.shen_total_list, takes the
 * largest angle of each, and shows them as text and in an AccessAngleView chart. It then posts
 * every sample as JSON. The upload outcome sets CommitData, which decides whether the bottom
 * button disconnects the BLE device and moves on, or retries the upload. The shared lists are
 * cleared only after a successful upload or when the user confirms leaving through the back
 * dialog, so a retry still sends the same data.
 */
package com.elvanix.patient.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.ActivityCollector;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.LogUtil;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.view.AccessAngleView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 训练结果展示页面
 */
public class TrainResultActivity extends BaseActivity {
    /**
     * Arm picture, chosen in initView from the joint name.
     */
    @ViewInject(R.id.traction_arm)
    ImageView traction_arm;
    /**
     * Container that initData empties and then fills with the angle chart.
     */
    @ViewInject(R.id.access_chartArea)
    LinearLayout layout;
    private View angleView;
    private LinearLayout.LayoutParams layoutParams;
    @ViewInject(R.id.assessment_joint_name)
    TextView assessment_joint_name;
    @ViewInject(R.id.assessment_qu_angle)
    TextView assessment_qu_angle;
    @ViewInject(R.id.assessment_shen_angle)
    TextView assessment_shen_angle;
    @ViewInject(R.id.qu_angle_name)
    TextView qu_angle_name;
    @ViewInject(R.id.shen_angle_name)
    TextView shen_angle_name;
    @ViewInject(R.id.again_assessment_btn)
    TextView again_assessment;
    @ViewInject(R.id.train_time_all)
    TextView train_time_all;
    /**
     * Read from the SPUtils key "chooseJointName" in initData; initView depends on it being set
     * first.
     */
    String jointName = "";
    private String patient_id;
    long time;
    /**
     * Number of samples whose levelOf5Count is not "0", rebuilt on each upload.
     */
    int stop_count = 0;

    private ProgressDialog dialog;

    //上传了数据true，否则false
    boolean CommitData = false;

    /**
     * Angles parsed from Configer.qu_total_list and sorted ascending, so getLast() is the maximum.
     */
    LinkedList<Integer> qu_list = new LinkedList<>();
    LinkedList<Integer> shen_list = new LinkedList<>();
    /**
     * Values for the chart, in order: the qu maximum, then the shen maximum. An empty list adds
     * nothing, so with no qu samples the single entry is the shen maximum.
     */
    ArrayList<Integer> integers = new ArrayList<>();


    /**
     * 再评估
     *
     * @param view
     */
    @OnClick(R.id.again_assessment_btn)
    public void again_assessment(View view) {
        //如果提交过数据了来到这个页面就是训练完成，没上传就是上传按钮
        if (CommitData) {
            // Any exception from closing the ADCs or disconnecting is ignored, so the screen still
            // moves on when the device is already gone.
            try {
                onCloseADCs();
                app.manager.cubicBLEDevice.disconnectedDevice();
                app.manager.cubicBLEDevice = null;
            } catch (Exception e) {
            }
            IntentUtil.openActivity(TrainResultActivity.this, RelieveDeviceActivity.class);
            // Closing this screen keeps the back key from returning to the finished result page.
            finish();
        } else {
            //重新上传训练数据
            addEvaluate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_result);
        ActivityCollector.getInstance().addActivity(this);
        // Injection must run before initData, which writes to the injected views. initData must
        // run before initView, which reads jointName. The upload starts as soon as the page opens.
        ViewUtils.inject(this);
        initData();
        initView();
        addEvaluate();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initData() {

        for (int i = 0; i < Configer.qu_total_list.size(); i++) {
            int adc_qu = 0;
            // Integer.valueOf throws NumberFormatException if a stored angle string is not a whole
            // number.
            adc_qu = Integer.valueOf(Configer.qu_total_list.get(i).getAngle());
            qu_list.add(adc_qu);
        }
        if (qu_list.size() != 0) {
            // Ascending sort puts the maximum last. For example, 30, 85, 60 becomes 30, 60, 85,
            // and 85 goes into integers.
            Collections.sort(qu_list);
            integers.add(qu_list.getLast());
        }
        for (int i = 0; i < Configer.shen_total_list.size(); i++) {
            int adc_shen = 0;
            adc_shen = Integer.valueOf(Configer.shen_total_list.get(i).getAngle());
            shen_list.add(adc_shen);
        }
        if (shen_list.size() != 0) {
            Collections.sort(shen_list);
            integers.add(shen_list.getLast());
        }
        // With no samples the text is left blank instead of showing an angle.
        if (qu_list.size() != 0) {
            assessment_qu_angle.setText(String.valueOf(qu_list.getLast()) + "°");
        } else {
            assessment_qu_angle.setText("");
        }
        Log.i("========", "angleChange_qu: " + assessment_qu_angle.getText());
        if (shen_list.size() != 0) {
            assessment_shen_angle.setText(String.valueOf(shen_list.getLast()) + "°");
        } else {
            assessment_shen_angle.setText("");
        }
        Log.i("========", "angleChange_shen: " + assessment_shen_angle.getText());
        jointName = SPUtils.get(this, "chooseJointName", "").toString();

        // Joint names containing 肘旋, 踝 or 腕 build the chart with false as the third argument;
        // every other joint gets true.
        if (jointName.contains("肘旋") || jointName.contains("肘旋")) {
            angleView = new AccessAngleView(this, integers, false);
        } else if (jointName.contains("踝") || jointName.contains("腕")) {
            angleView = new AccessAngleView(this, integers, false);
        } else {
            angleView = new AccessAngleView(this, integers, true);
        }
        // Clears any chart already in the container, so a repeated call does not stack views.
        layout.removeAllViews();
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = dpTopx(this, 20);
        layout.addView(angleView, layoutParams);
    }

    @Override
    public void initView() {
        // Order matters: "左肘旋" also contains "左肘", so the rotation test must come before the elbow
        // test. Otherwise rotation joints would get the elbow icon and keep the default captions.
        if (jointName.contains("踝")) {
            traction_arm.setImageResource(R.drawable.result_ankle_icon);
        } else if (jointName.contains("膝")) {
            traction_arm.setImageResource(R.drawable.result_knee_icon);
        } else if (jointName.contains("腕")) {
            traction_arm.setImageResource(R.drawable.result_wrist_icon);
        } else if (jointName.contains("左肘旋") || jointName.contains("右肘旋")) {
            traction_arm.setImageResource(R.drawable.result_xuan_icon);
            assessment_joint_name.setText(jointName);
            qu_angle_name.setText("最大旋前角  ");
            shen_angle_name.setText("最大旋后角  ");
        } else if (jointName.contains("左肘") || jointName.contains("右肘")) {
            traction_arm.setImageResource(R.drawable.result_elbow_icon);
            assessment_joint_name.setText(jointName);
        }
        // Runs for every joint, including names that match no branch above.
        assessment_joint_name.setText(jointName);
        setTimeText(Configer.all_time, train_time_all);
    }

    /**
     * 跟新时间显示
     *
     * @param time
     */
    public static void setTimeText(int time, TextView tv) {
        String hour_text;
        String min_text;
        String sec_text;
        // Splits a count of seconds into hours, minutes and seconds, each zero-padded to at least
        // two digits. For example, 3725 gives hour 1, min (3725-3600)/60 = 2, sec 3725-3600-120 =
        // 5, shown as "01:02:05".
        int hour = time / 3600;
        if (hour < 10) {
            hour_text = "0" + hour;
        } else {
            hour_text = "" + hour;
        }
        int min = (time - hour * 60 * 60) / 60;
        if (min < 10) {
            min_text = "0" + min;
        } else {
            min_text = "" + min;
        }
        int sec = time - hour * 60 * 60 - min * 60;
        if (sec < 10) {
            sec_text = "0" + sec;
        } else {
            sec_text = "" + sec;
        }
        tv.setText("总时长：" + hour_text + ":" + min_text + ":" + sec_text);
    }


    /*******************报告上传接口************************/
    //实例化ProgressDialog类
    private void showProgressDialog() {
        //实例化dialog
        dialog =
                new ProgressDialog(this);
        dialog.setMessage("正在上传训练数据...");
        dialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by the user; the success and failure callbacks close it.
        // Each call creates a new dialog and replaces the field.
        dialog.setCancelable(false);//用户不可取消
        dialog.show();
    }

    private void addEvaluate() {
        showProgressDialog();
        String url = UrlConfiger.addPlanRecord;
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        //每次上传重新统计，避免重传时累加
        stop_count = 0;
        try {
            // trainningplanId is sent only when a non-empty planId is stored.
            if (!SPUtils.get(TrainResultActivity.this, "planId", "").toString().equals("")) {
                obj.put("trainningplanId", SPUtils.get(TrainResultActivity.this, "planId", "").toString());
                Log.e("===", "addEvaluate: " + SPUtils.get(TrainResultActivity.this, "planId", "").toString());        //训练计划ID(训练计划必填)
            }
            // The maxima come from the lists sorted in initData and are sent as strings; an empty
            // list sends "".
            if (qu_list.size() != 0) {
                obj.put("angleOfMaxBend", "" + String.valueOf(qu_list.getLast()));   //最大弯曲角度
            } else {
                obj.put("angleOfMaxBend", "");   //最大弯曲角度
            }
            if (shen_list.size() != 0) {
                obj.put("angleOfMaxStretch", "" + String.valueOf(shen_list.getLast()));     //最大伸展角度
            } else {
                obj.put("angleOfMaxStretch", "");     //最大伸展角度
            }
            // resultArray holds every qu sample, then every shen sample, each with minute, angle,
            // direction and levelOf5Count. stop_count counts samples rather than summing them:
            // counts "0", "2", "1" give 2.
            JSONArray resultArray = new JSONArray();
            for (int i = 0; i < Configer.qu_total_list.size(); i++) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("minute", Configer.qu_total_list.get(i).getMinute());
                jsonObject1.put("angle", Configer.qu_total_list.get(i).getAngle());//角度值
                jsonObject1.put("direction", Configer.qu_total_list.get(i).getDirection());
                jsonObject1.put("levelOf5Count", Configer.qu_total_list.get(i).getLevelOf5Count());//5度停留次数
                if (!Configer.qu_total_list.get(i).getLevelOf5Count().equals("0")) {
                    stop_count++;
                }
                resultArray.put(jsonObject1);
            }
            for (int i = 0; i < Configer.shen_total_list.size(); i++) {
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("minute", Configer.shen_total_list.get(i).getMinute());
                jsonObject2.put("angle", Configer.shen_total_list.get(i).getAngle());
                jsonObject2.put("direction", Configer.shen_total_list.get(i).getDirection());
                jsonObject2.put("levelOf5Count", Configer.shen_total_list.get(i).getLevelOf5Count());//5度停留次数
                if (!Configer.shen_total_list.get(i).getLevelOf5Count().equals("0")) {
                    stop_count++;
                }
                resultArray.put(jsonObject2);
            }

            obj.put("perOfPlanRecordReqDTOs", resultArray);
            obj.put("levelOf5count", stop_count);//总停留次数
            // If building the JSON or the entity throws, the exception is only printed and the
            // request below is still sent.
            StringEntity entity = new StringEntity(obj.toString(), "UTF-8");
            params.setBodyEntity(entity);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("-->>患者提交训练数据参数：" + obj.toString());
        params.addHeader("Content-Type", "application/json;charset=UTF-8");

        HttpUtilsManager.getInstance().doPostData(this, "患者提交训练数据", true, url, params, new ObjectCallback<String>() {
            @Override
            public void onSuccess(String dto) {
                // Marks the data as stored, so the button now leaves the page instead of retrying.
                CommitData = true;
                if (dialog != null) {
                    dialog.dismiss();
                }
                again_assessment.setText("训练完成");
                showToast("训练结果上传成功");

                patient_id = (String) SPUtils.get(TrainResultActivity.this, "patient_id", "");
                time = System.currentTimeMillis();
                StringBuilder buf = new StringBuilder("two_time" + patient_id);//后续治疗时间
                StringBuilder stringBuilder_train_time = new StringBuilder("train_time_wait" + patient_id);//后续治疗开始时间
                // Both keys are suffixed with the patient id. For example, id "17" writes
                // "two_time17" = "-200" and "train_time_wait17" = the current time in
                // milliseconds.
                SPUtils.put(TrainResultActivity.this, buf.toString(), "-200");
                SPUtils.put(TrainResultActivity.this, stringBuilder_train_time.toString(), time + "");

                // The shared samples are cleared only here, after a successful upload. The local
                // qu_list and shen_list still hold the shown maxima.
                Configer.qu_total_list.clear();
                Configer.shen_total_list.clear();
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                // The shared lists are kept, so pressing the button calls addEvaluate again with
                // the same samples.
                CommitData = false;
                if (dialog != null) {
                    dialog.dismiss();
                }
                again_assessment.setText("点击重传训练结果");
                showToast("训练结果上传失败");
            }
        });
    }


    /**
     * 退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercepts the back key and asks for confirmation instead of finishing at once.
        // Returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            final Dialog KeyDown = new Dialog(this, R.style.DrakDialogStyle);
            //获取布局填充器
            LayoutInflater inflater_Staff = LayoutInflater.from(this);
            View view_Staff = inflater_Staff.inflate(R.layout.dialog_stop_train, null);
            TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
            TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
            // The image in the shared stop-training layout is hidden on this page.
            lian.setVisibility(View.GONE);
            exit.setText("后续训练操作还没有完成\n是否退出?");
            exit.setPadding(0, dpTopx(this, 30), 0, 0);
            //自定义对话框，取消按钮监听事件
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    KeyDown.dismiss();
                }
            });

            // Confirming closes every collected activity and opens HomeActivity. It disconnects
            // the device if one is held, then resets "isAgain", the shared sample lists and
            // all_time, so the next session starts empty even when the upload never succeeded.
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ActivityCollector.getInstance().exitAll();
                    IntentUtil.openActivity(TrainResultActivity.this, HomeActivity.class);
                    KeyDown.dismiss();
                    if (app.manager.cubicBLEDevice != null) {
                        onCloseADCs();
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    }

                    SPUtils.put(TrainResultActivity.this, "isAgain", "");//当前没有未完成的训练
                    Configer.qu_total_list.clear();
                    Configer.shen_total_list.clear();
                    Configer.all_time = 0;
                }
            });
            KeyDown.setContentView(view_Staff);
            KeyDown.setCanceledOnTouchOutside(false);
            // If showing the dialog fails, the error is logged and the back key is still consumed.
            try {
                KeyDown.show();

            } catch (Exception e) {
                LogUtil.e(this, "ache_choose.show：" + e);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
