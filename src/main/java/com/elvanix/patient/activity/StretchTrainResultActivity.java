/*
 * Shows the live joint angle during one bend or stretch training step and counts down ten
 * one-second ticks before moving on to the rest screen. The patient can tap the pain prompt to
 * report how the stretch feels; the choice may lead to the hold screen, end the step, or just
 * close the dialog. Whether the screen started with intent extras picks the mode: with extras it
 * is bend, without them it is stretch. Angle packets arrive through onReceive, which decodes two
 * bytes and hands them to Bluehandler for display. A disconnect stops the countdown and starts a
 * rescan and reconnect flow, and the first data after reconnecting restarts it.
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

/**
 * Acts as the touch listener for the pain prompt, as the receiver of the shared BLE device's
 * broadcasts, and as the scan listener while a lost device is searched for again.
 */
public class StretchTrainResultActivity extends BaseActivity implements View.OnTouchListener, BLEDevice.RFStarBLEBroadcastReceiver, AppManager.RFStarManageListener {
    @ViewInject(R.id.img_train_rotate)
    ImageView rotate;
    @ViewInject(R.id.stretch_now_angle)
    TextView stretch_now_angle;

    @ViewInject(R.id.stretch_now_content)
    TextView stretch_now_content;

    @ViewInject(R.id.keep_angle_time)
    ImageView keep_angle_time;
    @ViewInject(R.id.ache_prompt)
    RelativeLayout ache_prompt;
    /**
     * Holds the bend requirement in bend mode. In stretch mode it stays null until a pain choice
     * reads it from preferences.
     */
    String requirationOfBend;
    /**
     * Holds the stretch requirement, and is set only when the screen starts without extras, so it
     * is null in bend mode.
     */
    String requirationOfStretch;
    /**
     * Also the what value of the countdown's last tick, when delayTime is 1. That tick is the one
     * the handler acts on.
     */
    private static final int KEEP_TIME_BACK_10s = 1;
    /**
     * Unsigned 16-bit reading built from the first two packet bytes, so it ranges from 0 to 65535.
     */
    int rawAngle;
    /**
     * Converted angle that is shown on screen and saved into a training record when the step is
     * stopped early.
     */
    private int angleChange;
    Bundle bundle;
    /**
     * List dialog of found devices, shown while a reconnect scan runs.
     */
    private Dialog showList;
    private BAdapter bleAdapter = null;
    /**
     * Scan results, shared by reference with bleAdapter, so clearing or adding here changes what
     * the list dialog shows after a refresh.
     */
    private ArrayList<BluetoothDevice> arraySource = new ArrayList<>();
    /**
     * True only while the device list dialog is showing. Scan callbacks and onPause refresh
     * bleAdapter only then, and bleAdapter is assigned before the list is shown.
     */
    private boolean isShowBlue = false;
    /**
     * Set when GATT services are discovered. The next data packet then closes the reconnect
     * dialogs and clears the flag again.
     */
    private boolean connectAngle = false;
    String action;
    /**
     * Progress dialog shown once the saved device address turns up in a scan. It stays open until
     * data arrives after the connection.
     */
    private ProgressDialog dialog;
    private Dialog BlueDialog;
    private Dialog endBlue;
    private boolean isShow = false;
    Timer timer;
    private MediaPlayer player1;
    private MediaPlayer player3;
    /**
     * Set when onPause stops the timer, so onResume knows to start a new one, or when a disconnect
     * stops it, so the reconnect does.
     */
    boolean timeGO = false;
    /**
     * Countdown ticks left. It is never reset, so a countdown restarted by TimeAche continues from
     * the remaining count.
     */
    int delayTime = 10;
    /**
     * Holds the "qu" extra, or "" when it is missing, so the equals check never sees null.
     */
    String qu_keep = "";
    /**
     * Characteristic UUID of the latest data packet. Bluehandler reads it to ignore other
     * characteristics.
     */
    String angle_uuid;
    Dialog KeyDown;
    Dialog ache_choose, ache;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.getInstance().addActivity(this);
        setContentView(R.layout.activity_stretch_result_train);
        // The pain prompt audio starts before the views are injected. showDialog and onPause stop
        // it later.
        player3 = MediaPlayer.create(this, R.raw.train_pain_back_1);
        player3.start();

