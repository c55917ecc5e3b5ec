/*
 * Runs one stretch-training screen: a rotating arrow, a live joint angle read from a BLE sensor,
 * and a feedback dialog that keeps coming back, where the patient says how the stretch feels.
 * TimeAche starts a ten-second Timer. When it runs out, the main-thread handler reopens the
 * feedback dialog through showDialog, unless isShow says a dialog already owns the screen. Each
 * choice wired by AcheFeelOnclick either restarts the countdown or moves to another training or
 * result activity. Angle packets arrive in onReceive and are converted on the main thread by
 * Bluehandler. A GATT disconnect pauses the countdown and leads through a chain of dialogs that
 * either rescans for the configured device or abandons the session and clears the shared Configer
 * session data.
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
 * Acts as its own touch listener for the whole layout, as the broadcast delegate of the BLE device
 * (onReceive), and as the scan listener of app.manager (the RFstarBLEManage callbacks).
 */
public class StretchTrainActivity extends BaseActivity implements  View.OnTouchListener, BLEDevice.RFStarBLEBroadcastReceiver, AppManager.RFStarManageListener{
    @ViewInject(R.id.stretch_h1)
    TextView stretch_h1;
    @ViewInject(R.id.ache_prompt)
    RelativeLayout ache_prompt;//整体布局
    @ViewInject(R.id.img_train_rotate)
    ImageView rotate;
    @ViewInject(R.id.img_train_rotate_bg)
    ImageView rotate_bg;//旋转的圆圈的虚线
    @ViewInject(R.id.keep_angle_time)
    ImageView keep_angle_time;
    @ViewInject(R.id.stretch_now_content)
    TextView stretch_now_content;
    @ViewInject(R.id.stretch_now_angle)
    TextView stretch_now_angle;
    /**
     * One MediaPlayer is reused for every voice prompt. showDialog stops and releases it before
     * creating the next one; the other paths only stop it, and onDestroy releases it.
     */
    private MediaPlayer player1;
    /**
     * Latest converted angle written by Bluehandler; the stop path stores it in the five-minute
     * record.
     */
    private int angleChange;

