/*
 * Builds a self-defined rehabilitation training plan from a chosen duration and a chosen
 * direction, posts it to the server, and on success opens StartTrainActivity. The radio group
 * listener copies the checked button's label into selectTextsingle and shows an estimated total
 * time, and the time row hands that label and both text views to AlertDialogUtils.ShowTrainTime.
 * startTrain parses the duration from the tag of new_training_time and maps the label to bend and
 * stretch minutes in qu and shen plus a plan name. It then calls patientselfCreatePlan, which
 * sends these as body parameters. The back key is intercepted to confirm leaving, which also
 * releases the BLE device and resets the shared totals in Configer.
 */
package com.elvanix.patient.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvanix.patient.R;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.dto.TrainDTO;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.LogUtil;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.util.ToastUtil;
import com.elvanix.patient.view.dialog.AlertDialogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TrainChooseQuantityActivity extends BaseActivity {

    /**
     * Its tag holds the chosen duration in minutes as text and is parsed as an int by the listener
     * and by startTrain. Its text stays at the placeholder that startTrain checks until a time is
     * picked.
     */
    @ViewInject(R.id.new_training_time)
    TextView new_training_time;     //当前选择的训练时间

    @ViewInject(R.id.llt_choose_time)
    LinearLayout llt_choose_time;


    @ViewInject(R.id.radioGroupsingle)
    RadioGroup radioGroupsingle;
    @ViewInject(R.id.radio_train_choose_two)
    RadioButton radio_train_choose_two;
    @ViewInject(R.id.radio_train_choose_qu)
    RadioButton radiobtn_qu;
    @ViewInject(R.id.radio_train_choose_shen)
    RadioButton radiobtn_shen;
    /**
     * Shows the estimated total minutes, written by the checked-change listener.
     */
    @ViewInject(R.id.warning_time_total)
    TextView totaltime;

    private ArrayAdapter deviceidadapter;
    /**
     * Id returned by the server for the created plan, stored in preferences under the "planId"
     * key.
     */
    String train_id;
    Dialog showremacth = null;

    /**
     * Plan name and per-direction minutes sent by patientselfCreatePlan. They are set only when
     * selectTextsingle matches one of the three direction labels; otherwise they keep their
     * earlier values, which start as empty strings.
     */
    String name = "";
    String qu = "";
    String shen = "";

    /**
     * Back-key confirmation dialog, kept in a field so its button listeners can dismiss it.
     */
    Dialog KeyDown;
    /**
     * Label of the checked direction button, empty until one is checked. It is compared by exact
     * text with the two-way, bend-only and stretch-only labels.
     */
    String selectTextsingle = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_choose_quantity);
        ViewUtils.inject(this);
        initData();
        initView();
    }

    @Override
    public void initData() {
        // Each lookup below resolves the same checked id, so all three fields end up pointing at
        // the checked button and selectTextsingle ends up holding its label.
        radioGroupsingle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //获取被选中的单选按钮
                Log.e("===", "onCheckedChanged: " + checkedId);
                radiobtn_qu = (RadioButton) findViewById(radioGroupsingle.getCheckedRadioButtonId());
                //获取被选中的单选按钮的text
                selectTextsingle = radiobtn_qu.getText().toString();
                //获取被选中的单选按钮

                radiobtn_shen = (RadioButton) findViewById(radioGroupsingle.getCheckedRadioButtonId());
                //获取被选中的单选按钮的text
                selectTextsingle = radiobtn_shen.getText().toString();

                radio_train_choose_two = (RadioButton) findViewById(radioGroupsingle.getCheckedRadioButtonId());
                //获取被选中的单选按钮的text
                selectTextsingle = radio_train_choose_two.getText().toString();
                // A missing or non-numeric tag throws and is swallowed, which leaves the total
                // text unchanged. A tag of 0 or less is also skipped, so no total is shown.
                try {
                    if(Integer.parseInt(new_training_time.getTag().toString())>0){
                        //0不显示
                        if (selectTextsingle.equals("双向")){
                            // Two-way training runs both directions, so the total doubles: a tag
                            // of "20" shows 40 minutes, while either single direction shows 20.
                            String time = "训练计划预计总用时"+(Integer.parseInt(new_training_time.getTag().toString())*2)+"分钟";
                            totaltime.setText(time);
                        }else if (selectTextsingle.equals("仅屈（旋前）")){
                            String time = "训练计划预计总用时"+(Integer.parseInt(new_training_time.getTag().toString()))+"分钟";
                            totaltime.setText(time);
                        }else if (selectTextsingle.equals("仅伸（旋后）")){
                            String time = "训练计划预计总用时"+(Integer.parseInt(new_training_time.getTag().toString()))+"分钟";
                            totaltime.setText(time);
                        }
                    }
                }catch (Exception e){
                    //不处理
                }

            }

        });

        llt_choose_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is passed as it stands when the row is tapped, so it is empty if no
                // direction has been checked yet.
                AlertDialogUtils.ShowTrainTime(TrainChooseQuantityActivity.this,
                        new_training_time,selectTextsingle,totaltime);
            }
        });

    }

    @Override
    public void initView() {

    }

    /**
     * Handles the title's right button. It needs a picked time and a checked direction, warns
     * above 30 minutes, and otherwise builds the plan at once.
     */
    @OnClick(R.id.tv_train_titile_right)
    public void startTrain(View v) {
        // The placeholder text means no time has been picked yet.
        if (new_training_time.getText().toString().trim().equals("请选择时间")) {
            showToast("你还未选择训练时长");
        } else if (radioGroupsingle.getCheckedRadioButtonId() > 0) {
            // The check is strict: 30 goes straight through, while 31 or more asks for
            // confirmation first.
            if(Integer.parseInt(new_training_time.getTag().toString())>30){
                //在这里写30以上的做法
                showremacth = new Dialog(TrainChooseQuantityActivity.this, R.style.DrakDialogStyle);
                View view_Staff = LayoutInflater.from(TrainChooseQuantityActivity.this).inflate(R.layout.choose_self_train, null);
                TextView title_warn = view_Staff.findViewById(R.id.title_warn);     //标题
                TextView content_warn = view_Staff.findViewById(R.id.content_warn); //内容
                title_warn.setText("时长警告");
                content_warn.setText("您选择的单侧方向训练时长已经超过30分钟，是否坚持要制定此康复训练计划？");
                content_warn.setTextColor(Color.RED);
                TextView stop = view_Staff.findViewById(R.id.stop_btn);
                TextView ensure = view_Staff.findViewById(R.id.go_on);
                stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showremacth.dismiss();
                    }
                });
                ensure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showremacth.dismiss();
                        // Two-way puts the duration in both directions. Bend-only sends 0 stretch
                        // minutes and stretch-only sends 0 bend minutes, so a tag of "40" with
                        // bend-only gives qu "40" and shen "0".
                        if (selectTextsingle.equals("双向")){
                            qu = new_training_time.getTag().toString();
                            shen = new_training_time.getTag().toString();
                            name = "双向训练";
                        }else if (selectTextsingle.equals("仅屈（旋前）")){
                            name = "单向屈（旋前）训练";
                            qu = new_training_time.getTag().toString();
                            shen = "0";
                        }else if (selectTextsingle.equals("仅伸（旋后）")){
                            name = "单向伸（旋后）训练";
                            qu = "0";
                            shen = new_training_time.getTag().toString();
                        }
                        patientselfCreatePlan();
                    }
                });
                // Returning true consumes every key while the dialog is up, so back only dismisses
                // it and does not reach onKeyDown.
                showremacth.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            showremacth.dismiss();
                        }
                        return true;
                    }
                });
                showremacth.setContentView(view_Staff);
                // Touching outside does not close the warning, so the choice is made with one of
                // its two buttons.
                showremacth.setCanceledOnTouchOutside(false);
                try {
                    showremacth.show();
                } catch (Exception e) {

                }
            }else {
                //在这里写不超过30分钟的做法
                if (selectTextsingle.equals("双向")){
                    // Same mapping as in the warning dialog: with a tag of "15", two-way sends 15
                    // bend and 15 stretch minutes.
                    qu = new_training_time.getTag().toString();
                    shen = new_training_time.getTag().toString();
                    name = "双向训练";
                }else if (selectTextsingle.equals("仅屈（旋前）")){
                    name = "单向屈（旋前）训练";
                    qu = new_training_time.getTag().toString();
                    shen = "0";
                }else if (selectTextsingle.equals("仅伸（旋后）")){
                    name = "单向伸（旋后）训练";
                    qu = "0";
                    shen = new_training_time.getTag().toString();
                }
                patientselfCreatePlan();
            }
        } else {
            // Shown when no direction button is checked, since getCheckedRadioButtonId returns -1
            // in that case.
            showToast(getResources().getString(R.string.choose_train));
        }
    }


    /**
     * A back key press is consumed and replaced by a confirmation dialog; other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            KeyDown = new Dialog(TrainChooseQuantityActivity.this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(TrainChooseQuantityActivity.this).inflate(R.layout.dialog_stop_train, null);
            TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
            TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
            lian.setVisibility(View.GONE);
            exit.setText(R.string.kill_choose_train);
            exit.setPadding(0,dpTopx(this, 30),0,0);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyDown.dismiss();
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only when a device is held is onCloseADCs called, after which the device is
                    // disconnected and the reference cleared.
                    if(app.manager.cubicBLEDevice != null){
                        onCloseADCs();
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    }
                    finish();
                    KeyDown.dismiss();
                    // The shared direction totals and the total time in Configer are reset so that
                    // a later screen starts from zero.
                    Configer.qu_total_list.clear();
                    Configer.shen_total_list.clear();
                    Configer.all_time = 0;
                }
            });
            KeyDown.setContentView(view_Staff);
            KeyDown.setCanceledOnTouchOutside(false);
            try {
                KeyDown.show();
            } catch (Exception e) {
                LogUtil.e(this, "ache_choose.show：" + e);
            }
            // Returning true stops the default back handling from closing the screen before the
            // user confirms.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 患者自己添加训练计划(自定义)
     */
    private void patientselfCreatePlan() {
        // Sends the current plan fields. The period and countOfDay are fixed at 7 and 2, and both
        // directions use the same requirement text.
        String url = UrlConfiger.patientselfCreatePlan;
        RequestParams params = new RequestParams();
        params.addBodyParameter("patientId", User.getInstance().getId());
        // The joint id comes from shared preferences, with an empty string as the default if none
        // was stored.
        params.addBodyParameter("jointId", SPUtils.get(this, "JointID", "").toString());
        params.addBodyParameter("period", "7");
        params.addBodyParameter("countOfDay", "2");
        params.addBodyParameter("durationTimeOfBend", qu);
        params.addBodyParameter("requirationOfBend", "微痛有牵伸");
        params.addBodyParameter("durationTimeOfStretch", shen);
        params.addBodyParameter("requirationOfStretch", "微痛有牵伸");
        params.addBodyParameter("name", name);
        Log.e(TAG, "url: " + url);
        Log.e(TAG, "patientselfCreatePlan: " + new Gson().toJson(params));
        // The progress dialog shown here is closed in both the success and failure callbacks.
        ProgressDialogUtil.getInstance().showPD(this);
        HttpUtilsManager.getInstance().doPostData(this, "患者自己添加训练计划(自定义)",
                true, url, params, new ObjectCallback<TrainDTO>() {
                    @Override
                    public void onSuccess(final TrainDTO dto) {
                        train_id = dto.getId();
                        // The new plan id is saved and the progress dialog closed before
                        // StartTrainActivity opens, and this screen is then closed.
                        SPUtils.put(TrainChooseQuantityActivity.this, "planId", train_id);
                        Log.e("====", "train_id: " + train_id);
                        ProgressDialogUtil.getInstance().dismiss();
                        IntentUtil.openActivity(TrainChooseQuantityActivity.this, StartTrainActivity.class);
                        finish();
                    }
                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        ProgressDialogUtil.getInstance().dismiss();
                        ToastUtil.showToast(TrainChooseQuantityActivity.this, errorString);
                    }
                });
    }

}