        // Injection must come before initData, which sets the image and animation on the injected
        // rotate view.
        ViewUtils.inject(this);
        initData();
        initView();
    }
    @Override
    public void initData() {
        // A non-null extras bundle puts the screen in bend mode for every later branch that tests
        // bundle.
        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            qu_keep = bundle.getString("qu") == null ? "" : bundle.getString("qu");
            // Both bend branches set the same image and animation. Only the "qu" extra makes
            // isShow true, which lets a touch on the pain prompt open the dialog.
            if (qu_keep.equals("qu")) {
                requirationOfBend = SPUtils.get(this,"requirationOfBend", "").toString();
                rotate.setImageResource(R.drawable.train_rotate_negative);
                rotate.startAnimation(AnimationUtils.loadAnimation(this, R.anim.arrow_nagetive));
                isShow = true;

            } else {
                requirationOfBend = SPUtils.get(this,"requirationOfBend", "").toString();
                rotate.setImageResource(R.drawable.train_rotate_negative);
                rotate.startAnimation(AnimationUtils.loadAnimation(this, R.anim.arrow_nagetive));
                isShow = false;
            }
        } else {
            // Without extras the screen runs in stretch mode. isShow keeps its false default here.
            requirationOfStretch = SPUtils.get(this,"requirationOfStretch", "").toString();
            rotate.setImageResource(R.drawable.train_rotate_shen_negative);
            rotate.startAnimation(AnimationUtils.loadAnimation(this, R.anim.arrow_shen_nagetive));
        }
    }

    @Override
    public void initView() {
        // Touches go through onTouch, which opens the pain dialog only while isShow is true.
        ache_prompt.setOnTouchListener(this);
        // Joint names containing 肘旋 get different prompt text here and different angle labels in
        // Bluehandler.
        jointName = SPUtils.get(this,"chooseJointName", "").toString();
        if (jointName.contains("肘旋")) {
            stretch_now_content.setText(R.string.now_angle_content_result_xuan);
        } else {
            stretch_now_content.setText(R.string.now_angle_content_result);
        }
        // The countdown starts as soon as the screen is built, so a full run sends ticks 10 down
        // to 1 over nine seconds.
        TimeAche();
    }

    // Records one entry of the bend (qu) training
    public void qu_train_data(String min, String angle, String direction, String levelOf5Count) {
        // Appends to a static list in Configer, so the records outlive this screen. The exit and
        // reconnect-abandon paths clear it.
        TrainDataDTO dataDTO = new TrainDataDTO();
        dataDTO.setMinute(min);
        dataDTO.setAngle(angle);
        dataDTO.setDirection(direction);
        dataDTO.setLevelOf5Count(levelOf5Count);
        Configer.qu_total_list.add(dataDTO);
    }

    // Records one entry of the stretch (shen) training
    public void shen_train_data(String min, String angle, String direction, String levelOf5Count) {
        // Works like qu_train_data but appends to the stretch list. Callers here pass direction
        // "1" instead of "0".
        TrainDataDTO dataDTO = new TrainDataDTO();
        dataDTO.setMinute(min);
        dataDTO.setAngle(angle);
        dataDTO.setDirection(direction);
        dataDTO.setLevelOf5Count(levelOf5Count);
        Configer.shen_total_list.add(dataDTO);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // isShow gates the dialog, and showDialog sets it true again. While the flag is true,
        // every touch event builds a new dialog.
        if (isShow) {
            showDialog();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Swaps the pain-prompt audio for the dialog audio, releasing an earlier dialog's, then shows
     * the pain-level choices.
     */
    public void showDialog() {
        // The prompt audio is only stopped here and is released in onDestroy. Any earlier dialog
        // audio is released before it is replaced.
        if (player3 != null) {
            player3.stop();
        }
        if (player1 != null) {
            player1.release();
        }
        player1 = MediaPlayer.create(this, R.raw.training6);
        player1.start();
        ache_choose = new Dialog(this, R.style.DrakDialogStyle);
        View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_train_ache_prompt, null);
        LinearLayout no_feel = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_no_feel);
        ImageView ache_objective1 = (ImageView) view_Staff.findViewById(R.id.img_ache_objective1);
        ImageView ache_objective2 = (ImageView) view_Staff.findViewById(R.id.img_ache_objective2);
        LinearLayout have_stretch = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_have_stretch);
        LinearLayout bit_ache = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_bit_ache);
        LinearLayout center_ache = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_center_ache);
        LinearLayout stop_train = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_stop_train);
        //当在训练界面点击手机物理返回键
        ache_choose.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    KeyDown = new Dialog(StretchTrainResultActivity.this, R.style.DrakDialogStyle);
                    View view_Staff = LayoutInflater.from(StretchTrainResultActivity.this).inflate(R.layout.dialog_stop_train, null);
                    TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
                    TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
                    ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
                    TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
                    lian.setVisibility(View.GONE);
                    exit.setText("牵伸训练还没有完成\n是否退出?");
                    exit.setPadding(0, dpTopx(StretchTrainResultActivity.this, 30), 0, 0);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KeyDown.dismiss();
                        }
                    });
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stopping the countdown first keeps its last tick from opening the
                            // rest screen after the user chose to exit.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            // With no connected device the null access throws and is ignored, so
                            // the exit still goes on.
                            try {
                                onCloseADCs();//关闭队列
                                app.manager.cubicBLEDevice.disconnectedDevice();//断开连接
                                app.manager.cubicBLEDevice = null;
                            } catch (Exception e) {
                            }
                            // The training screen that opened this one is closed by its static
                            // reference, picked by mode.
                            if (bundle != null) {
                                StretchTrainActivity.Qian_THIS.finish();
                            } else {
                                StretchShenTrainActivity.Shen_THIS.finish();
                            }
                            // The other screens are closed and home is opened. Then the shared
                            // training records and total time are reset.
                            ActivityCollector.getInstance().exitAll();
                            IntentUtil.openActivity(StretchTrainResultActivity.this,HomeActivity.class);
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
                        LogUtil.e(StretchTrainResultActivity.this,"ache_choose.show：" + e);
                    }

                }
                return true;
            }
        });
        // One of two objective images is shown, depending on whether the current mode's
        // requirement is "微痛有牵伸".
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
        // If show fails, the error is logged and isShow keeps its last value.
        try {
            ache_choose.show();
            isShow = true;
        } catch (Exception e) {
            LogUtil.e(this,"ache_choose.show：" + e);
        }
        // All five choice rows share one listener that tells them apart by view id.
        AcheFeelOnclick(no_feel);
        AcheFeelOnclick(have_stretch);
        AcheFeelOnclick(bit_ache);
        AcheFeelOnclick(center_ache);
        AcheFeelOnclick(stop_train);

    }

    /**
     * Attaches the pain-choice click handler to one row. Each branch also stops the dialog audio.
     */
    public void AcheFeelOnclick(LinearLayout layout) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // "No feeling" only closes the dialog and re-enables the prompt touch, so the
                    // countdown keeps running.
                    case R.id.ll_dialog_train_no_feel:
                        ache_choose.dismiss();
                        isShow = false;
                        if (player1 != null) {
                            player1.stop();
                        }
                        break;
                    case R.id.ll_dialog_train_have_stretch:
                        // The bend requirement is read here again; stretch mode decides by the
                        // stretch requirement.
                        requirationOfBend = SPUtils.get(StretchTrainResultActivity.this,"requirationOfBend", "").toString();
                        // When the requirement is met the dialog only closes. isShow stays true,
                        // so the next touch opens it again.
                        if ((bundle != null ? requirationOfBend : requirationOfStretch).equals("微痛有牵伸")) {
                            ache_choose.dismiss();
                        } else {
                            // The countdown is stopped before leaving, or its last tick would also
                            // open the rest screen.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            // Bend mode opens the hold screen without extras, and stretch mode
                            // passes an empty Bundle.
                            if (bundle != null) {
                                IntentUtil.openActivity(StretchTrainResultActivity.this,StretchAngleKeepActivity.class);
                            } else {
                                Bundle bundle1 = new Bundle();
                                IntentUtil.openActivity(StretchTrainResultActivity.this,StretchAngleKeepActivity.class,bundle1);
                            }
                            finish();
                            ache_choose.dismiss();
                            isShow = false;
                        }
                        if (player1 != null) {
                            player1.stop();
                        }
                        break;
                    case R.id.ll_dialog_train_bit_ache:
                        requirationOfBend = SPUtils.get(StretchTrainResultActivity.this,"requirationOfBend", "").toString();
                        // The countdown stops before the requirement check, so it also stays
                        // stopped when the dialog only closes.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        // Slight pain meets this requirement (the current mode's), so training moves
                        // on to the hold screen. For any other requirement the dialog only closes.
                        if ((bundle != null ? requirationOfBend : requirationOfStretch).equals("微痛有牵伸")) {
                            if (bundle != null) {
                                IntentUtil.openActivity(StretchTrainResultActivity.this,StretchAngleKeepActivity.class);
                            } else {
                                Bundle bundle1 = new Bundle();
                                IntentUtil.openActivity(StretchTrainResultActivity.this,StretchAngleKeepActivity.class,bundle1);
                            }
                            finish();
                            ache_choose.dismiss();
                        } else {
                            ache_choose.dismiss();
                            isShow = false;
                        }
                        if (player1 != null) {
                            player1.stop();
                        }
                        break;
                    // Moderate pain is handled like no feeling: the dialog closes and the
                    // countdown keeps running.
                    case R.id.ll_dialog_train_center_ache:
                        ache_choose.dismiss();
                        isShow = false;
                        if (player1 != null) {
                            player1.stop();
                        }
                        break;
                    // Stopping asks for confirmation in a second dialog. The pain dialog stays
                    // open underneath until it is confirmed.
                    case R.id.ll_dialog_train_stop_train:
                        ache = new Dialog(StretchTrainResultActivity.this, R.style.DrakDialogStyle);
                        View view_Staff = LayoutInflater.from(StretchTrainResultActivity.this).inflate(R.layout.dialog_stop_train, null);
                        TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
                        TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ache.dismiss();
                            }
                        });
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming cancels the countdown, moves to the next screen and
                                // saves the current angle as one more record.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                // After a stopped bend step training goes on to stretch training,
                                // while a stopped stretch step goes to the result screen.
                                if (bundle != null) {
                                    IntentUtil.openActivity(StretchTrainResultActivity.this,StretchShenTrainActivity.class);
                                    finish();
                                    StretchTrainActivity.Qian_THIS.finish();
                                    // Each record's minute is 5 more than the last one. For
                                    // example, an empty list gets "5" and a last entry of "15"
                                    // gets "20". After "60", or any other value, nothing is
                                    // appended.
                                    if (Configer.qu_total_list.size() == 0) {
                                        qu_train_data("5", "" + angleChange, "0", "1");
                                    } else if (Configer.qu_total_list.getLast().getMinute().equals("5")) {
                                        qu_train_data("10", "" + angleChange, "0", "1");
                                    } else if (Configer.qu_total_list.getLast().getMinute().equals("10")) {
                                        qu_train_data("15", "" + angleChange, "0", "1");
                                    } else if (Configer.qu_total_list.getLast().getMinute().equals("15")) {
                                        qu_train_data("20", "" + angleChange, "0", "1");
                                    } else if (Configer.qu_total_list.getLast().getMinute().equals("20")) {
                                        qu_train_data("25", "" + angleChange, "0", "1");
                                    } else if (Configer.qu_total_list.getLast().getMinute().equals("25")) {
                                        qu_train_data("30", "" + angleChange, "0", "1");
                                    } else if (Configer.qu_total_list.getLast().getMinute().equals("30")) {
                                        qu_train_data("35", "" + angleChange, "0", "1");
                                    } else if (Configer.qu_total_list.getLast().getMinute().equals("35")) {
                                        qu_train_data("40", "" + angleChange, "0", "1");
                                    } else if (Configer.qu_total_list.getLast().getMinute().equals("40")) {
                                        qu_train_data("45", "" + angleChange, "0", "1");
                                    } else if (Configer.qu_total_list.getLast().getMinute().equals("45")) {
                                        qu_train_data("50", "" + angleChange, "0", "1");
                                    } else if (Configer.qu_total_list.getLast().getMinute().equals("50")) {
                                        qu_train_data("55", "" + angleChange, "0", "1");
                                    } else if (Configer.qu_total_list.getLast().getMinute().equals("55")) {
                                        qu_train_data("60", "" + angleChange, "0", "1");
                                    }
                                } else {
                                    // Stretch records use the same five-minute chain with
                                    // direction "1".
                                    IntentUtil.openActivity(StretchTrainResultActivity.this,TrainResultActivity.class);
                                    finish();
                                    StretchShenTrainActivity.Shen_THIS.finish();
                                    if (Configer.shen_total_list.size() == 0) {
                                        shen_train_data("5", "" + angleChange, "1", "1");
                                    } else if (Configer.shen_total_list.getLast().getMinute().equals("5")) {
                                        shen_train_data("10", "" + angleChange, "1", "1");
                                    } else if (Configer.shen_total_list.getLast().getMinute().equals("10")) {
                                        shen_train_data("15", "" + angleChange, "1", "1");
                                    } else if (Configer.shen_total_list.getLast().getMinute().equals("15")) {
                                        shen_train_data("20", "" + angleChange, "1", "1");
                                    } else if (Configer.shen_total_list.getLast().getMinute().equals("20")) {
                                        shen_train_data("25", "" + angleChange, "1", "1");
                                    } else if (Configer.shen_total_list.getLast().getMinute().equals("25")) {
                                        shen_train_data("30", "" + angleChange, "1", "1");
                                    } else if (Configer.shen_total_list.getLast().getMinute().equals("30")) {
                                        shen_train_data("35", "" + angleChange, "1", "1");
                                    } else if (Configer.shen_total_list.getLast().getMinute().equals("35")) {
                                        shen_train_data("40", "" + angleChange, "1", "1");
                                    } else if (Configer.shen_total_list.getLast().getMinute().equals("40")) {
                                        shen_train_data("45", "" + angleChange, "1", "1");
                                    } else if (Configer.shen_total_list.getLast().getMinute().equals("45")) {
                                        shen_train_data("50", "" + angleChange, "1", "1");
                                    } else if (Configer.shen_total_list.getLast().getMinute().equals("50")) {
                                        shen_train_data("55", "" + angleChange, "1", "1");
                                    } else if (Configer.shen_total_list.getLast().getMinute().equals("55")) {
                                        shen_train_data("60", "" + angleChange, "1", "1");
                                    }
                                }
                                // Both dialogs close and the prompt touch is disabled before this
                                // screen finishes.
                                ache.dismiss();
                                ache_choose.dismiss();
                                isShow = false;
                            }
                        });
                        ache.setContentView(view_Staff);
                        ache.setCanceledOnTouchOutside(false);
                        ache.show();
                        // The dialog audio stops as soon as the confirmation appears, even if the
                        // user then cancels.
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

    // Ticks once a second; when the countdown reaches 1 the handler opens the rest screen
    public void TimeAche() {
        // Each call makes a new Timer whose first tick is immediate. Callers must make sure any
        // earlier timer was cancelled, because this one replaces the field.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks send the current count, then decrement it. For example, counts 10..2 are
                // ignored by the handler and count 1 triggers the move. On the next run the count
                // is 0 and the timer cancels itself.
                if (delayTime > 0) {
                    handler.sendEmptyMessage(delayTime);
                    delayTime--;
                } else {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (delayTime == 1) {
                        handler.sendEmptyMessage(KEEP_TIME_BACK_10s);
                    }
                }
            }
        }, 0, 1 * 1000);
    }

    /**
     * Created during field setup on the main thread, so it handles timer ticks there and can start
     * activities and finish.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == KEEP_TIME_BACK_10s) {
                // Bend mode passes its extras on to the rest screen, and stretch mode opens it
                // without extras.
                if (bundle != null) {
                    IntentUtil.openActivity(StretchTrainResultActivity.this,StretchAngleRestActivity.class,bundle);
                } else {
                    IntentUtil.openActivity(StretchTrainResultActivity.this,StretchAngleRestActivity.class);
                }
              finish();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into the exit confirmation. Other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            KeyDown = new Dialog(StretchTrainResultActivity.this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_stop_train, null);
            TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
            TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
            lian.setVisibility(View.GONE);
            exit.setText("牵伸训练还没有完成\n是否退出?");
            exit.setPadding(0, dpTopx(this, 30), 0, 0);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyDown.dismiss();
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting stops the countdown, closes the training screen for the current
                    // mode, and closes everything else before opening home.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (bundle != null) {
                        StretchTrainActivity.Qian_THIS.finish();
                    } else {
                        StretchShenTrainActivity.Shen_THIS.finish();
                    }
                    ActivityCollector.getInstance().exitAll();
                    IntentUtil.openActivity(StretchTrainResultActivity.this,HomeActivity.class);
                    KeyDown.dismiss();
                    if (player1 != null) {
                        player1.stop();
                    }
                    // With no connected device the null access throws and is ignored, so the exit
                    // still goes on.
                    try {
                        app.manager.cubicBLEDevice.disconnectedDevice();//断开连接
                        app.manager.cubicBLEDevice = null;
                    } catch (Exception e) {
                    }
                    // The shared training records and total time are reset so that a new session
                    // starts empty.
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
                LogUtil.e(StretchTrainResultActivity.this,"ache_choose.show：" + e);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Read from preferences in initView. Bluehandler passes it to AngleChange and uses it to
     * choose the angle label.
     */
    String jointName = "";
    @Override
    protected void onPause() {
        // Pausing stops the prompt audio, the countdown and any scan, and empties the device list.
        super.onPause();
        if (player3 != null) {
            player3.stop();
        }

        // The timer is cancelled but not nulled. timeGO records that onResume must start a new
        // one.
        if (timer != null) {
            timer.cancel();
            timeGO = true;
        }
        // The list is cleared before the refresh, so an open device dialog shows no entries.
        // Results found after resuming fill it again.
        arraySource.clear();
        if (isShowBlue) {
            bleAdapter.notifyDataSetChanged();
        }
        app.manager.stopScanBluetoothDevice();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Both conditions must hold. A disconnect nulls the timer, so a resume after it leaves the
        // restart to the data path in onReceive.
        if (timeGO && timer != null) {
            timeGO = false;
            TimeAche();
        }
        // Points the shared device's broadcasts back at this screen and asks again for the ffd4
        // value and notifications.
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
            app.manager.cubicBLEDevice.readValue("ffd0", "ffd4");
            app.manager.cubicBLEDevice.setNotification("ffd0", "ffd4", true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both voice prompts are released with the screen.
        if (player1 != null) {
            player1.release();
        }
        if (player3 != null) {
            player3.release();
        }
    }

    @Override
    public void RFstarBLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Scan results matter only after a disconnect. In normal operation they are ignored.
        if (Configer.DISCONNECTED) {
            try {
                // getName() can return null, and the resulting exception is swallowed together
                // with the adapter refresh. A device reported again (the same address) is not
                // listed again.
                if (!arraySource.contains(device) && (device.getName().contains("Tv") || device.getName().contains("iK"))) {
                    arraySource.add(device);
                }
                if (isShowBlue) {
                    bleAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {

            }
            // Only the saved joint address triggers a connection. Other devices are only listed.
            if (device.getAddress().equals(Configer.joint_bleMac)) {
                app.manager.bluetoothDevice = device;
                // A new device object replaces the shared one, takes this screen as its delegate,
                // and the scan stops so that no second match is handled.
                app.manager.cubicBLEDevice = new CubicBLEDevice(getApplicationContext(), app.manager.bluetoothDevice);
                app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
                app.manager.stopScanBluetoothDevice();
                // This progress dialog blocks input until onReceive dismisses it on the first data
                // after services are discovered.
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
        // A new scan starts from an empty list, so devices from an earlier scan are not kept.
        arraySource.clear();
    }

    @Override
    public void RFstarBLEManageStopScan() {

    }

    @Override
    public void onReceive(Context context, Intent intent, String macData, String uuid) {
        // Disconnects are handled first. After that every broadcast repeats the read and
        // notification request while a device exists.
        action = intent.getAction();
        connectedOrDis(intent.getAction());
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.readValue("ffd0", "ffd4");
            app.manager.cubicBLEDevice.setNotification("ffd0", "ffd4", true);
        }
        // Service discovery marks the link as ready and clears the disconnected flag, which also
        // stops scan results from being handled.
        if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            ToastUtil.showToast(this,"蓝牙设备已连接!");
            connectAngle = true;
            Configer.DISCONNECTED = false;
        } else if ("com.rfstar.kevin.service.ACTION_DATA_AVAILABLE".equals(action)) {
            // Any failure in this block, such as missing or short packet data, is ignored, and the
            // packet is dropped.
            try {
                // The first packet after reconnecting closes every reconnect dialog and restarts
                // the countdown, only if a disconnect stopped it.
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
                    if (timeGO) {
                        timeGO = false;
                        TimeAche();
                    }
                    Log.i("====234==", "onReceive: ");
                }
                byte[] data = intent.getByteArrayExtra("com.rfstar.kevin.service.EXTRA_DATA");
                // The first byte is the high byte. For example, bytes 0x01 and 0x2C give 256 + 44
                // = 300.
                rawAngle = (data[0] & 0xff) << 8;
                rawAngle += (data[1] & 0xff);
                angle_uuid = uuid;
                // The message carries no data. The handler reads the fields instead.
                Bluehandler.sendEmptyMessage(0);
            } catch (Exception e) {
            }
        }
    }

   /**
    * Uses whatever rawAngle and angle_uuid hold at handling time, so a later packet arriving before
    * this runs overwrites the earlier one. Packets from other characteristics are ignored.
    */
   Handler Bluehandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A packet from any UUID containing "ffd4" is converted by AngleChange with the joint
            // name.
            if (angle_uuid.contains("ffd4")) {
                angleChange = AngleChange(rawAngle,jointName);
                // The label follows the mode. Bend mode shows flexion or pronation, and stretch
                // mode shows extension or supination for the 肘旋 joints.
                if (bundle != null) {
                    if (jointName.contains("肘旋")) {
                        stretch_now_angle.setText("当前角度" + angleChange + "° 旋前");
                    } else {
                        stretch_now_angle.setText("当前角度" + angleChange + "° 屈曲");
                    }
                } else {
                    if (jointName.contains("肘旋")) {
                        stretch_now_angle.setText("当前角度" + angleChange + "° 旋后");
                    } else {
                        stretch_now_angle.setText("当前角度" + angleChange + "° 伸展");
                    }
                }
            }

        }
    };

    /**
     * Only the disconnect action is handled. It stops the countdown, closes any open dialogs and
     * asks the user to rescan.
     */
    protected void connectedOrDis(String action) {
        if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {
            Log.d("====", "111111111 连接断开");
            Configer.DISCONNECTED = true;
            // The timer is cancelled and nulled, so no resume restarts it while disconnected.
            // timeGO lets the reconnect path start a new one through TimeAche.
            if (timer != null) {
                timer.cancel();
                timer = null;
                timeGO = true;
                isShow = false;
            }
            // All earlier dialogs are closed first, so only one disconnect prompt is showing.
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
            // The prompt cannot be cancelled. Its button is the only way forward.
            BlueDialog = new Dialog(this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_bluetooth_disconnect, null);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button drops the old device, makes this screen the scan listener and
                    // starts scanning. Matching results are added to arraySource.
                    Configer.DISCONNECTED = true;
                    app.manager.setRFstarBLEManagerListener(StretchTrainResultActivity.this);
                    if (app.manager.cubicBLEDevice != null) {
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    }
                    app.manager.startScanBluetoothDevice();
                    BlueDialog.dismiss();
                    showList = new Dialog(StretchTrainResultActivity.this, R.style.DrakDialogStyle);
                    View view_Staff = LayoutInflater.from(StretchTrainResultActivity.this).inflate(R.layout.blue_list, null);
                    ListView list = (ListView) view_Staff.findViewById(R.id.list);
                    TextView stop = (TextView) view_Staff.findViewById(R.id.stop);
                    app.manager.setRFstarBLEManagerListener(StretchTrainResultActivity.this);
                    // The adapter wraps arraySource directly, so results added later appear when
                    // it is refreshed.
                    bleAdapter = new BAdapter(StretchTrainResultActivity.this, arraySource);
                    list.setAdapter(bleAdapter);
                    bleAdapter.notifyDataSetChanged();
                    stop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showList.dismiss();
                            isShowBlue = false;
                            // Ending the search offers one last dialog, which abandons training.
                            endBlue = new Dialog(StretchTrainResultActivity.this, R.style.DrakDialogStyle);
                            View view_Staff = LayoutInflater.from(StretchTrainResultActivity.this).inflate(R.layout.dialog_blue_again_connect, null);
                            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    endBlue.dismiss();
                                    // Abandoning clears the shared records and total time, sets
                                    // DISCONNECTED_UPDATE, closes every screen and returns home.
                                    Configer.DISCONNECTED = false;
                                    Configer.qu_total_list.clear();
                                    Configer.shen_total_list.clear();
                                    Configer.all_time = 0;
                                    Configer.DISCONNECTED_UPDATE = true;
                                    ActivityCollector.getInstance().exitAll();
                                    IntentUtil.openActivity(StretchTrainResultActivity.this,HomeActivity.class);
                                }
                            });
                            endBlue.setContentView(view_Staff);
                            endBlue.setCanceledOnTouchOutside(false);
                            endBlue.setCancelable(false);
                            try {
                                endBlue.show();
                            } catch (Exception e) {
                                LogUtil.e(StretchTrainResultActivity.this,"ache_choose.show：" + e);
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
                        LogUtil.e(StretchTrainResultActivity.this,"ache_choose.show：" + e);
                    }
                }
            });
            BlueDialog.setContentView(view_Staff);
            BlueDialog.setCanceledOnTouchOutside(false);
            BlueDialog.setCancelable(false);
            try {
                BlueDialog.show();
            } catch (Exception e) {
                LogUtil.e(StretchTrainResultActivity.this,"ache_choose.show：" + e);
            }
        }
    }

}
