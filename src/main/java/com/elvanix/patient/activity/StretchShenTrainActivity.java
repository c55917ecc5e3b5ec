/*
 * Drives a stretch training screen. On start it reads the chosen joint and stretch requirement
 * from SPUtils, animates an arrow and runs a 10-second countdown (TimeAche). When the countdown
 * ends, the handler opens a discomfort dialog (showDialog) unless isShow says one should not
 * appear. Each answer in that dialog restarts the countdown, moves to an angle-keep or result
 * screen, or asks to stop; a confirmed stop appends a TrainDataDTO to the static
 * Configer.shen_total_list. The activity is also the BLE broadcast delegate: data packets carry a
 * two-byte angle that Bluehandler shows on the main thread, and a disconnect stops the countdown
 * and leads through rescan dialogs that reconnect to the address in Configer.joint_bleMac. The
 * timer field and the isShow flag are shared by all these paths, so every path that opens or
 * closes a dialog keeps them in step.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 伸展牵伸训练界面
 *
 */
public class StretchShenTrainActivity extends BaseActivity implements View.OnTouchListener,
        BLEDevice.RFStarBLEBroadcastReceiver, AppManager.RFStarManageListener {
    /**
     * Static reference assigned in initView, so it points at whichever instance ran initView most
     * recently.
     */
    public static StretchShenTrainActivity Shen_THIS;
    /**
     * Read once in initView. Comparing it with the literal 微痛有牵伸 decides whether training2 plays
     * at start, which objective image the dialog shows, and what the have_stretch and bit_ache
     * options do.
     */
    String requirationOfStretch;
    /**
     * ache is the stop confirmation from the stop_train option. ache_choose is the discomfort
     * dialog, built anew by each showDialog call. KeyDown is the exit confirmation, built either
     * by onKeyDown or by ache_choose's key listener.
     */
    Dialog ache, ache_choose, KeyDown;
    @ViewInject(R.id.img_train_shen_rotate)
    ImageView rotate;
    @ViewInject(R.id.img_train_rotate_bg)
    ImageView rotate_bg;
    @ViewInject(R.id.stretch_now_angle)
    TextView stretch_now_angle;
    @ViewInject(R.id.stretch_now_content)
    TextView stretch_now_content;
    @ViewInject(R.id.stretch_h1)
    TextView stretch_h1;
    /**
     * Replaced by every TimeAche call. onPause cancels it without clearing the field, so a
     * non-null value does not prove a countdown is running.
     */
    Timer timer;
    /**
     * Read in initData. A value containing 肘旋 selects the hou background, the xuanhou result text
     * and the 旋后 angle label; every other value selects the shen variants.
     */
    String jointName = "";
    @ViewInject(R.id.ache_prompt)
    RelativeLayout ache_prompt;
    /**
     * One MediaPlayer field reused for every prompt. showDialog stops and releases the previous
     * player before creating the next one.
     */
    private MediaPlayer player2;
    private ProgressDialog dialog;
    /**
     * Latest result of AngleChange from Bluehandler, stored as the angle of the record added on a
     * confirmed stop. It stays 0 until the first ffd4 packet has been handled.
     */
    private int angleChange;

    /**
     * 加载蓝牙
     */
    private BAdapter bleAdapter = null;
    /**
     * Devices the rescan lists; the scan callback fills it and bleAdapter displays it. It is
     * cleared when a scan starts and on every onPause.
     */
    private ArrayList<BluetoothDevice> arraySource = new ArrayList<BluetoothDevice>();
    /**
     * showList is the rescan device list, BlueDialog is the disconnect notice and endBlue confirms
     * giving up on reconnection.
     */
    private Dialog showList, BlueDialog, endBlue;
    /**
     * Set when GATT services are discovered and on disconnect. While it is set, the next data
     * packet closes the Bluetooth dialogs and restarts the countdown, then clears it.
     */
    boolean connectAngle = false;
    String action;
    /**
     * A negative code, so it cannot clash with the countdown values 10 down to 1 that the
     * TimerTask sends as msg.what.
     */
    private static final int KEEP_TIME_10s = -1;
    /**
     * Counts down from 10 on the Timer thread. TimeAche and onEventMainThread reset it on the main
     * thread.
     */
    int delayTime = 10;
    /**
     * When true, the handler does not open showDialog at the end of a countdown. It is set while
     * ache_choose, the exit confirmation or the disconnect state is up, and is read only in
     * handler.
     */
    boolean isShow = false;
    /**
     * Unsigned big-endian value of the first two packet bytes, range 0 to 65535. onReceive writes
     * it and Bluehandler reads it.
     */
    int rawAngle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject, which resolves the @ViewInject ids
        // against it. initData and initView use those injected views, so they run last.
        setContentView(R.layout.activity_stretch_shen_train);
        // Registering here lets the exitAll calls in the exit paths close this activity as well.
        ActivityCollector.getInstance().addActivity(this);
        ViewUtils.inject(this);
        // Pairs with the unregister in onDestroy; string events then arrive in onEventMainThread.
        EventBus.getDefault().register(this);
        initData();
        initView();
    }

    @Override
    public void initData() {
        // The "" default keeps jointName non-null, so the contains checks elsewhere do not need a
        // null test.
        jointName = SPUtils.get(this, "chooseJointName", "").toString();
        // The arrow animation starts once here; nothing in this class stops or restarts it.
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.arrow_shen_nagetive);
        rotate.startAnimation(animation1);
        if (jointName.contains("肘旋")) {
            rotate_bg.setImageResource(R.drawable.train_rotate_hou_bg);
        } else {
            rotate_bg.setImageResource(R.drawable.train_rotate_shen_bg);
        }
    }

    @Override
    public void initView() {
        // With the "" default, the equals checks fail, so the start prompt does not play and the
        // non-微痛有牵伸 branches apply.
        requirationOfStretch = SPUtils.get(this, "requirationOfStretch", "").toString();
        if (requirationOfStretch.equals("微痛有牵伸")) {
            // The training2 prompt plays once at start. showDialog later releases this player and
            // replaces it.
            player2 = MediaPlayer.create(this, R.raw.training2);
            player2.start();// 开始训练
        }

        Shen_THIS = this;
        // Touching the prompt area opens the discomfort dialog by hand, without waiting for the
        // countdown.
        ache_prompt.setOnTouchListener(this);
    }

    /**
     * 伸展数据
     */
    public void shen_train_data(String min, String angle,
                                String direction, String levelOf5Count) {
        // Builds one record with all values as strings. Configer.shen_total_list is static, so
        // records outlive this activity until an exit path in this class clears it.
        TrainDataDTO dataDTO = new TrainDataDTO();
        dataDTO.setMinute(min);
        dataDTO.setAngle(angle);
        dataDTO.setDirection(direction);
        dataDTO.setLevelOf5Count(levelOf5Count);
        Configer.shen_total_list.add(dataDTO);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs for every touch event delivered to ache_prompt, not just a tap, and each call
        // builds a new dialog.
        showDialog();
        // The return value comes from the activity's own onTouchEvent. When it is false, the
        // view's own touch handling runs next.
        return super.onTouchEvent(event);
    }

    /**
     * Stops and releases any playing prompt and cancels the countdown before opening the dialog.
     * This way the timer cannot fire KEEP_TIME_10s while the user is answering.
     */
    public void showDialog() {
        if (player2 != null) {
            player2.stop();
            player2.release();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The training6 prompt plays each time the dialog opens.
        player2 = MediaPlayer.create(this, R.raw.training6);
        player2.start();// 疼痛不适
        // A fresh dialog on every call; the reference to any earlier ache_choose is overwritten.
        ache_choose = new Dialog(this, R.style.DrakDialogStyle);
        View view_Staff = LayoutInflater.from(this).inflate(
                R.layout.dialog_train_ache_prompt, null);
        LinearLayout no_feel = (LinearLayout) view_Staff
                .findViewById(R.id.ll_dialog_train_no_feel);
        ImageView ache_objective1 = (ImageView) view_Staff
                .findViewById(R.id.img_ache_objective1);
        ImageView ache_objective2 = (ImageView) view_Staff
                .findViewById(R.id.img_ache_objective2);

        LinearLayout have_stretch = (LinearLayout) view_Staff
                .findViewById(R.id.ll_dialog_train_have_stretch);
        LinearLayout bit_ache = (LinearLayout) view_Staff
                .findViewById(R.id.ll_dialog_train_bit_ache);
        LinearLayout center_ache = (LinearLayout) view_Staff
                .findViewById(R.id.ll_dialog_train_center_ache);
        LinearLayout stop_train = (LinearLayout) view_Staff
                .findViewById(R.id.ll_dialog_train_stop_train);
        // 监听返回键
        ache_choose.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // While ache_choose has focus, the back key reaches this listener instead of the
                // activity's onKeyDown, so the same exit confirmation is built here.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {

                    KeyDown = new Dialog(StretchShenTrainActivity.this,
                            R.style.DrakDialogStyle);
                    View view_Staff = LayoutInflater.from(
                            StretchShenTrainActivity.this).inflate(
                            R.layout.dialog_stop_train, null);

                    TextView cancel = (TextView) view_Staff
                            .findViewById(R.id.stop_cancel);
                    TextView btn = (TextView) view_Staff
                            .findViewById(R.id.stop_btn);

                    ImageView lian = (ImageView) view_Staff
                            .findViewById(R.id.lian);
                    TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
                    lian.setVisibility(View.GONE);
                    // Replaces the layout's text with the stretch-specific question and hides the
                    // lian image.
                    exit.setText("牵伸训练还没有完成\n是否退出?");
                    // Moves the text down using the top padding from dpTopx(…, 30).
                    exit.setPadding(0,dpTopx(StretchShenTrainActivity.this,30),0,0);
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            KeyDown.dismiss();
                        }

                    });

                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Any exception from the Bluetooth teardown is caught and ignored,
                            // including when cubicBLEDevice is null, so the exit steps below still
                            // run.
                            try {

                                onCloseADCs();
                                app.manager.cubicBLEDevice.disconnectedDevice();
                                app.manager.cubicBLEDevice = null;
                            } catch (Exception e) {

                            }

                            KeyDown.dismiss();
                            ache_choose.dismiss();

                            if (player2 != null)
                                player2.stop();
                            // Training records and all_time are cleared before leaving, so the
                            // next session starts with an empty list.
                            Configer.qu_total_list.clear();
                            Configer.shen_total_list.clear();
                            Configer.all_time = 0;
                            // Closes every activity registered with ActivityCollector, this one
                            // included, then opens HomeActivity from this context.
                            ActivityCollector.getInstance().exitAll();
                            IntentUtil.openActivity(StretchShenTrainActivity.this,
                                    HomeActivity.class);

                        }

                    });
                    KeyDown.setContentView(view_Staff);
                    KeyDown.setCanceledOnTouchOutside(false);
                    try {
                        // No countdown is running here because showDialog cancelled it, so isShow
                        // is left unchanged.
                        KeyDown.show();
                    } catch (Exception e) {
                        LogUtil.e(StretchShenTrainActivity.this,
                                "ache_choose.show：" + e);
                    }

                }
                // Returns true for every key, not only back, so ache_choose consumes all key
                // events while it has focus.
                return true;
            }
        });

        // In 微痛有牵伸 mode the second objective image is shown; otherwise the first.
        if (requirationOfStretch.equals("微痛有牵伸")) {
            ache_objective1.setVisibility(View.GONE);
            ache_objective2.setVisibility(View.VISIBLE);
        } else {
            ache_objective1.setVisibility(View.VISIBLE);
            ache_objective2.setVisibility(View.GONE);
        }

        ache_choose.setContentView(view_Staff);
        ache_choose.setCanceledOnTouchOutside(false);
        try {
            // isShow is set only after show succeeds. If show throws, it stays false, but the
            // countdown is already cancelled, so nothing reopens the dialog until another trigger.
            ache_choose.show();
            isShow = true;
        } catch (Exception e) {
            LogUtil.e(this, "ache_choose.show：" + e);
        }

        // All five options share one listener that switches on the clicked view's id.
        AcheFeelOnclick(no_feel);
        AcheFeelOnclick(have_stretch);
        AcheFeelOnclick(bit_ache);
        AcheFeelOnclick(center_ache);
        AcheFeelOnclick(stop_train);
    }

    // 各种不适点击事件
    public void AcheFeelOnclick(LinearLayout layout) {
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // No discomfort: the heading goes back to stretch_train and the countdown
                    // restarts, so the dialog returns about 10 s later.
                    case R.id.ll_dialog_train_no_feel:
                        ache_choose.dismiss();
                        if (player2 != null) {
                            player2.stop();
                        }
                        isShow = false;
                        stretch_h1.setText(R.string.stretch_train);
                        TimeAche();
                        break;
                    // In 微痛有牵伸 mode this acts like no_feel but leaves the heading unchanged.
                    // Otherwise it opens StretchAngleKeepActivity with extra shen=shen and starts
                    // no countdown here; onResume restarts it on return.
                    case R.id.ll_dialog_train_have_stretch:// 又有牵伸
                        if (requirationOfStretch.equals("微痛有牵伸")) {
                            ache_choose.dismiss();
                            if (player2 != null) {
                                player2.stop();
                            }
                            isShow = false;
                            TimeAche();
                        } else {
                            // 有牵伸 跳至角度保持界面
                            Bundle shen = new Bundle();
                            shen.putString("shen", "shen");
                            IntentUtil.openActivity(
                                    StretchShenTrainActivity.this,
                                    StretchAngleKeepActivity.class, shen);
                            ache_choose.dismiss();
                            if (player2 != null) {
                                player2.stop();
                            }
                            isShow = false;
                        }
                        break;
                    // The mirror of the case above: in 微痛有牵伸 mode it goes to the angle-keep
                    // screen. Otherwise it sets the heading to train_back, picks the
                    // joint-specific result text and restarts the countdown.
                    case R.id.ll_dialog_train_bit_ache:// 有牵伸疼有不适
                        if (requirationOfStretch.equals("微痛有牵伸")) {
                            // 有牵伸 跳至角度保持界面
                            Bundle shen = new Bundle();
                            shen.putString("shen", "shen");
                            IntentUtil.openActivity(
                                    StretchShenTrainActivity.this,
                                    StretchAngleKeepActivity.class, shen);
                            ache_choose.dismiss();
                            if (player2 != null) {
                                player2.stop();
                            }
                            isShow = false;
                        } else {
                            stretch_h1.setText(R.string.train_back);
                            if (jointName.contains("肘旋")) {
                                stretch_now_content.setText(R.string.now_angle_content_result_xuanhou);
                            } else {
                                stretch_now_content.setText(R.string.now_angle_content_result_shen);
                            }
                            ache_choose.dismiss();
                            if (player2 != null) {
                                player2.stop();
                            }
                            isShow = false;
                            TimeAche();
                        }
                        break;
                    // Opens StretchTrainResultActivity without finishing this one. onPause cancels
                    // the countdown and onResume starts a new one if the user comes back.
                    case R.id.ll_dialog_train_center_ache:
                        // 疼痛痛到训练结果界面
                        IntentUtil.openActivity(StretchShenTrainActivity.this,
                                StretchTrainResultActivity.class);
                        ache_choose.dismiss();
                        if (player2 != null) {
                            player2.stop();
                        }
                        isShow = false;
                        break;
                    case R.id.ll_dialog_train_stop_train:// 退出训练的弹框
                        // Cleared at once, yet nothing reopens the dialog meanwhile, since
                        // showDialog cancelled the countdown and only this dialog's cancel
                        // restarts it.
                        isShow = false;
                        ache = new Dialog(StretchShenTrainActivity.this,
                                R.style.DrakDialogStyle);
                        View view_Staff = LayoutInflater.from(
                                StretchShenTrainActivity.this).inflate(
                                R.layout.dialog_stop_train, null);

                        TextView cancel = (TextView) view_Staff
                                .findViewById(R.id.stop_cancel);
                        TextView btn = (TextView) view_Staff
                                .findViewById(R.id.stop_btn);

                        cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Cancelling closes both dialogs and restarts the countdown.
                                // isShow is already false, so the discomfort dialog comes back
                                // about 10 s later.
                                ache.dismiss();
                                ache_choose.dismiss();
                                if (player2 != null) {
                                    player2.stop();
                                }
                                TimeAche();
                            }

                        });

                        btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Only drops the reference. showDialog already cancelled this
                                // Timer before the dialog opened.
                                timer = null;
                                IntentUtil.openActivity(
                                        StretchShenTrainActivity.this,
                                        TrainResultActivity.class);
                                // finish only schedules the activity to close, so the record code
                                // below still runs in this click.
                                finish();
                                // Picks the next five-minute label from the last record: an empty
                                // list gives "5", last "5" gives "10", and so on up to last "25"
                                // giving "30". Example: last minute "15" adds ("20", angleChange,
                                // "1", "1"). A last minute of "30" or any other value adds
                                // nothing.
                                if (Configer.shen_total_list.size() == 0) {
                                    shen_train_data(
                                            "5",
                                            "" + angleChange,
                                            "1", "1");
                                } else if (Configer.shen_total_list.getLast()
                                        .getMinute().equals("5")) {
                                    shen_train_data("10",
                                            "" + angleChange, "1", "1");
                                } else if (Configer.shen_total_list.getLast()
                                        .getMinute().equals("10")) {
                                    shen_train_data("15",
                                            "" + angleChange, "1", "1");
                                } else if (Configer.shen_total_list.getLast()
                                        .getMinute().equals("15")) {
                                    shen_train_data("20",
                                            "" + angleChange, "1", "1");
                                } else if (Configer.shen_total_list.getLast()
                                        .getMinute().equals("20")) {
                                    shen_train_data("25",
                                            "" + angleChange, "1", "1");
                                } else if (Configer.shen_total_list.getLast()
                                        .getMinute().equals("25")) {
                                    shen_train_data("30",
                                            "" + angleChange, "1", "1");
                                }

                                Log.i("========", "angleChange伸: " + angleChange);
                                ache.dismiss();
                                ache_choose.dismiss();
                                if (player2 != null) {
                                    player2.stop();
                                }
                            }

                        });
                        ache.setContentView(view_Staff);
                        ache.setCanceledOnTouchOutside(false);
                        ache.show();
                        break;
                }
            }
        });
    }

    /**
     * Any String posted to the default EventBus arrives here on the main thread. A non-null value
     * sets the heading to train_back and restarts the countdown; null only resets the heading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String e) {
        if (e != null) {
            stretch_h1.setText(R.string.train_back);
            delayTime = 10;
            TimeAche();
        } else {
            stretch_h1.setText(R.string.stretch_train);
        }
        // The background is reapplied on every event, with the same joint rule as initData.
        if(jointName.contains("肘旋")) {
            rotate_bg.setImageResource(R.drawable.train_rotate_hou_bg);
        }else {
            rotate_bg.setImageResource(R.drawable.train_rotate_shen_bg);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus before teardown so no event reaches a destroyed activity.
        // Audio is stopped and released, and the countdown stopped as well.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // The player is released here as well as stopped, so player2 must not be used after this
        // point.
        if (player2 != null) {
            player2.stop();
            player2.release();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // 开启计时，方便提醒
    public void TimeAche() {
        // Each call cancels the previous Timer, makes a new one and resets delayTime to 10. The
        // task runs at once and then every second. It sends 10, 9, …, 1, which the handler
        // ignores. On the eleventh run, about 10 s after the start, it cancels itself and sends
        // KEEP_TIME_10s.
        if (timer != null) {
            // Only the old Timer is cancelled; the field is overwritten on the next line.
            timer.cancel();
        }
        timer = new Timer();
        delayTime = 10;
        TimerTask task = new TimerTask() {
            public void run() {
                // delayTime is read and decremented on the Timer thread, while TimeAche and
                // onEventMainThread write it on the main thread.
                if (delayTime > 0) {
                    handler.sendEmptyMessage(delayTime);
                    delayTime--;
                } else {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;

                    }
                    // The Timer thread cannot touch views, so the expiry goes through handler to
                    // the main thread.
                    handler.sendEmptyMessage(KEEP_TIME_10s);

                }
            }
        };
        // Period 1000 ms with no initial delay, so ticks happen at 0 s to 9 s and the expiry at
        // about 10 s.
        timer.schedule(task, 0, 1000); // 立即启动，每1s执行一次

    }

    /**
     * Built without a Looper argument while the activity is being constructed on the main thread,
     * so its messages run there. Tick values 10 to 1 match no case and are dropped.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case KEEP_TIME_10s:
                    // Prevents a second discomfort dialog, or one opened over an exit confirmation
                    // or the disconnect flow.
                    if (!isShow) {
                        showDialog();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back-key presses are handled here; all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Builds a fresh confirmation on each back press, with the same layout and text as the
            // one in ache_choose's key listener.
            KeyDown = new Dialog(this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_stop_train, null);

            TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);

            ImageView lian = (ImageView) view_Staff
                    .findViewById(R.id.lian);
            TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
            lian.setVisibility(View.GONE);
            exit.setText("牵伸训练还没有完成\n是否退出?");
            exit.setPadding(0,dpTopx(StretchShenTrainActivity.this,30),0,0);

            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    KeyDown.dismiss();
                    // A discomfort dialog still open keeps the countdown stopped until it is answered.
                    if (ache_choose == null || !ache_choose.isShowing()) {
                        isShow = false;
                        // The countdown restarts at a full 10 s rather than resuming where it
                        // stopped.
                        TimeAche();
                    }
                }

            });

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null check because a back press can come before showDialog has ever run.
                    if (ache_choose != null) {
                        ache_choose.dismiss();
                    }
                    KeyDown.dismiss();
                    if (player2 != null) {
                        player2.stop();
                    }

                    // Set before the teardown, so a countdown tick arriving during the exit cannot
                    // open showDialog.
                    isShow = true;

                    try {
                        onCloseADCs();
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    } catch (Exception e) {

                    }
                    // Same cleanup and navigation as the exit button in ache_choose's key
                    // listener.
                    Configer.qu_total_list.clear();
                    Configer.shen_total_list.clear();
                    Configer.all_time = 0;
                    ActivityCollector.getInstance().exitAll();
                    IntentUtil.openActivity(StretchShenTrainActivity.this,
                            HomeActivity.class);

                }

            });
            KeyDown.setContentView(view_Staff);
            KeyDown.setCanceledOnTouchOutside(false);
            try {
                KeyDown.show();
                // The countdown does not open the discomfort dialog over the exit confirmation.
                isShow = true;
            } catch (Exception e) {
                LogUtil.e(this, "ache_choose.show：" + e);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Stops the prompt and cancels the countdown; onResume starts a new one. The timer field
        // keeps the cancelled Timer.
        super.onPause();
        if (player2 != null) {
            player2.stop();
        }
        if (timer != null) {
            timer.cancel();
        }
        // The scan list is emptied, and the adapter refreshed only when the list dialog was shown,
        // since bleAdapter is null before then.
        arraySource.clear();
        if (isShowBlue) {
            bleAdapter.notifyDataSetChanged();
        }

        // Called on every pause, whether or not a scan is running.
        app.manager.stopScanBluetoothDevice();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first start after onCreate and returns from the
        // angle-keep or result screens, so a full 10 s countdown begins each time.
        TimeAche();
        if (app.manager.cubicBLEDevice != null) {
            // Makes this activity the receiver of the current device's broadcasts and requests a
            // read and notifications on ffd0/ffd4 again.
            app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
            app.manager.cubicBLEDevice.readValue("ffd0", "ffd4");
            app.manager.cubicBLEDevice.setNotification("ffd0", "ffd4", true);
        }
    }

    /**
     * 蓝牙方法
     */
    @Override
    public void RFstarBLEManageListener(final BluetoothDevice device, final int rssi,
                                        byte[] scanRecord) {
        // Scan results are acted on only while Configer.DISCONNECTED is true; the disconnect
        // notice's button sets it.
        if (Configer.DISCONNECTED) {
            try {
                // A device with no name throws inside this try and is simply not listed, nor is one
                // already listed (the same address). The address check below still runs for it.
                if (!arraySource.contains(device) && (device.getName().contains("Tv") || device.getName().contains("iK"))) {
                    // A device with a null name throws inside the try and is not listed; a device
                    // already in the list is skipped.
                    arraySource.add(device);
                }
                if (isShowBlue) {
                    // Refreshes the visible list once the rescan dialog has created the adapter.
                    bleAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {

            }
            /**
             * 按保存的设备地址连接
             */
            if (device.getAddress().equals(
                    Configer.joint_bleMac)) {

                // A match with the saved address replaces cubicBLEDevice with a new CubicBLEDevice
                // delegating to this activity, stops the scan and shows a non-cancelable progress
                // dialog. Only the first data packet in onReceive closes that dialog.
                app.manager.bluetoothDevice = device;
                app.manager.cubicBLEDevice = new CubicBLEDevice(getApplicationContext(), app.manager.bluetoothDevice);
                app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
                app.manager.stopScanBluetoothDevice();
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
        // Each new scan starts from an empty list, so results from earlier scans are not shown.
        arraySource.clear();
    }

    @Override
    public void RFstarBLEManageStopScan() {

    }

    @Override
    public void onReceive(Context context, Intent intent,final String macData, String uuid) {

        // Runs for every broadcast, data packets included. The action is checked for a disconnect
        // first, then a read and notifications are requested again whenever a device is set.
        action = intent.getAction();
        connectedOrDis(intent.getAction());
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.readValue("ffd0", "ffd4");
            app.manager.cubicBLEDevice.setNotification("ffd0", "ffd4", true);
        }
        if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            // Reaching service discovery only arms connectAngle; the dialogs stay open until a
            // data packet proves data is flowing.
            ToastUtil.showToast(this, "蓝牙设备已连接!");
            connectAngle = true;
        } else if ("com.rfstar.kevin.service.ACTION_DATA_AVAILABLE".equals(action)) {

            try {
                // The first packet after a connect or disconnect closes every Bluetooth dialog,
                // clears isShowBlue and connectAngle, and restarts the countdown.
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
                    isShowBlue = false;

                    connectAngle = false;
                    // isShow stays set only while a discomfort dialog is still open from before the
                    // disconnect, so the restarted countdown reopens the dialog unless one is up.
                    isShow = ache_choose != null && ache_choose.isShowing();
                    TimeAche();
                    Log.i("====234==", "onReceive: ");
                }
                // Takes the first two bytes as one big-endian unsigned value. Example: bytes 0x01
                // and 0x2C give 256 + 44 = 300. A null array or one shorter than two bytes throws,
                // and the catch drops the packet.
                byte[] data = intent
                        .getByteArrayExtra("com.rfstar.kevin.service.EXTRA_DATA");
                rawAngle = (data[0] & 0xFF) << 8;
                rawAngle += data[1] & 0xFF;
                // rawAngle and angle_uuid are fields read later by Bluehandler on the main thread. A
                // newer packet can overwrite them before an earlier message is handled, so only
                // the latest value is shown.
                angle_uuid = uuid;
                // The view update is posted to the main thread, where Bluehandler reads the
                // rawAngle and angle_uuid fields.
                Bluehandler.sendEmptyMessage(0);

            } catch (Exception e) {

            }
        }
    }
    String angle_uuid = "";
    /**
     * Updates the angle text only for packets whose uuid contains ffd4. The 旋后 label is used only
     * when the joint contains 肘旋 and AngleChange did not return -1; every other case, -1 for 肘旋
     * included, is labelled 伸展.
     */
    Handler Bluehandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (angle_uuid.contains("ffd4")) {
                angleChange = AngleChange(rawAngle, jointName);
                if (jointName.contains("肘旋") && angleChange != -1) {
                    stretch_now_angle
                            .setText("当前角度" + angleChange
                                    + "° 旋后");
                } else {
                    stretch_now_angle
                            .setText("当前角度" + angleChange
                                    + "° 伸展");
                }
            }

        }
    };

    /**
     * Set once the rescan list is shown, and cleared by the first data packet after reconnecting.
     * It guards bleAdapter use in onPause and the scan callback.
     */
    boolean isShowBlue = false;

    protected void connectedOrDis(final String action) {
        // Only GATT_DISCONNECTED is handled; every other action passes through unchanged.
        if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {// 连接断开
            Log.d("====", "111111111 连接断开");
            // Arms connectAngle so the first packet after reconnecting closes the dialogs and
            // restarts the countdown.
            connectAngle = true;
            if (timer != null) {
                // The countdown is cancelled and isShow set only when the timer field holds a
                // Timer; this stops any later expiry from opening showDialog.
                timer.cancel();
                isShow = true;
            }
            // Any Bluetooth dialog already open is closed so only the new disconnect notice stays;
            // ache_choose is left open.
            if (BlueDialog != null) {
                BlueDialog.dismiss();
            }
            if (showList != null) {
                showList.dismiss();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            if (endBlue != null) {
                endBlue.dismiss();
            }
            ShowDisconnectedDialog();
        }
    }

    /**
     * 蓝牙断开之后出现的dialog
     */
    private void ShowDisconnectedDialog() {
        // Non-cancelable, so its button is the only way on: it starts a rescan and opens the
        // device list.
        BlueDialog = new Dialog(this,
                R.style.DrakDialogStyle);
        View view_Staff = LayoutInflater.from(this).inflate(
                R.layout.dialog_bluetooth_disconnect, null);

        TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 标记蓝牙已断开并重新扫描
                Configer.DISCONNECTED = true;
                // This activity is registered as the scan listener before the scan starts, so
                // RFstarBLEManageListener gets the results.
                app.manager.setRFstarBLEManagerListener(StretchShenTrainActivity.this);
                if (app.manager.cubicBLEDevice != null) {
                    // The old device is disconnected and cleared before a new one can be created
                    // from a scan result.
                    app.manager.cubicBLEDevice.disconnectedDevice();
                    app.manager.cubicBLEDevice = null;
                }
                app.manager.startScanBluetoothDevice();
                BlueDialog.dismiss();

                showList = new Dialog(
                        StretchShenTrainActivity.this,
                        R.style.DrakDialogStyle);
                View view_Staff = LayoutInflater.from(
                        StretchShenTrainActivity.this).inflate(R.layout.blue_list, null);
                ListView list = (ListView) view_Staff
                        .findViewById(R.id.list);
                TextView stop = (TextView) view_Staff.findViewById(R.id.stop);
                app.manager.setRFstarBLEManagerListener(StretchShenTrainActivity.this);
                // The adapter wraps arraySource itself, so devices the scan callback adds show up
                // on each notifyDataSetChanged.
                bleAdapter = new BAdapter(
                        StretchShenTrainActivity.this,
                        arraySource);
                list.setAdapter(bleAdapter);
                bleAdapter.notifyDataSetChanged();
                // The stop button gives up reconnecting and asks to confirm through endBlue.
                stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showList.dismiss();
                        endBlue = new Dialog(
                                StretchShenTrainActivity.this,
                                R.style.DrakDialogStyle);
                        View view_Staff = LayoutInflater
                                .from(StretchShenTrainActivity.this)
                                .inflate(
                                        R.layout.dialog_blue_again_connect,
                                        null);
                        TextView btn = (TextView) view_Staff
                                .findViewById(R.id.stop_btn);

                        btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                endBlue.dismiss();
                                // Clearing DISCONNECTED makes the scan callback ignore further
                                // results. The records are cleared and DISCONNECTED_UPDATE is set
                                // before every activity closes and HomeActivity opens; onPause
                                // stops the scan when this activity pauses.
                                Configer.DISCONNECTED = false;
                                Configer.qu_total_list.clear();
                                Configer.shen_total_list
                                        .clear();
                                Configer.all_time = 0;
                                Configer.DISCONNECTED_UPDATE = true;
                                ActivityCollector
                                        .getInstance()
                                        .exitAll();
                                IntentUtil
                                        .openActivity(
                                                StretchShenTrainActivity.this,
                                                HomeActivity.class);
                            }

                        });
                        endBlue.setContentView(view_Staff);
                        endBlue.setCanceledOnTouchOutside(false);
                        endBlue.setCancelable(false);
                        try {
                            endBlue.show();
                        } catch (Exception e) {
                            LogUtil.e(StretchShenTrainActivity.this,
                                    "ache_choose.show："
                                            + e);
                        }
                    }
                });

                showList.setContentView(view_Staff);
                showList.setCanceledOnTouchOutside(false);
                showList.setCancelable(false);
                try {
                    showList.show();
                    // Set only after the list is visible, which allows the scan callback and
                    // onPause to refresh bleAdapter.
                    isShowBlue = true;
                } catch (Exception e) {
                    LogUtil.e(StretchShenTrainActivity.this,
                            "ache_choose.show："
                                    + e);
                }
            }

        });
        BlueDialog.setContentView(view_Staff);
        BlueDialog.setCanceledOnTouchOutside(false);
        BlueDialog.setCancelable(false);
        try {
            BlueDialog.show();
        } catch (Exception e) {
            LogUtil.e(StretchShenTrainActivity.this,
                    "ache_choose.show：" + e
            );
        }
    }
}