    /**
     * Created only when the reconnect device list opens; scan callbacks notify it only while
     * isShowBlue is true.
     */
    private BAdapter bleAdapter = null;
    /**
     * Devices offered in the reconnect list. It is cleared when a scan starts, on pause and on
     * destroy, so stale results do not carry over.
     */
    private ArrayList<BluetoothDevice> arraySource = new ArrayList<BluetoothDevice>();
    /**
     * Message code the countdown posts when it runs out; handler answers it by reopening the
     * feedback dialog.
     */
    private static final int KEEP_TIME_10s = -1;
    String requirationOfBend, action;
    /**
     * Stretch duration from preferences. A non-zero value sends the stop path on to
     * StretchShenTrainActivity; zero sends it to TrainResultActivity.
     */
    int keep_shen_train_time;
    /**
     * BlueDialog is the disconnect notice, dialog the connecting progress, showList the device
     * list and endBlue the give-up confirmation; onReceive dismisses all four once data flows
     * again.
     */
    private Dialog BlueDialog;
    private ProgressDialog dialog;
    private Dialog showList;
    private Dialog endBlue;
    /**
     * Set on service discovery and on disconnect. The next data packet closes the reconnect
     * dialogs, restarts the countdown and clears the flag, so that cleanup runs once per
     * connection.
     */
    boolean connectAngle = false;
    /**
     * ache is the stop confirmation, ache_choose the feedback dialog and KeyDown the back-key exit
     * confirmation; each field holds only the latest dialog built.
     */
    Dialog ache, ache_choose, KeyDown;
    /**
     * Seconds left in the countdown, decremented on the Timer thread.
     */
    int delayTime = 10;
    /**
     * True while a dialog owns the screen; handler checks it so the countdown does not stack a
     * second feedback dialog.
     */
    boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that ActivityCollector.exitAll on the exit paths also finishes this
        // screen.
        ActivityCollector.getInstance().addActivity(this);
        setContentView(R.layout.activity_stretch_qian_train);
        ViewUtils.inject(this);
        // Registered before any event can arrive for onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initData();
        initView();
    }

    /**
     * Static reference to the latest instance, set in initView; the stop path finishes the
     * activity through it.
     */
    public static StretchTrainActivity Qian_THIS;

    @Override
    public void initData() {
        // The chosen joint name picks the background drawable here and in onEventMainThread, and
        // the label in Bluehandler; names containing 肘旋 get the rotation variants.
        jointName = SPUtils.get(this, "chooseJointName", "").toString();
        rotate.startAnimation(AnimationUtils.loadAnimation(this, R.anim.arrow_nagetive));
        if (jointName.contains("肘旋")) {
            rotate_bg.setImageResource(R.drawable.train_rotate_qian_bg);//旋转的圆圈的虚线
        } else {
            rotate_bg.setImageResource(R.drawable.train_rotate_qu_bg);//旋转的圆圈的虚线
        }
    }

    @Override
    public void initView() {
        requirationOfBend = SPUtils.get(this, "requirationOfBend", "").toString();
        // Under the requirement 微痛有牵伸 an intro prompt plays at start; the first showDialog stops
        // and releases it.
        if (requirationOfBend.equals("微痛有牵伸")) {
            player1 = MediaPlayer.create(this, R.raw.training2);
            player1.start();
        }
        // Requires durationTimeOfStretch to be saved as an integer string before this screen
        // opens, since Integer.valueOf cannot parse the empty default.
        keep_shen_train_time = Integer.valueOf(SPUtils.get(this, "durationTimeOfStretch", "").toString());
        Qian_THIS = StretchTrainActivity.this;
        // A touch anywhere on the layout opens the feedback dialog at once, without waiting for
        // the countdown.
        ache_prompt.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Opens the feedback dialog for the touch event; the return value comes from the
        // activity's own onTouchEvent.
        showDialog();
        return super.onTouchEvent(event);
    }

    Timer timer;

    /**
     * Shows the five-choice feedback dialog with its voice prompt. The previous prompt is stopped
     * and released and the running countdown stopped first, so the countdown cannot fire while
     * the dialog is open.
     */
    public void showDialog() {
        if (player1 != null) {
            player1.stop();
            player1.release();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // A new player is created because the previous one was released and cannot be started
        // again.
        player1 = MediaPlayer.create(this, R.raw.training6);
        player1.start();
        // A fresh dialog is built on each call; only this latest one is reachable through
        // ache_choose for later dismissal.
        ache_choose = new Dialog(this, R.style.DrakDialogStyle);
        View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_train_ache_prompt, null);
        LinearLayout no_feel = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_no_feel);// 没感觉
        ImageView ache_objective1 = (ImageView) view_Staff.findViewById(R.id.img_ache_objective1);//提示图片1
        ImageView ache_objective2 = (ImageView) view_Staff.findViewById(R.id.img_ache_objective2);//提示图片2
        LinearLayout have_stretch = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_have_stretch);// 有牵伸感
        LinearLayout bit_ache = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_bit_ache);// 有微疼
        LinearLayout center_ache = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_center_ache);// 疼痛明显
        LinearLayout stop_train = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_stop_train);// 停止训练
        // The back key inside the feedback dialog opens the same exit confirmation as onKeyDown.
        // Returning true for every key consumes them all, so back never cancels the feedback
        // dialog itself.
        ache_choose.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Keeps the handler from reopening the feedback dialog while the exit
                    // confirmation is up.
                    isShow = true;
                    KeyDown = new Dialog(StretchTrainActivity.this, R.style.DrakDialogStyle);
                    View view_Staff = LayoutInflater.from(StretchTrainActivity.this).inflate(R.layout.dialog_stop_train, null);
                    TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
                    TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);//退出训练
                    ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
                    TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
                    lian.setVisibility(View.GONE);
                    exit.setText("牵伸训练还没有完成\n是否退出?");
                    exit.setPadding(0, dpTopx(StretchTrainActivity.this, 30), 0, 0);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KeyDown.dismiss();
                        }
                    });
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming exit dismisses both dialogs and silences the prompt
                            // before it tears down the session.
                            KeyDown.dismiss();
                            if (ache_choose != null) {
                                ache_choose.dismiss();
                                if (player1 != null) {
                                    player1.stop();
                                }
                            }
                            // The ADC is closed and the sensor disconnected. Any exception,
                            // including one from an absent device, is swallowed so the exit still
                            // goes on.
                            try {
                                onCloseADCs();
                                app.manager.cubicBLEDevice.disconnectedDevice();
                                app.manager.cubicBLEDevice = null;
                            } catch (Exception e) {
                            }
                            // The shared session lists and total time are reset so the next
                            // session starts empty; exitAll finishes the collected activities
                            // before HomeActivity opens.
                            Configer.qu_total_list.clear();
                            Configer.shen_total_list.clear();
                            Configer.all_time = 0;
                            ActivityCollector.getInstance().exitAll();
                            IntentUtil.openActivity(StretchTrainActivity.this, HomeActivity.class);
                        }
                    });
                    KeyDown.setContentView(view_Staff);
                    KeyDown.setCanceledOnTouchOutside(false);
                    try {
                        KeyDown.show();
                    } catch (Exception e) {
                        LogUtil.e(StretchTrainActivity.this, "ache_choose.show：" + e);
                    }
                }
                return true;
            }
        });
        // The target picture shown depends on the bend requirement read in initView.
        if (requirationOfBend.equals("微痛有牵伸")) {
            ache_objective1.setVisibility(View.GONE);
            ache_objective2.setVisibility(View.VISIBLE);
        } else {
            ache_objective1.setVisibility(View.VISIBLE);
            ache_objective2.setVisibility(View.GONE);
        }
        ache_choose.setContentView(view_Staff);
        ache_choose.setCanceledOnTouchOutside(false);
        // isShow is set only if show succeeds, so a failed show leaves the countdown free to try
        // again.
        try {
            ache_choose.show();
            isShow = true;

        } catch (Exception e) {
            LogUtil.e(this, "ache_choose.show：" + e);
        }
        // All five options share the single id-switching listener from AcheFeelOnclick.
        AcheFeelOnclick(no_feel);//没感觉
        AcheFeelOnclick(have_stretch);//有牵伸感
        AcheFeelOnclick(bit_ache);//有微疼
        AcheFeelOnclick(center_ache);//疼痛明显
        AcheFeelOnclick(stop_train);//停止训练
    }

    /**
     * Gives the layout one listener that dispatches on the clicked view's id. Each branch
     * dismisses the feedback dialog, stops the prompt and clears isShow; the branches differ in
     * whether they restart the countdown or leave the screen.
     */
    public void AcheFeelOnclick(LinearLayout layout) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // No feeling: the stretch title is restored and a new ten-second countdown
                    // starts.
                    case R.id.ll_dialog_train_no_feel:// 没感觉
                        ache_choose.dismiss();
                        if (player1 != null) {
                            player1.stop();
                        }
                        isShow = false;
                        stretch_h1.setText(R.string.stretch_train);
                        TimeAche();
                        break;
                    case R.id.ll_dialog_train_have_stretch:// 有牵伸感
                        // Under 微痛有牵伸 a stretch feeling only restarts the countdown. Otherwise it
                        // opens StretchAngleKeepActivity and starts no countdown here; onResume
                        // starts one if this screen comes back.
                        if (requirationOfBend.equals("微痛有牵伸")) {
                            ache_choose.dismiss();
                            if (player1 != null) {
                                player1.stop();
                            }
                            isShow = false;
                            TimeAche();
                        } else {
                            IntentUtil.openActivity(StretchTrainActivity.this, StretchAngleKeepActivity.class);
                            ache_choose.dismiss();
                            if (player1 != null) {
                                player1.stop();
                            }
                            isShow = false;
                        }
                        break;
                    case R.id.ll_dialog_train_bit_ache:// 微疼
                        // Slight pain works the other way round: under 微痛有牵伸 it opens the
                        // angle-hold screen, otherwise it switches to the train_back texts
                        // (joint-specific content) and restarts the countdown.
                        if (requirationOfBend.equals("微痛有牵伸")) {
                            ache_choose.dismiss();
                            if (player1 != null) {
                                player1.stop();
                            }
                            isShow = false;
                            IntentUtil.openActivity(StretchTrainActivity.this, StretchAngleKeepActivity.class);
                        } else {
                            stretch_h1.setText(R.string.train_back);
                            if (jointName.contains("肘旋")) {
                                stretch_now_content.setText(R.string.now_angle_content_result_xuanqian);
                            } else {
                                stretch_now_content.setText(R.string.now_angle_content_result_qu);
                            }
                            ache_choose.dismiss();
                            if (player1 != null) {
                                player1.stop();
                            }
                            isShow = false;
                            TimeAche();
                        }
                        break;
                    case R.id.ll_dialog_train_center_ache:// 疼痛明显
                        // Obvious pain goes to the result screen with the extra qu=qu1.
                        Bundle bundle = new Bundle();
                        bundle.putString("qu", "qu1");
                        ache_choose.dismiss();
                        if (player1 != null) {
                            player1.stop();
                        }
                        isShow = false;
                        IntentUtil.openActivity(StretchTrainActivity.this, StretchTrainResultActivity.class, bundle);
                        break;
                    case R.id.ll_dialog_train_stop_train:// 停止训练
                        // No countdown runs while the stop confirmation is open, because
                        // showDialog cancelled it before opening the feedback dialog.
                        isShow = false;
                        ache = new Dialog(StretchTrainActivity.this, R.style.DrakDialogStyle);
                        View view_Staff = LayoutInflater.from(StretchTrainActivity.this).inflate(R.layout.dialog_stop_train, null);
                        TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);// 取消
                        TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling the stop closes both dialogs and resumes with a fresh
                                // countdown.
                                ache.dismiss();
                                ache_choose.dismiss();
                                if (player1 != null) {
                                    player1.stop();
                                }
                                TimeAche();
                            }
                        });
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A non-zero stretch duration moves on to the stretch stage.
                                // Otherwise the result screen opens and this instance is finished
                                // through Qian_THIS.
                                if (keep_shen_train_time != 0) {
                                    timer = null;
                                    IntentUtil.openActivity(StretchTrainActivity.this, StretchShenTrainActivity.class);
                                } else {
                                    IntentUtil.openActivity(StretchTrainActivity.this, TrainResultActivity.class);
                                    StretchTrainActivity.Qian_THIS.finish();
                                }
                                // Appends a record whose minute label is one step past the last
                                // record's label, starting at "5" for an empty list. For example,
                                // a last label of "10" appends "15" with the current angleChange,
                                // direction "0" and count "1". A last label of "30", or any label
                                // not listed here, appends nothing.
                                if (Configer.qu_total_list.size() == 0) {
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
                                    }
                                }
                                Log.i("========", "angleChange屈: " + angleChange);
                                // The dialogs are dismissed after finish is requested; they still
                                // belong to this activity at that point.
                                StretchTrainActivity.this.finish();
                                ache.dismiss();
                                ache_choose.dismiss();
                                if (player1 != null) {
                                    player1.stop();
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String e) {
        if (e != null) {
            stretch_h1.setText(R.string.train_back);
            delayTime = 10;
        } else {
            stretch_h1.setText(R.string.stretch_train);
        }
        if (jointName.contains("肘旋")) {
            rotate_bg.setImageResource(R.drawable.train_rotate_qian_bg);//旋转的圆圈的虚线
        } else {
            rotate_bg.setImageResource(R.drawable.train_rotate_qu_bg);//旋转的圆圈的虚线
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering comes first, so no event reaches views that are being torn down; the
        // player is released after super.
        EventBus.getDefault().unregister(this);
        arraySource.clear();
        super.onDestroy();
        if (player1 != null) {
            player1.stop();
            player1.release();
        }
    }

    /**
     * 保存牵伸训练每五分钟的数据
     */
    public void qu_train_data(String min, String angle, String direction, String levelOf5Count) {
        TrainDataDTO dataDTO = new TrainDataDTO();
        dataDTO.setMinute(min);
        dataDTO.setAngle(angle);
        dataDTO.setDirection(direction);
        dataDTO.setLevelOf5Count(levelOf5Count);
        Configer.qu_total_list.add(dataDTO);
    }

    /**
     * Starts a one-second countdown on a Timer thread, with the first tick at once, after
     * cancelling the previous one. Ticks at 0 to 9 s take delayTime from 10 down to 0. The tick at
     * 10 s finds 0, cancels the timer and posts KEEP_TIME_10s. So the feedback dialog comes back
     * about 10 s after each call.
     */
    public void TimeAche() {
        Log.e(TAG, "TimeAche: ");
        // Cancelling the previous timer keeps a single countdown alive.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        delayTime = 10;
        timer.schedule(new TimerTask() {
            public void run() {
                if (delayTime > 0) {
                    delayTime--;
                } else {
                    // Cancelling inside run stops further ticks, and clearing the field lets
                    // showDialog and the next TimeAche see that nothing is running.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    handler.sendEmptyMessage(KEEP_TIME_10s);
                }
            }
        }, 0, 1000);
    }

    /**
     * Created on the main thread as a field, so KEEP_TIME_10s posted from the Timer thread is
     * handled on the UI thread, where the dialog can be shown.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == KEEP_TIME_10s) {
                // When a dialog already owns the screen, the expired countdown is dropped and no
                // new one is started.
                if (!isShow) {
                    showDialog();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is intercepted; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            KeyDown = new Dialog(this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_stop_train, null);
            TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);//退出训练
            ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
            TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
            lian.setVisibility(View.GONE);
            exit.setText("牵伸训练还没有完成\n是否退出?");
            exit.setPadding(0, dpTopx(this, 30), 0, 0);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling the exit resumes training with a fresh countdown.
                    KeyDown.dismiss();
                    isShow = false;
                    TimeAche();
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ache_choose != null) {
                        ache_choose.dismiss();
                    }
                    if (player1 != null) {
                        player1.stop();
                    }
                    KeyDown.dismiss();
                    // isShow stays true while leaving, so a late countdown tick cannot reopen the
                    // feedback dialog.
                    isShow = true;
                    try {
                        onCloseADCs();
                        // Here the disconnect is guarded by a null check; any other exception is
                        // only logged.
                        if (app.manager.cubicBLEDevice != null) {
                            app.manager.cubicBLEDevice.disconnectedDevice();
                            app.manager.cubicBLEDevice = null;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onClick: " + e.getMessage());
                    }
                    Configer.qu_total_list.clear();
                    Configer.shen_total_list.clear();
                    Configer.all_time = 0;
                    // Clearing DISCONNECTED makes the scan callbacks ignore results once the
                    // session ends.
                    Configer.DISCONNECTED = false;
                    ActivityCollector.getInstance().exitAll();
                    IntentUtil.openActivity(StretchTrainActivity.this, HomeActivity.class);
                }
            });
            KeyDown.setContentView(view_Staff);
            KeyDown.setCanceledOnTouchOutside(false);
            try {
                // The feedback dialog is dismissed first, so only the exit confirmation is
                // visible, and the countdown does not open it again while the confirmation is up.
                if (ache_choose != null) {
                    ache_choose.dismiss();
                }
                KeyDown.show();
                isShow = true;
            } catch (Exception e) {
                LogUtil.e(StretchTrainActivity.this, "ache_choose.show：" + e);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing silences the prompt, drops listed devices, stops scanning and cancels the
        // countdown. The timer field is not cleared; the TimeAche in onResume cancels it again and
        // replaces it.
        if (player1 != null) {
            player1.stop();
        }
        arraySource.clear();
        app.manager.stopScanBluetoothDevice();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new countdown starts on every resume, including a return from the angle-hold or result
        // screens.
        TimeAche();
        if (app.manager.cubicBLEDevice != null) {
            // An existing sensor is re-bound to this screen as its delegate, and its value is read
            // again and notifications re-enabled on the same service and characteristic ids used
            // throughout.
            app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
            app.manager.cubicBLEDevice.readValue("ffd0", "ffd4");
            app.manager.cubicBLEDevice.setNotification("ffd0", "ffd4", true);
        }
    }


    @Override
    public void RFstarBLEManageListener(BluetoothDevice bleDevice, int rssi, byte[] scanRecord) {
        // Scan results are ignored unless the user chose to reconnect after a disconnect. A device
        // with a null name throws inside the try and is skipped, so it is never listed, and a
        // device already listed (the same address) is not listed again.
        if (Configer.DISCONNECTED) {
            try {
                if (!arraySource.contains(bleDevice) && (bleDevice.getName().contains("Tv") || bleDevice.getName().contains("iK"))) {
                    arraySource.add(bleDevice);
                }
                if (isShowBlue) {
                    bleAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
            // This address check sits outside the try, so it also runs for devices without a name.
            // A match builds a new CubicBLEDevice, makes this its delegate, stops scanning and
            // shows a non-cancellable progress dialog, which onReceive dismisses on the first data
            // after service discovery.
            if (bleDevice.getAddress().equals(Configer.joint_bleMac)) {
                app.manager.bluetoothDevice = bleDevice;
                app.manager.cubicBLEDevice = new CubicBLEDevice(getApplicationContext(), app.manager.bluetoothDevice);
                app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
                app.manager.stopScanBluetoothDevice();//需要停止扫描设备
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
        // Each scan starts from an empty list.
        arraySource.clear();
    }

    @Override
    public void RFstarBLEManageStopScan() {

    }

    /**
     * True only while the device list dialog is shown; it guards the adapter refresh in the scan
     * callback.
     */
    private boolean isShowBlue = false;
    /**
     * Sixteen-bit value built from the first two payload bytes, high byte first, so 0 to 65535;
     * bytes 0x01 and 0x2C give 256 + 44 = 300.
     */
    int rawAngle;
    /**
     * Characteristic id of the last packet; Bluehandler converts the angle only when it contains
     * ffd4.
     */
    String angle_uuid = "";

    @Override
    public void onReceive(Context context, Intent intent, String macData, String uuid) {
        // Every broadcast first goes through the disconnect check, then read and notification are
        // requested again whenever a device exists.
        action = intent.getAction();
        connectedOrDis(intent.getAction());
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.readValue("ffd0", "ffd4");
            app.manager.cubicBLEDevice.setNotification("ffd0", "ffd4", true);
        }
        if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            // Service discovery marks the link as new, so the next data packet completes the
            // reconnect cleanup.
            connectAngle = true;
        } else if ("com.rfstar.kevin.service.ACTION_DATA_AVAILABLE".equals(action)) {
            try {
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
                    ToastUtil.showToast(this, "蓝牙设备已连接!");
                    isShowBlue = false;
                    connectAngle = false;
                    // A feedback dialog left open over the disconnect keeps the countdown from
                    // opening a second one.
                    isShow = ache_choose != null && ache_choose.isShowing();
                    TimeAche();
                    Log.i("====234==", "onReceive: ");
                }
                // The payload must hold at least two bytes; a null or shorter array throws and the
                // catch drops the packet.
                byte[] angle_data = intent.getByteArrayExtra("com.rfstar.kevin.service.EXTRA_DATA");
                rawAngle = (angle_data[0] & 0xFF) << 8;
                rawAngle += angle_data[1] & 0xFF;
                angle_uuid = uuid;
                // Conversion and the label update are handed to Bluehandler, which runs on the
                // thread that created it.
                Bluehandler.sendEmptyMessage(0);
            } catch (Exception e) {
            }
        }
    }

    String jointName = "";
    /**
     * Message 0 converts the latest rawAngle with AngleChange for the current joint and updates
     * the readout. Message 15 reopens ADC1 and re-enables the angle notifications.
     */
    Handler Bluehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (angle_uuid.contains("ffd4")) {
                    angleChange = AngleChange(rawAngle, jointName);
                    // The 旋前 label is shown only for a 肘旋 joint with an angle other than -1; every
                    // other case shows 屈曲.
                    if (jointName.contains("肘旋") && angleChange != -1) {
                        stretch_now_angle.setText("当前角度" + angleChange + "° 旋前");
                    } else {
                        stretch_now_angle.setText("当前角度" + angleChange + "° 屈曲");
                    }
                }
            } else if (msg.what == 15) {
                onOpenADC1();
                app.manager.cubicBLEDevice.readValue("ffd0", "ffd4");
                app.manager.cubicBLEDevice.setNotification("ffd0", "ffd4", true);
            }
        }
    };

    /**
     * Reacts only to the GATT-disconnected action; every other action passes through unchanged.
     */
    protected void connectedOrDis(String action) {
        if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {
            Log.d("====", "111111111 连接断开");
            // Set so that the first data packet after a reconnect closes these dialogs and
            // restarts the countdown.
            connectAngle = true;
            if (timer != null) {
                timer.cancel();
                // isShow is set only when a timer existed; that keeps the handler from opening the
                // feedback dialog over the disconnect notice.
                isShow = true;
            }
            // Earlier reconnect dialogs are dismissed so repeated disconnects leave a single
            // notice on screen.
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
            BlueDialog = new Dialog(this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_bluetooth_disconnect, null);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing to reconnect turns on scan handling, drops the old device, starts a
                    // scan, and lists results from arraySource through BAdapter as
                    // RFstarBLEManageListener adds them.
                    Configer.DISCONNECTED = true;
                    app.manager.setRFstarBLEManagerListener(StretchTrainActivity.this);
                    if (app.manager.cubicBLEDevice != null) {
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    }
                    app.manager.startScanBluetoothDevice();
                    BlueDialog.dismiss();
                    showList = new Dialog(StretchTrainActivity.this, R.style.DrakDialogStyle);
                    View view_Staff = LayoutInflater.from(StretchTrainActivity.this).inflate(R.layout.blue_list, null);
                    ListView list = (ListView) view_Staff.findViewById(R.id.list);//蓝牙设备
                    TextView stop = (TextView) view_Staff.findViewById(R.id.stop);
                    app.manager.setRFstarBLEManagerListener(StretchTrainActivity.this);
                    bleAdapter = new BAdapter(StretchTrainActivity.this, arraySource);
                    list.setAdapter(bleAdapter);
                    bleAdapter.notifyDataSetChanged();
                    stop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Giving up on the scan asks for a final confirmation. Confirming
                            // clears the session, sets DISCONNECTED_UPDATE and returns home
                            // through exitAll.
                            showList.dismiss();
                            isShowBlue = false;
                            endBlue = new Dialog(StretchTrainActivity.this, R.style.DrakDialogStyle);
                            View view_Staff = LayoutInflater.from(StretchTrainActivity.this).inflate(R.layout.dialog_blue_again_connect, null);
                            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    endBlue.dismiss();
                                    Configer.DISCONNECTED = false;
                                    Configer.qu_total_list.clear();
                                    Configer.shen_total_list.clear();
                                    Configer.all_time = 0;
                                    Configer.DISCONNECTED_UPDATE = true;
                                    ActivityCollector.getInstance().exitAll();
                                    IntentUtil.openActivity(StretchTrainActivity.this, HomeActivity.class);
                                }
                            });
                            endBlue.setContentView(view_Staff);
                            endBlue.setCanceledOnTouchOutside(false);
                            endBlue.setCancelable(false);
                            try {
                                endBlue.show();
                            } catch (Exception e) {
                                LogUtil.e(StretchTrainActivity.this, "ache_choose.show：" + e);
                            }
                        }
                    });
                    showList.setContentView(view_Staff);
                    showList.setCanceledOnTouchOutside(false);
                    showList.setCancelable(false);
                    try {
                        showList.show();
                        isShowBlue = true;
                    } catch (Exception e) {
                        LogUtil.e(StretchTrainActivity.this, "ache_choose.show：" + e);
                    }
                }
            });
            BlueDialog.setContentView(view_Staff);
            BlueDialog.setCanceledOnTouchOutside(false);
            // The notice cannot be cancelled, so the user has to press its button to move on.
            BlueDialog.setCancelable(false);
            try {
                BlueDialog.show();
            } catch (Exception e) {
                LogUtil.e(this, "ache_choose.show：" + e);
            }
        }
    }
}
