/*
 * Runs the rest pause between holds of a stretch training session. A one-second Timer counts
 * delayTime down from 120 on a background thread and hands each value to handler, which shows it
 * as mm:ss; at zero it cancels the timer and opens the feeling dialog. The intent extras choose
 * the side: with extras it works on the flexion data (requirationOfBend, Configer.qu_total_list,
 * StretchTrainActivity), and without them on the extension data. The answer in the feeling dialog
 * either leaves the screen, posts an EventBus string, opens StretchAngleKeepActivity, restarts a
 * 15-second rest, or ends the side and appends a TrainDataDTO to the shared list. Meanwhile the
 * activity is the BLE delegate: each data broadcast turns two bytes into rawAngle, Bluehandler
 * shows the converted angle, and a disconnect pauses the countdown and leads the user through
 * rescanning for the device at Configer.joint_bleMac.
 */
package com.elvanix.patient.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvanix.patient.AppManager;
import com.elvanix.patient.R;
import com.elvanix.patient.adapter.BAdapter;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.entity.dto.TrainDataDTO;
import com.elvanix.patient.params.BLEDevice;
import com.elvanix.patient.params.CubicBLEDevice;
import com.elvanix.patient.util.ActivityCollector;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.LogUtil;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

//屈曲伸展休息页面

public class StretchAngleRestActivity extends BaseActivity implements
        View.OnTouchListener, BLEDevice.RFStarBLEBroadcastReceiver, AppManager.RFStarManageListener {
    /**
     * Drives the rest countdown. It is cancelled and set to null when the countdown ends or the
     * device disconnects, but onPause only cancels it, and onResume relies on that difference.
     */
    Timer timer;
    private static final int REST_TIME_END = -1;
    @ViewInject(R.id.rest_angle_time)
    TextView rest_angle_time;
    @ViewInject(R.id.rest_angle_use_time)
    TextView rest_angle_use_time;
    @ViewInject(R.id.rest_now_angle)
    TextView rest_now_angle;
    @ViewInject(R.id.rest_ache_prompt)
    RelativeLayout ache_prompt;
    /**
     * Feeling dialog built again by each showDialog call; its option handlers dismiss it.
     */
    Dialog ache_choose;

    private MediaPlayer player1;
    /**
     * Target feeling for the flexion side, loaded in initView only when extras exist. It is
     * compared with 微痛有牵伸 to pick the target image and to decide which options post an event and
     * which open StretchAngleKeepActivity; requirationOfStretch plays the same role for extension.
     */
    String requirationOfBend;
    String requirationOfStretch;
    /**
     * Only its nullness is ever read: non-null selects the flexion path and null the extension
     * path in every branch of this screen.
     */
    Bundle bundle;
    /**
     * Created only when the rescan list is shown, so it is null before that; isShowBlue guards the
     * notifyDataSetChanged calls made outside that dialog.
     */
    private BAdapter bleAdapter = null; //蓝牙适配器
    /**
     * Devices shown in the rescan list. RFstarBLEManageListener fills it, and it is emptied when a
     * scan starts and on pause.
     */
    private ArrayList<BluetoothDevice> arraySource = new ArrayList<>(); //蓝牙搜索到的设备
    private Dialog showList; //蓝牙列表
    /**
     * Connecting progress, shown when the remembered device is found and closed by the first data
     * packet after services are discovered, or by a later disconnect.
     */
    private ProgressDialog dialog;
    /**
     * True only while the rescan list dialog is showing; it is set after show succeeds.
     */
    private boolean isShowBlue = false;
    /**
     * Set when services are discovered and cleared by the next data packet, so the reconnect
     * cleanup in onReceive runs once per connection.
     */
    private boolean connectAngle = false;
    Dialog KeyDown;
    private Dialog BlueDialog; //蓝牙断开的提示
    Dialog stop_ache; //弹出停止训练的按钮
    Dialog endBlue; //蓝牙断开后的提示

    /**
     * Set when a pause or disconnect stopped the countdown, so onResume or the next reconnect
     * restarts it from the current delayTime.
     */
    boolean timeGO = false;
    boolean isfirst = true;
    /**
     * Total training seconds carried over in Configer.all_time; stays 0 when that is 0 and is
     * shown as hh:mm:ss by setTimeText.
     */
    private int all_time = 0;//获取页面总训练时间
    /**
     * Seconds of rest left. The timer thread decrements it before sending, so the first tick
     * already shows 119 (01:59), and the dialog opens on the tick that reaches 0. The 比较痛 answer
     * resets it to 15.
     */
    int delayTime = 120;
    String action;
    /**
     * Unsigned 16-bit value built from the first two bytes of the latest packet, high byte first.
     */
    int rawAngle;
    /**
     * Last result of AngleChange, recorded by the stop option; it stays 0 if no ffd4 packet has
     * arrived yet.
     */
    private int angleChange; //角度范围
    /**
     * Characteristic uuid of the latest packet; only uuids containing ffd4 update the angle text.
     */
    String angle_uuid;



    /**
     * Created during activity construction, so messages are handled on the UI thread even though
     * the Timer sends them from its own thread, with the new delayTime as msg.what.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Checks the field, not msg.what; at zero or below the countdown stops and the feeling
            // dialog opens.
            if (delayTime > 0) {
                int time = msg.what;
                // Example: 75 gives minute 1 and second 15, shown as 01:15. Each part under 10
                // gets a leading zero, and both parts are tested separately.
                int rest_minute = time / 60;
                int rest_second = time - (rest_minute * 60);
                if (rest_minute < 10) {
                    if (rest_second < 10) {
                        rest_angle_time.setText("0" + rest_minute + ":" + "0" + rest_second);
                    } else {
                        rest_angle_time.setText("0" + rest_minute + ":" + rest_second);
                    }
                } else {
                    if (rest_second < 10) {
                        rest_angle_time.setText(rest_minute + ":" + "0" + rest_second);
                    } else {
                        rest_angle_time.setText(rest_minute + ":" + rest_second);
                    }
                }
            } else { //循环停止
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                showDialog();
            }
        }
    };

    /**
     * 实现蓝牙回调数据,更新textview
     */
    String jointName = "";
    /**
     * onReceive sends to it after setting rawAngle and angle_uuid, so the conversion and text
     * update run on the UI thread.
     */
    Handler Bluehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (angle_uuid.contains("ffd4")) {
                // jointName is passed to AngleChange. A name containing 肘旋 switches the labels to
                // 旋前 (flexion side) or 旋后 (extension side) instead of 屈曲 or 伸展.
                angleChange = AngleChange(rawAngle, jointName);
                if (bundle != null) {
                    if (jointName.contains("肘旋")) {
                        rest_now_angle.setText(angleChange + "° 旋前");
                    } else {
                        rest_now_angle.setText(angleChange + "° 屈曲");
                    }
                } else { //伸展
                    if (jointName.contains("肘旋")) {
                        rest_now_angle.setText(angleChange + "° 旋后");
                    } else {
                        rest_now_angle.setText(angleChange + "° 伸展");
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_ache_rest);
        ActivityCollector.getInstance().addActivity(this);
        isfirst = true;
        // player is the entry voice prompt. onPause and showDialog stop it, and the feeling dialog
        // plays its own prompt in player1.
        player = MediaPlayer.create(this, R.raw.training8);
        player.start(); //播放语音
        isfirst = false;
        // Views must be injected before initData writes the total time into rest_angle_use_time.
        ViewUtils.inject(this);
        // initData starts the countdown before initView reads the extras. This works because
        // bundle and the requirement strings are first needed by the feeling dialog, which opens
        // only when the countdown reaches zero.
        initData();
        initView();
    }

    @Override
    public void initData() {
        // Joint name saved under chooseJointName, empty if none was saved; Bluehandler uses it for
        // conversion and labels.
        jointName = SPUtils.get(this, "chooseJointName","").toString();
        TimeGO();

        if (Configer.all_time != 0) {
            all_time = Configer.all_time;
        }
        setTimeText(all_time, rest_angle_use_time);
    }

    @Override
    public void initView() {
        // Only the requirement string for the chosen side is loaded and the other stays null.
        // Every later comparison therefore checks bundle first to pick the loaded one.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            requirationOfBend = SPUtils.get(this, "requirationOfBend", "").toString();
        } else {
            requirationOfStretch = SPUtils.get(this, "requirationOfStretch", "").toString();
        }
        // Touches on the pain prompt are passed to the activity through onTouch.
        ache_prompt.setOnTouchListener(this);
    }


    /**
     * 生成屈曲数据集合
     */
    public void qu_train_data(String min, String angle, String direction, String levelOf5Count) {

        // Appends one flexion record to the static Configer.qu_total_list, which outlives this
        // screen. All values are strings; the stop option passes the next minute mark, the angle,
        // direction 0 and count 1.
        TrainDataDTO dataDTO = new TrainDataDTO();
        dataDTO.setMinute(min);
        dataDTO.setAngle(angle);
        dataDTO.setDirection(direction);
        dataDTO.setLevelOf5Count(levelOf5Count);
        Configer.qu_total_list.add(dataDTO);
    }

    /**
     * 生成伸展数据集合
     */
    public void shen_train_data(String min, String angle, String direction, String levelOf5Count) {

        // Same as qu_train_data, but the record goes to Configer.shen_total_list, and the stop
        // option passes direction 1.
        TrainDataDTO dataDTO = new TrainDataDTO();
        dataDTO.setMinute(min);
        dataDTO.setAngle(angle);
        dataDTO.setDirection(direction);
        dataDTO.setLevelOf5Count(levelOf5Count);

        Configer.shen_total_list.add(dataDTO);
    }

    /**
     * 列表点选对话框
     */
    public void showDialog() {


        // Stops the entry voice prompt before the feeling dialog's own prompt plays, and releases
        // the prompt of an earlier feeling dialog.
        if (player != null) {
            player.stop();
        }
        if (player1 != null) {
            player1.release();
        }
        player1 = MediaPlayer.create(this, R.raw.training6);
        player1.start(); //播放语音
        // Rebuilt on each call, so its option views and listeners belong to this dialog only.
        ache_choose = new Dialog(this, R.style.DrakDialogStyle);
        View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_train_ache_prompt, null);
        LinearLayout no_feel = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_no_feel);
        ImageView ache_objective1 = (ImageView) view_Staff.findViewById(R.id.img_ache_objective1);
        ImageView ache_objective2 = (ImageView) view_Staff.findViewById(R.id.img_ache_objective2);
        LinearLayout have_stretch = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_have_stretch);
        LinearLayout bit_ache = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_bit_ache);
        LinearLayout center_ache = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_center_ache);
        LinearLayout stop_train = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_stop_train);
        // Consumes every key event, so back cannot simply close the dialog. A back press opens the
        // same exit confirmation as onKeyDown, with an onCloseADCs call added.
        ache_choose.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                    KeyDown = new Dialog(StretchAngleRestActivity.this, R.style.DrakDialogStyle);
                    View view_Staff = LayoutInflater.from(StretchAngleRestActivity.this).inflate(R.layout.dialog_stop_train, null);
                    TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
                    TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
                    ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
                    TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
                    lian.setVisibility(View.GONE);
                    exit.setText("牵伸训练还没有完成\n是否退出?");
                    exit.setPadding(0, dpTopx(StretchAngleRestActivity.this, 30), 0, 0);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KeyDown.dismiss();
                        }
                    });
                    // Confirming ends the whole session. It finishes the current side's training
                    // screen through its static instance, closes the ADCs, drops the device,
                    // closes all activities, opens HomeActivity, then clears the records and total
                    // time.
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bundle != null) {  //首页进入
                                StretchTrainActivity.Qian_THIS.finish();

                            } else {
                                StretchShenTrainActivity.Shen_THIS.finish();
                            }
                            // When no device is connected, the chained access throws and the empty
                            // catch lets the exit continue.
                            try {
                                onCloseADCs();
                                app.manager.cubicBLEDevice.disconnectedDevice();
                                app.manager.cubicBLEDevice = null;
                            } catch (Exception e) {
                            }
                            ActivityCollector.getInstance().exitAll();
                            IntentUtil.openActivity(StretchAngleRestActivity.this, HomeActivity.class);
                            KeyDown.dismiss();
                            ache_choose.dismiss();
                            if (player1 != null) {
                                player1.stop();
                            }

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
                        LogUtil.e(StretchAngleRestActivity.this, "ache_choose.show：" + e);
                    }

                }
                // Returns true for every key, not only back.
                return true;
            }
        });

        // The target image shown: objective2 when the side's requirement is 微痛有牵伸, otherwise
        // objective1.
        if (bundle != null) {
            if (requirationOfBend.equals("微痛有牵伸")) {
                ache_objective1.setVisibility(View.GONE);
                ache_objective2.setVisibility(View.VISIBLE);
            } else {
                ache_objective1.setVisibility(View.VISIBLE);
                ache_objective2.setVisibility(View.GONE);
            }
        } else {
            if (requirationOfStretch.equals("微痛有牵伸")) {
                ache_objective1.setVisibility(View.GONE);
                ache_objective2.setVisibility(View.VISIBLE);
            } else {
                ache_objective1.setVisibility(View.VISIBLE);
                ache_objective2.setVisibility(View.GONE);
            }
        }
        ache_choose.setContentView(view_Staff);
        ache_choose.setCanceledOnTouchOutside(false);
        try {
            ache_choose.show();
        } catch (Exception e) {
            LogUtil.e(this, "ache_choose.show：" + e);
        }
        // Listeners are attached after show. All five options share one handler, which switches on
        // the clicked view's id.
        AcheFeelOnclick(no_feel); //无异常
        AcheFeelOnclick(have_stretch); //有牵伸
        AcheFeelOnclick(bit_ache); //有一点痛
        AcheFeelOnclick(center_ache); //比较痛
        AcheFeelOnclick(stop_train); //退出
    }

    /**
     * Each branch stops player1, so the dialog's voice prompt ends with any answer.
     */
    public void AcheFeelOnclick(LinearLayout layout) {
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Nothing felt: the screen closes without recording anything.
                    case R.id.ll_dialog_train_no_feel: //无异常
                        finish();
                        ache_choose.dismiss();
                        if (player1 != null) {
                            player1.stop();
                        }
                        break;
                    // Stretch felt: with requirement 微痛有牵伸 an event string is posted (回调 for
                    // flexion, 伸回调 for extension); otherwise StretchAngleKeepActivity opens, with
                    // rest_shen in its extras on the extension side. The slight-pain option below
                    // uses the same targets the other way round.
                    case R.id.ll_dialog_train_have_stretch: //有牵伸
                        ache_choose.dismiss();
                        if (bundle != null) {
                            if (requirationOfBend.equals("微痛有牵伸")) {
                                EventBus.getDefault().post("回调");
                            } else {
                                IntentUtil.openActivity(StretchAngleRestActivity.this, StretchAngleKeepActivity.class);
                            }
                        } else {
                            if (requirationOfStretch.equals("微痛有牵伸")) {
                                EventBus.getDefault().post("伸回调");
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("rest_shen", "rest_shen");
                                IntentUtil.openActivity(StretchAngleRestActivity.this, StretchAngleKeepActivity.class, bundle);
                            }
                        }
                        finish();
                        if (player1 != null) {
                            player1.stop();
                        }
                        break;
                    // Slight pain: with requirement 微痛有牵伸 StretchAngleKeepActivity opens,
                    // otherwise the side's event string is posted.
                    case R.id.ll_dialog_train_bit_ache: //有一点痛
                        if (bundle != null) {
                            if (requirationOfBend.equals("微痛有牵伸")) {
                                IntentUtil.openActivity(StretchAngleRestActivity.this, StretchAngleKeepActivity.class);

                            } else {
                                EventBus.getDefault().post("回调");
                            }
                        } else {
                            if (requirationOfStretch.equals("微痛有牵伸")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("rest_shen", "rest_shen");
                                IntentUtil.openActivity(StretchAngleRestActivity.this, StretchAngleKeepActivity.class, bundle);
                            } else {
                                EventBus.getDefault().post("伸回调");
                            }
                        }
                        finish();
                        ache_choose.dismiss();
                        if (player1 != null) {
                            player1.stop();
                        }
                        break;
                    // Quite painful: the screen stays and rests 15 more seconds. The old timer was
                    // already cancelled when the countdown ended, and showDialog runs again when
                    // this one reaches zero.
                    case R.id.ll_dialog_train_center_ache: //比较痛
                        ache_choose.dismiss();
                        delayTime = 15;
                        TimeGO();
                        if (player1 != null) {
                            player1.stop();
                        }
                        break;
                    // Stop: asks for confirmation first; cancel only closes the confirmation and
                    // keeps the feeling dialog open.
                    case R.id.ll_dialog_train_stop_train: //退出
                        stop_ache = new Dialog(StretchAngleRestActivity.this, R.style.DrakDialogStyle);
                        View view_Staff = LayoutInflater.from(StretchAngleRestActivity.this).inflate(R.layout.dialog_stop_train, null);
                        TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
                        TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                stop_ache.dismiss();
                            }
                        });
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Flexion ends by moving on to StretchShenTrainActivity; extension
                                // ends at TrainResultActivity. In both cases the side's training
                                // screen is finished through its static instance.
                                if (bundle != null) {  //首页进入
                                    IntentUtil.openActivity(StretchAngleRestActivity.this, StretchShenTrainActivity.class);
                                    finish();
                                    //关闭结束屈曲训练界面
                                    StretchTrainActivity.Qian_THIS.finish();
                                    // Records go in 5-minute marks. An empty list gets 5;
                                    // otherwise the next mark is the last record's minute plus 5,
                                    // so a last entry of 25 gives 30. After 60, or for any minute
                                    // outside 5 to 55, nothing is appended.
                                    if (Configer.qu_total_list.size() == 0) { //第一个屈曲数据集合
                                        // The recorded angle is angleChange at the moment of
                                        // confirmation, turned into a string.
                                        qu_train_data("5", angleChange + "", "0", "1");
                                    } else {
                                        if (Configer.qu_total_list.getLast().getMinute().equals("5")) {
                                            qu_train_data("10", angleChange + "", "0", "1");

                                        } else if (Configer.qu_total_list.getLast().getMinute().equals("10")) {

                                            qu_train_data("15", angleChange + "", "0", "1");
                                        } else if (Configer.qu_total_list.getLast().getMinute().equals("15")) {

                                            qu_train_data("20", angleChange + "", "0", "1");
                                        } else if (Configer.qu_total_list.getLast().getMinute().equals("20")) {

                                            qu_train_data("25", angleChange + "", "0", "1");
                                        } else if (Configer.qu_total_list.getLast().getMinute().equals("25")) {

                                            qu_train_data("30", angleChange + "", "0", "1");
                                        } else if (Configer.qu_total_list.getLast().getMinute().equals("30")) {

                                            qu_train_data("35", angleChange + "", "0", "1");
                                        } else if (Configer.qu_total_list.getLast().getMinute().equals("35")) {

                                            qu_train_data("40", angleChange + "", "0", "1");
                                        } else if (Configer.qu_total_list.getLast().getMinute().equals("40")) {

                                            qu_train_data("45", angleChange + "", "0", "1");
                                        } else if (Configer.qu_total_list.getLast().getMinute().equals("45")) {

                                            qu_train_data("50", angleChange + "", "0", "1");
                                        } else if (Configer.qu_total_list.getLast().getMinute().equals("50")) {

                                            qu_train_data("55", angleChange + "", "0", "1");
                                        } else if (Configer.qu_total_list.getLast().getMinute().equals("55")) {

                                            qu_train_data("60", angleChange + "", "0", "1");
                                        }
                                    }
                                } else {
                                    IntentUtil.openActivity(StretchAngleRestActivity.this, TrainResultActivity.class);
                                    finish();
                                    //关闭结束伸展训练界面
                                    StretchShenTrainActivity.Shen_THIS.finish();
                                    // The same 5-minute chain on the extension list, with
                                    // direction 1.
                                    if (Configer.shen_total_list.size() == 0) { //第一个伸展数据集合
                                        shen_train_data("5", angleChange + "", "1", "1");
                                    } else {

                                        if (Configer.shen_total_list.getLast().getMinute().equals("5")) {
                                            shen_train_data("10", angleChange + "", "1", "1");

                                        } else if (Configer.shen_total_list.getLast().getMinute().equals("10")) {

                                            shen_train_data("15", angleChange + "", "1", "1");
                                        } else if (Configer.shen_total_list.getLast().getMinute().equals("15")) {

                                            shen_train_data("20", angleChange + "", "1", "1");
                                        } else if (Configer.shen_total_list.getLast().getMinute().equals("20")) {

                                            shen_train_data("25", angleChange + "", "1", "1");
                                        } else if (Configer.shen_total_list.getLast().getMinute().equals("25")) {

                                            shen_train_data("30", angleChange + "", "1", "1");
                                        } else if (Configer.shen_total_list.getLast().getMinute().equals("30")) {

                                            shen_train_data("35", angleChange + "", "1", "1");
                                        } else if (Configer.shen_total_list.getLast().getMinute().equals("35")) {

                                            shen_train_data("40", angleChange + "", "1", "1");
                                        } else if (Configer.shen_total_list.getLast().getMinute().equals("40")) {

                                            shen_train_data("45", angleChange + "", "1", "1");
                                        } else if (Configer.shen_total_list.getLast().getMinute().equals("45")) {

                                            shen_train_data("50", angleChange + "", "1", "1");
                                        } else if (Configer.shen_total_list.getLast().getMinute().equals("50")) {

                                            shen_train_data("55", angleChange + "", "1", "1");
                                        } else if (Configer.shen_total_list.getLast().getMinute().equals("55")) {

                                            shen_train_data("60", angleChange + "", "1", "1");
                                        }
                                    }

                                }
                                // Both dialogs are closed after the record is added and the next
                                // screen is opened.
                                ache_choose.dismiss();
                                stop_ache.dismiss();
                            }
                        });
                        stop_ache.setContentView(view_Staff);
                        stop_ache.setCanceledOnTouchOutside(false);
                        stop_ache.show();
                        if (player1 != null) {
                            player1.stop();
                        }
                        break;
                    default:
                        if (player1 != null) {
                            player1.stop();
                        }
                        break;
                }
            }
        });
    }

    /**
     * 循环计算一次
     */
    public void TimeGO() {
        // Each call makes a new Timer and overwrites the field; every caller reaches it after the
        // previous timer was cancelled. The first tick runs at once and then every 1000 ms,
        // decrementing delayTime off the UI thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                delayTime--;
                handler.sendEmptyMessage(delayTime);
            }
        }, 0, 1000);
    }

    /**
     * 计算训练总时间
     *
     * @param all_time  总时间
     * @param textView  总时间对应textview
     */
    public void setTimeText(int all_time, TextView textView) {
        // Splits seconds into hours, minutes and seconds, each padded to two digits: 3725 gives
        // 01:02:05. An hour count of 100 or more prints with three digits.
        int time_hour = all_time / 3600;
        String rest_hour = null;
        if (time_hour < 10) {
            rest_hour = "0" + time_hour;
        } else {
            rest_hour = time_hour + "";
        }

        int time_minute = (all_time - (time_hour) * 60 * 60) / 60;
        String rest_minute = null;
        if (time_minute < 10) {
            rest_minute = "0" + time_minute;
        } else {
            rest_minute = time_minute + "";
        }

        int time_second = all_time - (time_hour) * 60 * 60 - (time_minute * 60);
        String rest_second = null;
        if (time_second < 10) {
            rest_second = "0" + time_second;
        } else {
            rest_second = time_second + "";
        }
        textView.setText(rest_hour + ":" + rest_minute + ":" + rest_second);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back never finishes the screen directly. It opens a confirmation and reports the key as
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { //是否触发按键为back键

            KeyDown = new Dialog(StretchAngleRestActivity.this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(StretchAngleRestActivity.this).inflate(R.layout.dialog_stop_train, null);
            TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
            TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
            lian.setVisibility(View.GONE);
            exit.setText("牵伸训练还没有完成\n是否退出?");
            exit.setPadding(0, dpTopx(StretchAngleRestActivity.this, 30), 0, 0);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyDown.dismiss();
                }
            });
            // Confirming finishes the side's training screen, drops the device, clears the session
            // records and total time, closes all activities and opens HomeActivity.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bundle != null) {  //首页进入
                        StretchTrainActivity.Qian_THIS.finish();

                    } else {
                        StretchShenTrainActivity.Shen_THIS.finish();
                    }
                    KeyDown.dismiss();
                    if (player1 != null) {
                        player1.stop();
                    }
                    // With no device, the null access throws and is caught so the exit continues.
                    try {
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    } catch (Exception e) {
                    }
                    Configer.qu_total_list.clear();
                    Configer.shen_total_list.clear();
                    Configer.all_time = 0;
                    ActivityCollector.getInstance().exitAll();
                    IntentUtil.openActivity(StretchAngleRestActivity.this, HomeActivity.class);

                }
            });
            KeyDown.setContentView(view_Staff);
            KeyDown.setCanceledOnTouchOutside(false);
            try {
                KeyDown.show();
            } catch (Exception e) {
                LogUtil.e(this, "ache_choose.show：" + e);
            }

        } else {
            // Other keys and key-up events get the default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null ) {
            player.stop();
        }
        if (player1 != null ) {
            player1.stop();
        }
        // Marks the countdown as paused so onResume restarts it. A countdown that ended or that a
        // disconnect stopped has no timer, so no later resume starts one.
        if (timer != null) {
            timer.cancel();
            timeGO = true;
        }
        // Scan results are dropped; the adapter exists, and is notified, only while the rescan
        // list is showing.
        arraySource.clear();
        if (isShowBlue) {
            bleAdapter.notifyDataSetChanged();
        }

        // Scanning stops while the screen is not in front.
        app.manager.stopScanBluetoothDevice();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause cancels the timer without nulling it, so timeGO with a non-null timer means a
        // paused countdown, which resumes from the current delayTime. An ended or
        // disconnect-stopped countdown has a null timer and is not restarted here.
        if (timeGO && timer != null) {
            timeGO = false;
            TimeGO();
        }
        // With a device present, the activity takes its broadcasts again, reads ffd4 once and
        // turns on ffd4 notifications.
        if (app.manager.cubicBLEDevice != null) { //判断蓝牙连接状态
            app.manager.cubicBLEDevice.setBLEBroadcastDelegate(StretchAngleRestActivity.this);
            Log.e("===", "onResume: onOpenADC1");
            app.manager.cubicBLEDevice.readValue("ffd0", "ffd4");
            app.manager.cubicBLEDevice.setNotification("ffd0", "ffd4", true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both voice prompts are released with the screen.
        closeMusic();
        if (player1 != null) {
            player1.release();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Passes the pain prompt's touches to the activity's own touch handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void RFstarBLEManageListener(BluetoothDevice searchedDevice, int RSSI, byte[] scanData) {
        // Scan results are only used while disconnected. Names containing "Tv" or "iK" go into the
        // list, once per address. A device with no name makes getName throw and is skipped by the
        // catch.
        if (Configer.DISCONNECTED) {
            try {
                if (!arraySource.contains(searchedDevice) && (searchedDevice.getName().contains("Tv") || searchedDevice.getName().contains("iK"))) {
                    arraySource.add(searchedDevice);          //有新设备被搜索到就把它添加到数组中并更新列表
                }
                if (isShowBlue) {
                    bleAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
            // The remembered address: a CubicBLEDevice is built for it and this activity becomes
            // its delegate. Scanning stops, and a progress dialog that cannot be cancelled stays
            // up until onReceive gets data after services are discovered.
            if (searchedDevice.getAddress().equals(Configer.joint_bleMac)) {
                app.manager.bluetoothDevice = searchedDevice;
                app.manager.cubicBLEDevice = new CubicBLEDevice(this.getApplicationContext(), app.manager.bluetoothDevice);
                app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
                app.manager.stopScanBluetoothDevice();   //停止搜索
                dialog = new ProgressDialog(this);
                dialog.setMessage("正在连接蓝牙,请等待...");
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        }

    }

    @Override
    public void RFstarBLEManageStartScan() {
        // Each scan starts from an empty device list.
        arraySource.clear();
    }

    @Override
    public void RFstarBLEManageStopScan() {

    }

    @Override
    public void onReceive(Context context, Intent intent, String mBluetoothGatt, String characteristic_uuid) {
        action = intent.getAction();        //获取蓝牙服务传过来的数据
        // A disconnect is handled before anything else in this broadcast.
        connectedOrDis(intent.getAction());       //蓝牙是否连接判断
        // Every broadcast, while a device exists, reads ffd4 again and turns its notification on
        // again.
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.readValue("ffd0", "ffd4");
            app.manager.cubicBLEDevice.setNotification("ffd0", "ffd4", true);
        }
        // Services discovered counts as connected. Clearing DISCONNECTED makes
        // RFstarBLEManageListener ignore scan results again.
        if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) { //蓝牙连接上
            ToastUtil.showToast(this, "蓝牙设备已连接!");
            connectAngle = true;
            Configer.DISCONNECTED = false;
        } else if ("com.rfstar.kevin.service.ACTION_DATA_AVAILABLE".equals(action)) {

            //有效数据
            try {
                // connectAngle is set when services are discovered and cleared here. So the
                // reconnect cleanup runs once, on the first data packet after a reconnect: it
                // closes the scan list and the progress and disconnect dialogs, and restarts the
                // countdown if the disconnect stopped it (timeGO).
                if (connectAngle) {
                    if (showList != null) {
                        showList.dismiss();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (BlueDialog != null) {
                        BlueDialog.dismiss();
                    }

                    if (endBlue != null) {
                        endBlue.dismiss();
                    }
                    if (timeGO) {
                        timeGO = false;
                        TimeGO();
                    }
                    isShowBlue = false;
                    connectAngle = false;
                    Log.i("====234==", "onReceive: ");
                }
                // The first two bytes hold the angle, high byte first: bytes 0x01 and 0x2C give
                // 300. A missing or shorter array throws, and the catch drops the packet.
                final byte[] data = intent.getByteArrayExtra("com.rfstar.kevin.service.EXTRA_DATA");
                rawAngle = (data[0] & 0xFF) << 8;
                rawAngle += (data[1] & 0xFF);
                // Saved for Bluehandler, which reacts only to uuids containing ffd4.
                angle_uuid = characteristic_uuid;
                Bluehandler.sendEmptyMessage(0); //发送数据

            } catch (Exception e) {
            }
        }
    }

    /**
     * 蓝牙连接断开判断
     */
    protected void connectedOrDis(String action) { //蓝牙设备连接或断开
        // On disconnect the countdown is paused until the reconnect. Any scan, progress or
        // disconnect dialog is closed first, so only one prompt shows.
        if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) { //蓝牙连接断开
            Log.d("====", "111111111 连接断开");
            Configer.DISCONNECTED = true;
            // A running countdown is stopped with its timer nulled, so only the reconnect path in
            // onReceive restarts it, through timeGO.
            if (timer != null) {
                timer.cancel();
                timer = null;
                timeGO = true;
            }

            if (showList != null) {
                showList.dismiss();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            if (BlueDialog != null) {
                BlueDialog.dismiss();
            }
            if (endBlue != null) {
                endBlue.dismiss();
            }

            // Disconnect notice that can't be cancelled; its button is the only way on, and it
            // starts the rescan.
            BlueDialog = new Dialog(this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_bluetooth_disconnect, null);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // DISCONNECTED makes RFstarBLEManageListener collect results. The old device
                    // is disconnected and dropped before the new scan starts.
                    Configer.DISCONNECTED = true;
                    app.manager.setRFstarBLEManagerListener(StretchAngleRestActivity.this);
                    if (app.manager.cubicBLEDevice != null) { //判断蓝牙连接状态
                        app.manager.cubicBLEDevice.disconnectedDevice(); //关闭蓝牙
                        app.manager.cubicBLEDevice = null;
                    }
                    app.manager.startScanBluetoothDevice();  //搜索蓝牙设备
                    BlueDialog.dismiss();
                    // List of found devices, refreshed as scan results arrive while isShowBlue is
                    // true.
                    showList = new Dialog(StretchAngleRestActivity.this, R.style.DrakDialogStyle);
                    View view_Staff = LayoutInflater.from(StretchAngleRestActivity.this).inflate(R.layout.blue_list, null);
                    ListView list = (ListView) view_Staff.findViewById(R.id.list);
                    TextView stop = (TextView) view_Staff.findViewById(R.id.stop);
                    app.manager.setRFstarBLEManagerListener(StretchAngleRestActivity.this);  //蓝牙搜索监听
                    bleAdapter = new BAdapter(StretchAngleRestActivity.this, arraySource);
                    list.setAdapter(bleAdapter);
                    bleAdapter.notifyDataSetChanged();
                    // Leaving the list gives up on the scan and shows a final notice whose button
                    // abandons the session.
                    stop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showList.dismiss();
                            isShowBlue = false;
                            endBlue = new Dialog(StretchAngleRestActivity.this, R.style.DrakDialogStyle);
                            View view_Staff = LayoutInflater.from(StretchAngleRestActivity.this).inflate(R.layout.dialog_blue_again_connect, null);
                            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    endBlue.dismiss();
                                    // Session state is reset and DISCONNECTED_UPDATE set before
                                    // all activities close and HomeActivity opens.
                                    Configer.DISCONNECTED = false;
                                    Configer.qu_total_list.clear();
                                    Configer.shen_total_list.clear();
                                    Configer.all_time = 0;
                                    Configer.DISCONNECTED_UPDATE = true;
                                    ActivityCollector.getInstance().exitAll();
                                    IntentUtil.openActivity(StretchAngleRestActivity.this, HomeActivity.class);
                                }
                            });
                            endBlue.setContentView(view_Staff);
                            endBlue.setCanceledOnTouchOutside(false);
                            endBlue.setCancelable(false);
                            try {
                                endBlue.show();
                            } catch (Exception e) {
                                LogUtil.e(StretchAngleRestActivity.this, "ache_choose.show：" + e);
                            }
                        }
                    });

                    showList.setContentView(view_Staff);
                    showList.setCanceledOnTouchOutside(false);
                    showList.setCancelable(false);
                    try {
                        showList.show();
                        // Set only after show succeeds, so adapter updates go only to a visible
                        // list.
                        isShowBlue = true;
                    } catch (Exception e) {
                        LogUtil.e(StretchAngleRestActivity.this, "ache_choose.show：" + e);
                    }
                }
            });
            BlueDialog.setContentView(view_Staff);
            BlueDialog.setCanceledOnTouchOutside(false);
            BlueDialog.setCancelable(false);
            try {
                BlueDialog.show();
            } catch (Exception e) {
                LogUtil.e(this, "ache_choose.show：" + e);
            }

        }
    }


}
