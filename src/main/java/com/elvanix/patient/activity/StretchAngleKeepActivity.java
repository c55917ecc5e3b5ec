/*
 * Runs one angle-hold stage of a stretch training session. A Bluetooth angle sensor streams
 * readings while the screen shows the current joint angle, a five-minute hold countdown and a
 * running total time, then asks the patient how the hold felt. Intent extras select the stretch
 * stage and their absence the bend stage; each stage keeps its own remaining-hold count,
 * preference keys and shared result list in Configer. Two Timers tick once a second on background
 * threads and post to Handlers that update the views. Feeling choices append TrainDataDTO records
 * and restart the hold or close the screen, and a sensor disconnect pauses both clocks until data
 * arrives again.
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

public class StretchAngleKeepActivity extends BaseActivity implements View.OnTouchListener, BLEDevice.RFStarBLEBroadcastReceiver, AppManager.RFStarManageListener {
    @ViewInject(R.id.keep_angle_time)
    TextView keep_angle_time;
    @ViewInject(R.id.keep_ache_prompt)
    RelativeLayout ache_prompt;
    @ViewInject(R.id.keep_now_angle)
    TextView keep_now_angle;
    /**
     * Static so that the static allHandler, which has no activity reference, can write the total
     * time into it.
     */
    @ViewInject(R.id.keep_angle_use_time)
    public static TextView keep_angle_use_time;
    /**
     * Set true only by the center-ache choice in the stretch stage while hold time still remains;
     * nothing in this class resets it.
     */
    public static boolean shen_ache = false;
    /**
     * Intent extras. Every stage test in this class reads this field: non-null means the stretch
     * stage, with the shen_* fields and the stretch preferences; null means the bend stage, with
     * the qu_* fields and the bend preferences.
     */
    Bundle bundle;
    /**
     * Holds still to run in the bend stage, one per five minutes of configured duration (see
     * TrainCount). SHEN_TRAIN_COUNT is the stretch-stage counterpart. The Dialog*Content methods
     * count these down by one per recorded hold.
     */
    private int TRAIN_COUNT;
    private int SHEN_TRAIN_COUNT;
    /**
     * Resume durations in minutes, read once in initData from the qu_center_ache and
     * shen_center_ache preferences that put_qucount and put_shencount write.
     */
    int center_ache_time, shen_center_ache_time;
    String shen;
    /**
     * True while the feedback dialog is open. The countdown handler checks it, so a finished hold
     * opens the dialog only once even though later ticks can still arrive.
     */
    boolean isShow = false;
    /**
     * Seconds left in the current hold, 300 for five minutes. Both timer threads and the
     * main-thread handlers read and write it. It counts down to 0, after which UseALLTime sets it
     * to -1 to mark that its final tick has been posted.
     */
    int keep_times = 300;
    String jointName = "";
    /**
     * Action of the latest sensor broadcast, stored by onReceive before it is compared against the
     * known action strings.
     */
    String action;
    /**
     * Uuid that came with the latest data broadcast; Bluehandler only converts readings whose uuid
     * contains "ffd4".
     */
    String angle_uuid;
    /**
     * Converted angle from the latest reading, shown on screen and copied into the records.
     * rawAngle is the unconverted 16-bit value from the sensor bytes.
     */
    private int angleChange;
    int rawAngle;
    /**
     * ache_choose is the feedback dialog and stop_ache is its stop-training confirmation. The next
     * four fields are the disconnect dialog, the device list, the final abandon dialog and the
     * connecting progress dialog.
     */
    Dialog ache_choose;
    Dialog stop_ache;
    private Dialog BlueDialog;
    private Dialog showList;
    private Dialog endBlue;
    private ProgressDialog dialog;
    private Timer timer;
    /**
     * Elapsed session seconds kept by the UseALLTime ticker; it is reseeded from Configer.all_time
     * on every tick.
     */
    int total_time;
    private MediaPlayer player1;
    private Timer UseTimer;
    private BAdapter bleAdapter = null;
    /**
     * Devices found during a rescan, cleared at every scan start and displayed by bleAdapter in
     * the device-list dialog.
     */
    private ArrayList<BluetoothDevice> arraySource = new ArrayList<>();
    /**
     * Set on service discovery and on disconnect. The next data broadcast after either one closes
     * the connection dialogs, may resume the clocks, and clears it again.
     */
    private boolean connectAngle = false;
    Dialog KeyDown;
    /**
     * True while the device list is showing; the scan callback refreshes the adapter only then.
     */
    boolean isShowBlue = false;
    /**
     * Set when a disconnect or the exit confirmation cancels the clocks. onReceive restarts the
     * clocks only when it is set.
     */
    boolean timeGO = false;

    public static void setTimeText(int all_time, TextView textView) {
    }

    /**
     * Formats the total seconds carried in msg.what as HH:MM:SS. Example: 3725 gives hour 1,
     * minute (3725 - 3600) / 60 = 2 and second 3725 - 3600 - 120 = 5, so the view shows
     * "01:02:05".
     */
    public static Handler allHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int time = msg.what;
            int hour = time / 3600;
            String hour_text;
            // Each part is zero-padded to two digits. Hours are not capped, so 100 hours or more
            // simply prints three digits.
            if (hour < 10) {
                hour_text = "0" + hour;
            } else {
                hour_text = hour + "";
            }
            int minute = (time - hour * 60 * 60) / 60;
            String minute_text;
            if (minute < 10) {
                minute_text = "0" + minute;
            } else {
                minute_text = "" + minute;
            }
            int second = time - hour * 60 * 60 - minute * 60;
            String second_text;
            if (second < 10) {
                second_text = "0" + second;
            } else {
                second_text = "" + second;
            }
            keep_angle_use_time.setText(hour_text + ":" + minute_text + ":" + second_text);
            // Written back so that the next UseALLTime tick continues from this value, including
            // in a new instance of this screen, whose total_time starts at 0.
            Configer.all_time = time;
        }
    };

    /**
     * Runs on the main thread for every countdown tick. While hold time remains it shows MM:SS.
     * When the hold is over it either finishes the stage, if this was the last hold, or asks for
     * feedback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Branches on the field, which the timer thread may already have moved, while msg.what
            // supplies the digits. Example: 299 gives 4 minutes and 59 seconds, shown as "04:59".
            if (keep_times > 0) {
                int time = msg.what;
                int keep_minute = time / 60;
                int keep_second = time - keep_minute * 60;
                if (keep_minute < 10) {
                    if (keep_second < 10) {
                        keep_angle_time.setText("0" + keep_minute + ":0" + keep_second);
                    } else {
                        keep_angle_time.setText("0" + keep_minute + ":" + keep_second);
                    }
                } else {
                    if (keep_second < 10) {
                        keep_angle_time.setText(keep_minute + ":0" + keep_second);
                    } else {
                        keep_angle_time.setText(keep_minute + ":" + keep_second);
                    }
                }
            } else {
                // The hold is over, so the countdown timer is stopped and posts no further values.
                if (timer != null) {
                    timer.cancel();
                }
                if (bundle != null) {
                    // Last stretch hold: it is recorded without asking for feedback. An empty list
                    // gets a first record at minute 5; otherwise shendata2 adds the next
                    // five-minute step. Both use the live angle.
                    if (SHEN_TRAIN_COUNT == 1) {
                        if (Configer.shen_total_list.size() == 0) {
                            shen_end_train_data("5", angleChange + "", "1", "0");
                        } else {
                            shendata2();
                        }
                        IntentUtil.openActivity(StretchAngleKeepActivity.this, TrainResultActivity.class);
                        // The stretch training screen is closed through its static reference along
                        // with this one, then the result screen opens.
                        StretchShenTrainActivity.Shen_THIS.finish();
                        finish();
                    } else {
                        // More holds remain: the dialog opens only if it is not already showing,
                        // and the counter shows 00:00 while it waits for an answer.
                        if (!isShow) {
                            showDialog();
                            keep_angle_time.setText("00:00");
                        }
                    }
                } else {
                    // Bend-stage counterpart of the branch above. The records use direction "0"
                    // instead of "1".
                    if (TRAIN_COUNT == 1) {
                        if (Configer.qu_total_list.size() == 0) {
                            qu_end_train_data("5", angleChange + "", "0", "0");
                        } else {
                            qudata2();
                        }
                        // initView reloads keep_shen_train_time from durationTimeOfStretch in both
                        // stages. A non-zero stretch duration sends the bend stage to
                        // RestPromptActivity; zero goes straight to the results.
                        if (keep_shen_train_time != 0) {
                            IntentUtil.openActivity(StretchAngleKeepActivity.this, RestPromptActivity.class);
                            finish();
                            StretchTrainActivity.Qian_THIS.finish();
                        } else {
                            IntentUtil.openActivity(StretchAngleKeepActivity.this, TrainResultActivity.class);
                            StretchTrainActivity.Qian_THIS.finish();
                            finish();
                        }
                    } else {
                        if (!isShow) {
                            showDialog();
                            keep_angle_time.setText("00:00");
                        }
                    }
                }
            }
        }
    };

    /**
     * Converts the latest raw reading into the displayed angle on the main thread. AngleChange
     * receives the joint name read in initView. The label depends on the stage and on whether the
     * joint name contains "肘旋": the bend stage shows "旋前" or "屈曲", and the stretch stage shows
     * "旋后" or "伸展".
     */
    Handler Bluehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Readings from any uuid without "ffd4" leave both the angle and the display
            // unchanged.
            if (angle_uuid.contains("ffd4")) {
                angleChange = AngleChange(rawAngle, jointName);
                if (bundle == null) {
                    if (jointName.contains("肘旋")) {
                        keep_now_angle.setText(angleChange + "° 旋前");
                    } else {
                        keep_now_angle.setText(angleChange + "° 屈曲");
                    }
                } else {
                    if (jointName.contains("肘旋")) {
                        keep_now_angle.setText(angleChange + "° 旋后");
                    } else {
                        keep_now_angle.setText(angleChange + "° 伸展");
                    }
                }
            }
        }
    };

    //屈曲运动
    String requirationOfBend;
    /**
     * Bend duration in minutes, from durationTimeOfBend or a saved resume value; TrainCount turns
     * it into a hold count.
     */
    int keep_train_time;

    /**
     * Starts the next bend hold and appends its record. The new minute is the last record's minute
     * plus five, or "5" for an empty list, so records run 5, 10, 15 and so on. A last minute of
     * "60", or any value outside that series, appends nothing. The angle comes from
     * Configer.Train_qu_angle, which DialogQuTrainContent sets just before calling this.
     */
    public void qudata() {
        keepTrain();
        if (Configer.qu_total_list.size() == 0) {
            qu_end_train_data("5", Configer.Train_qu_angle + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("5")) {
            qu_end_train_data("10", Configer.Train_qu_angle + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("10")) {
            qu_end_train_data("15", Configer.Train_qu_angle + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("15")) {
            qu_end_train_data("20", Configer.Train_qu_angle + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("20")) {
            qu_end_train_data("25", Configer.Train_qu_angle + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("25")) {
            qu_end_train_data("30", Configer.Train_qu_angle + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("30")) {
            qu_end_train_data("35", Configer.Train_qu_angle + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("35")) {
            qu_end_train_data("40", Configer.Train_qu_angle + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("40")) {
            qu_end_train_data("45", Configer.Train_qu_angle + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("45")) {
            qu_end_train_data("50", Configer.Train_qu_angle + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("50")) {
            qu_end_train_data("55", Configer.Train_qu_angle + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("55")) {
            qu_end_train_data("60", Configer.Train_qu_angle + "", "0", "0");
        }
    }

    /**
     * Like qudata, but it does not restart the hold and it records the live angleChange. It goes
     * straight to getLast, so the countdown handler calls it only after checking that the list is
     * not empty. Example: a last minute of "25" appends minute "30".
     */
    public void qudata2() {
        if (Configer.qu_total_list.getLast().getMinute().equals("5")) {
            qu_end_train_data("10", angleChange + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("10")) {
            qu_end_train_data("15", angleChange + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("15")) {
            qu_end_train_data("20", angleChange + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("20")) {
            qu_end_train_data("25", angleChange + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("25")) {
            qu_end_train_data("30", angleChange + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("30")) {
            qu_end_train_data("35", angleChange + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("35")) {
            qu_end_train_data("40", angleChange + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("40")) {
            qu_end_train_data("45", angleChange + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("45")) {
            qu_end_train_data("50", angleChange + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("50")) {
            qu_end_train_data("55", angleChange + "", "0", "0");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("55")) {
            qu_end_train_data("60", angleChange + "", "0", "0");
        }
    }

    /**
     * Same minute series as qudata, but the fourth field, levelOf5Count, is "1". It is reached
     * only through DialogQuTrainContent1 on the confirmed stop-training path.
     */
    public void quzhongtongdata() {
        keepTrain();
        if (Configer.qu_total_list.size() == 0) {
            qu_end_train_data("5", Configer.Train_qu_angle + "", "0", "1");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("5")) {
            qu_end_train_data("10", Configer.Train_qu_angle + "", "0", "1");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("10")) {
            qu_end_train_data("15", Configer.Train_qu_angle + "", "0", "1");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("15")) {
            qu_end_train_data("20", Configer.Train_qu_angle + "", "0", "1");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("20")) {
            qu_end_train_data("25", Configer.Train_qu_angle + "", "0", "1");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("25")) {
            qu_end_train_data("30", Configer.Train_qu_angle + "", "0", "1");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("30")) {
            qu_end_train_data("35", Configer.Train_qu_angle + "", "0", "1");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("35")) {
            qu_end_train_data("40", Configer.Train_qu_angle + "", "0", "1");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("40")) {
            qu_end_train_data("45", Configer.Train_qu_angle + "", "0", "1");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("45")) {
            qu_end_train_data("50", Configer.Train_qu_angle + "", "0", "1");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("50")) {
            qu_end_train_data("55", Configer.Train_qu_angle + "", "0", "1");
        } else if (Configer.qu_total_list.getLast().getMinute().equals("55")) {
            qu_end_train_data("60", Configer.Train_qu_angle + "", "0", "1");
        }
    }

    /**
     * Maps minutes to holds as minutes / 5 for 5 through 60, so 25 gives 5. Any other value leaves
     * TRAIN_COUNT unchanged, which is 0 on a fresh instance; a count of 0 matches none of the
     * branches that test for 1 to 12.
     */
    public void TrainCount() {
        if (keep_train_time == 5) {
            TRAIN_COUNT = 1;
        } else if (keep_train_time == 10) {
            TRAIN_COUNT = 2;
        } else if (keep_train_time == 15) {
            TRAIN_COUNT = 3;
        } else if (keep_train_time == 20) {
            TRAIN_COUNT = 4;
        } else if (keep_train_time == 25) {
            TRAIN_COUNT = 5;
        } else if (keep_train_time == 30) {
            TRAIN_COUNT = 6;
        } else if (keep_train_time == 35) {
            TRAIN_COUNT = 7;
        } else if (keep_train_time == 40) {
            TRAIN_COUNT = 8;
        } else if (keep_train_time == 45) {
            TRAIN_COUNT = 9;
        } else if (keep_train_time == 50) {
            TRAIN_COUNT = 10;
        } else if (keep_train_time == 55) {
            TRAIN_COUNT = 11;
        } else if (keep_train_time == 60) {
            TRAIN_COUNT = 12;
        }
    }


    //伸展运动
    String requirationOfStretch;
    /**
     * Stretch duration in minutes. It drives ShenTrainCount, and the bend stage also reads it to
     * choose the screen that follows its last hold.
     */
    int keep_shen_train_time;

    /**
     * Stretch counterpart of qudata: it restarts the hold and appends the next five-minute record
     * with direction "1" and the angle in Configer.Train_shen_angle. A last minute of "60" appends
     * nothing.
     */
    public void shendata() {
        keepTrain();
        if (Configer.shen_total_list.size() == 0) {
            shen_end_train_data("5", Configer.Train_shen_angle + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("5")) {
            shen_end_train_data("10", Configer.Train_shen_angle + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("10")) {
            shen_end_train_data("15", Configer.Train_shen_angle + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("15")) {
            shen_end_train_data("20", Configer.Train_shen_angle + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("20")) {
            shen_end_train_data("25", Configer.Train_shen_angle + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("25")) {
            shen_end_train_data("30", Configer.Train_shen_angle + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("30")) {
            shen_end_train_data("35", Configer.Train_shen_angle + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("35")) {
            shen_end_train_data("40", Configer.Train_shen_angle + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("40")) {
            shen_end_train_data("45", Configer.Train_shen_angle + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("45")) {
            shen_end_train_data("50", Configer.Train_shen_angle + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("50")) {
            shen_end_train_data("55", Configer.Train_shen_angle + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("55")) {
            shen_end_train_data("60", Configer.Train_shen_angle + "", "1", "0");
        }
    }

    /**
     * Stretch counterpart of qudata2, using the live angle without restarting the hold. It must
     * only be called on a non-empty list, as the countdown handler does.
     */
    public void shendata2() {
        if (Configer.shen_total_list.getLast().getMinute().equals("5")) {
            shen_end_train_data("10", angleChange + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("10")) {
            shen_end_train_data("15", angleChange + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("15")) {
            shen_end_train_data("20", angleChange + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("20")) {
            shen_end_train_data("25", angleChange + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("25")) {
            shen_end_train_data("30", angleChange + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("30")) {
            shen_end_train_data("35", angleChange + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("35")) {
            shen_end_train_data("40", angleChange + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("40")) {
            shen_end_train_data("45", angleChange + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("45")) {
            shen_end_train_data("50", angleChange + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("50")) {
            shen_end_train_data("55", angleChange + "", "1", "0");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("55")) {
            shen_end_train_data("60", angleChange + "", "1", "0");
        }
    }

    /**
     * Stretch counterpart of quzhongtongdata: the same series as shendata, with levelOf5Count "1".
     * It is reached only from DialogShenTrainContent1.
     */
    public void shenzhongtongdata() {
        keepTrain();
        if (Configer.shen_total_list.size() == 0) {
            shen_end_train_data("5", Configer.Train_shen_angle + "", "1", "1");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("5")) {
            shen_end_train_data("10", Configer.Train_shen_angle + "", "1", "1");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("10")) {
            shen_end_train_data("15", Configer.Train_shen_angle + "", "1", "1");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("15")) {
            shen_end_train_data("20", Configer.Train_shen_angle + "", "1", "1");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("20")) {
            shen_end_train_data("25", Configer.Train_shen_angle + "", "1", "1");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("25")) {
            shen_end_train_data("30", Configer.Train_shen_angle + "", "1", "1");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("30")) {
            shen_end_train_data("35", Configer.Train_shen_angle + "", "1", "1");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("35")) {
            shen_end_train_data("40", Configer.Train_shen_angle + "", "1", "1");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("40")) {
            shen_end_train_data("45", Configer.Train_shen_angle + "", "1", "1");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("45")) {
            shen_end_train_data("50", Configer.Train_shen_angle + "", "1", "1");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("50")) {
            shen_end_train_data("55", Configer.Train_shen_angle + "", "1", "1");
        } else if (Configer.shen_total_list.getLast().getMinute().equals("55")) {
            shen_end_train_data("60", Configer.Train_shen_angle + "", "1", "1");
        }
    }

    /**
     * Same minutes-to-holds mapping as TrainCount: 5 through 60 give 1 through 12. Example: 40
     * gives 8, and any other value leaves the count as it was.
     */
    public void ShenTrainCount() {
        if (keep_shen_train_time == 5) {
            SHEN_TRAIN_COUNT = 1;
        } else if (keep_shen_train_time == 10) {
            SHEN_TRAIN_COUNT = 2;
        } else if (keep_shen_train_time == 15) {
            SHEN_TRAIN_COUNT = 3;
        } else if (keep_shen_train_time == 20) {
            SHEN_TRAIN_COUNT = 4;
        } else if (keep_shen_train_time == 25) {
            SHEN_TRAIN_COUNT = 5;
        } else if (keep_shen_train_time == 30) {
            SHEN_TRAIN_COUNT = 6;
        } else if (keep_shen_train_time == 35) {
            SHEN_TRAIN_COUNT = 7;
        } else if (keep_shen_train_time == 40) {
            SHEN_TRAIN_COUNT = 8;
        } else if (keep_shen_train_time == 45) {
            SHEN_TRAIN_COUNT = 9;
        } else if (keep_shen_train_time == 50) {
            SHEN_TRAIN_COUNT = 10;
        } else if (keep_shen_train_time == 55) {
            SHEN_TRAIN_COUNT = 11;
        } else if (keep_shen_train_time == 60) {
            SHEN_TRAIN_COUNT = 12;
        }
    }

    /**
     * The screen registers with ActivityCollector so that exitAll can close it too. Injection must
     * come before initData, which starts the countdown whose handler writes to the injected views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.getInstance().addActivity(this);
        setContentView(R.layout.activity_stretch_angle_keep);
        ViewUtils.inject(this);
        initData();
        initView();
    }

    /**
     * Plays the hold prompt and starts the countdown at once, then reads this stage's settings.
     * Integer.valueOf needs the duration preference to hold a number; with the "" default it
     * throws NumberFormatException.
     */
    @Override
    public void initData() {
        player1 = MediaPlayer.create(this, R.raw.training4);
        player1.start();
        keepTime();
        bundle = getIntent().getExtras();
        if (bundle != null) {
            shen = bundle.getString("shen");
            requirationOfStretch = SPUtils.get(this, "requirationOfStretch", "").toString();
            // A stored resume value overrides the duration once and is then cleared, so a later
            // entry starts from the full duration. Example: a saved "15" gives 15 minutes, and
            // ShenTrainCount then sets 3 holds.
            keep_shen_train_time = Integer.valueOf(SPUtils.get(this, "durationTimeOfStretch", "").toString());
            String center_time = SPUtils.get(StretchAngleKeepActivity.this, "shen_center_ache", "").toString();
            if (!isEmpty(center_time)) {
                shen_center_ache_time = Integer.valueOf(SPUtils.get(StretchAngleKeepActivity.this, "shen_center_ache", "").toString());
                keep_shen_train_time = shen_center_ache_time;
                SPUtils.put(StretchAngleKeepActivity.this, "shen_center_ache", "");
            }
            ShenTrainCount();
        } else {
            requirationOfBend = SPUtils.get(this, "requirationOfBend", "").toString();
            keep_train_time = Integer.valueOf(SPUtils.get(this, "durationTimeOfBend", "").toString());
            String center_time = SPUtils.get(StretchAngleKeepActivity.this, "qu_center_ache", "").toString();
            if (!isEmpty(center_time)) {
                // Same override for the bend stage, through qu_center_ache; TrainCount then
                // derives TRAIN_COUNT from the resumed minutes.
                center_ache_time = Integer.valueOf(SPUtils.get(StretchAngleKeepActivity.this, "qu_center_ache", "").toString());
                keep_train_time = center_ache_time;
                SPUtils.put(StretchAngleKeepActivity.this, "qu_center_ache", "");
            }
            TrainCount();
        }
    }

    /**
     * Loads the joint name that Bluehandler passes to AngleChange, makes touches on the pain
     * prompt open the feedback dialog, and starts the total-time ticker.
     */
    @Override
    public void initView() {
        jointName = SPUtils.get(this, "chooseJointName", "").toString();
        ache_prompt.setOnTouchListener(this);
        // Reloaded in both stages because the bend stage needs it to choose its next screen. In
        // the stretch stage this replaces any resume value set in initData, but SHEN_TRAIN_COUNT
        // was already derived there and does not change.
        keep_shen_train_time = Integer.valueOf(SPUtils.get(this, "durationTimeOfStretch", "").toString());
        UseALLTime();
    }

    /**
     * Both timers are cancelled so their tasks stop posting to this activity's handlers, and the
     * voice prompt is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player1 != null)
            player1.release();
        if (UseTimer != null) {
            UseTimer.cancel();
            UseTimer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Dialogs still showing are dismissed so they are not left attached to the window of a
        // destroyed activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (showList != null) {
            showList.dismiss();
        }
    }

    /**
     * The voice prompt stops whenever the screen leaves the foreground; onResume does not start it
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player1 != null)
            player1.stop();
    }

    /**
     * Drives the total-time display with a tick every second, starting now. The previous ticker is
     * cancelled first, so keepTrain or a reconnect calling this again leaves a single ticker. Each
     * tick reseeds total_time from a non-zero Configer.all_time, adds one and posts it to
     * allHandler. Example: an all_time of 125 posts 126, shown as 00:02:06.
     */
    public void UseALLTime() {
        if (UseTimer != null) {
            UseTimer.cancel();
        }
        UseTimer = new Timer();
        UseTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (keep_times > 0) {
                    if (Configer.all_time != 0) {
                        total_time = Configer.all_time;
                    }
                    total_time += 1;
                    allHandler.sendEmptyMessage(total_time);
                } else if (keep_times == 0) {
                    if (Configer.all_time != 0) {
                        total_time = Configer.all_time;
                    }
                    total_time += 1;
                    allHandler.sendEmptyMessage(total_time);
                    keep_times = -1;
                } else {
                    if (UseTimer != null) {
                        UseTimer.cancel();
                    }
                }
            }
        }, 0, 1000);
    }


    /**
     * Starts the hold countdown. Each second, beginning immediately, keep_times drops by one and
     * the new value goes to handler, so a fresh 300 shows "04:59" at once. It has no stop
     * condition of its own; handler cancels timer once keep_times is no longer positive.
     */
    public void keepTime() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                keep_times = keep_times - 1;
                handler.sendEmptyMessage(keep_times);
            }
        }, 0, 1000);
    }

    /**
     * Countdown started by keepTrain. Unlike keepTime it stops decrementing and posting at 0, and
     * it cancels timer if the value has already gone negative.
     */
    public void keepTimeNoHandler() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (keep_times == 0) {
                    return;
                } else if (keep_times > 0) {
                    keep_times = keep_times - 1;
                    handler.sendEmptyMessage(keep_times);
                } else {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * Restarts a full five-minute hold together with the total ticker. It is called from the
     * record helpers, so each appended record starts a new hold on this screen.
     */
    public void keepTrain() {
        keep_times = 300;
        keepTimeNoHandler();
        UseALLTime();
    }

    /**
     * Appends one record to the static bend list in Configer. Duplicates are not checked, and the
     * list keeps its contents until an exit or abandon path clears it.
     */
    public void qu_end_train_data(String min, String angle, String direction, String levelOf5Count) {
        TrainDataDTO dataDTO = new TrainDataDTO();
        dataDTO.setMinute(min);
        dataDTO.setAngle(angle);
        dataDTO.setDirection(direction);
        dataDTO.setLevelOf5Count(levelOf5Count);
        Configer.qu_total_list.add(dataDTO);
    }

    /**
     * Same record builder for the static stretch list in Configer.
     */
    public void shen_end_train_data(String min, String angle, String direction, String levelOf5Count) {
        TrainDataDTO dataDTO = new TrainDataDTO();
        dataDTO.setMinute(min);
        dataDTO.setAngle(angle);
        dataDTO.setDirection(direction);
        dataDTO.setLevelOf5Count(levelOf5Count);
        Configer.shen_total_list.add(dataDTO);
    }

    /**
     * Saves the live angle as the bend angle. When 2 to 12 holds remain, it counts one down and
     * starts the next hold through qudata. Example: TRAIN_COUNT 3 becomes 2, and if the last
     * record was minute "10", a minute "15" record is added. With 1 or fewer holds left, only the
     * angle is saved; the countdown handler records the last bend hold itself.
     */
    public void DialogQuTrainContent() {
        Configer.Train_qu_angle = angleChange;
        if (TRAIN_COUNT == 2) {
            TRAIN_COUNT = 1;
            qudata();
        } else if (TRAIN_COUNT == 3) {
            TRAIN_COUNT = 2;
            qudata();
        } else if (TRAIN_COUNT == 4) {
            TRAIN_COUNT = 3;
            qudata();
        } else if (TRAIN_COUNT == 5) {
            TRAIN_COUNT = 4;
            qudata();
        } else if (TRAIN_COUNT == 6) {
            TRAIN_COUNT = 5;
            qudata();
        } else if (TRAIN_COUNT == 7) {
            TRAIN_COUNT = 6;
            qudata();
        } else if (TRAIN_COUNT == 8) {
            TRAIN_COUNT = 7;
            qudata();
        } else if (TRAIN_COUNT == 9) {
            TRAIN_COUNT = 8;
            qudata();
        } else if (TRAIN_COUNT == 10) {
            TRAIN_COUNT = 9;
            qudata();
        } else if (TRAIN_COUNT == 11) {
            TRAIN_COUNT = 10;
            qudata();
        } else if (TRAIN_COUNT == 12) {
            TRAIN_COUNT = 11;
            qudata();
        }
    }

    /**
     * Same as DialogQuTrainContent, but the record comes from quzhongtongdata with levelOf5Count
     * "1". It is used only by the confirmed stop-training path.
     */
    public void DialogQuTrainContent1() {
        Configer.Train_qu_angle = angleChange;
        if (TRAIN_COUNT == 2) {
            TRAIN_COUNT = 1;
            quzhongtongdata();
        } else if (TRAIN_COUNT == 3) {
            TRAIN_COUNT = 2;
            quzhongtongdata();
        } else if (TRAIN_COUNT == 4) {
            TRAIN_COUNT = 3;
            quzhongtongdata();
        } else if (TRAIN_COUNT == 5) {
            TRAIN_COUNT = 4;
            quzhongtongdata();
        } else if (TRAIN_COUNT == 6) {
            TRAIN_COUNT = 5;
            quzhongtongdata();
        } else if (TRAIN_COUNT == 7) {
            TRAIN_COUNT = 6;
            quzhongtongdata();
        } else if (TRAIN_COUNT == 8) {
            TRAIN_COUNT = 7;
            quzhongtongdata();
        } else if (TRAIN_COUNT == 9) {
            TRAIN_COUNT = 8;
            quzhongtongdata();
        } else if (TRAIN_COUNT == 10) {
            TRAIN_COUNT = 9;
            quzhongtongdata();
        } else if (TRAIN_COUNT == 11) {
            TRAIN_COUNT = 10;
            quzhongtongdata();
        } else if (TRAIN_COUNT == 12) {
            TRAIN_COUNT = 11;
            quzhongtongdata();
        }
    }

    /**
     * Stretch counterpart, with one difference. With one hold left, it restarts the hold and
     * appends a minute "0" record; the chain below then matches nothing because the count stays at
     * 1.
     */
    public void DialogShenTrainContent() {
        Configer.Train_shen_angle = angleChange;
        if (SHEN_TRAIN_COUNT == 1) {
            keepTrain();
            shen_end_train_data("0", Configer.Train_shen_angle + "", "1", "0");
        }
        if (SHEN_TRAIN_COUNT == 2) {
            SHEN_TRAIN_COUNT = 1;
            shendata();
        } else if (SHEN_TRAIN_COUNT == 3) {
            SHEN_TRAIN_COUNT = 2;
            shendata();
        } else if (SHEN_TRAIN_COUNT == 4) {
            SHEN_TRAIN_COUNT = 3;
            shendata();
        } else if (SHEN_TRAIN_COUNT == 5) {
            SHEN_TRAIN_COUNT = 4;
            shendata();
        } else if (SHEN_TRAIN_COUNT == 6) {
            SHEN_TRAIN_COUNT = 5;
            shendata();
        } else if (SHEN_TRAIN_COUNT == 7) {
            SHEN_TRAIN_COUNT = 6;
            shendata();
        } else if (SHEN_TRAIN_COUNT == 8) {
            SHEN_TRAIN_COUNT = 7;
            shendata();
        } else if (SHEN_TRAIN_COUNT == 9) {
            SHEN_TRAIN_COUNT = 8;
            shendata();
        } else if (SHEN_TRAIN_COUNT == 10) {
            SHEN_TRAIN_COUNT = 9;
            shendata();
        } else if (SHEN_TRAIN_COUNT == 11) {
            SHEN_TRAIN_COUNT = 10;
            shendata();
        } else if (SHEN_TRAIN_COUNT == 12) {
            SHEN_TRAIN_COUNT = 11;
            shendata();
        }
    }

    /**
     * Stop-path variant of DialogShenTrainContent. Both its minute "0" record and its
     * shenzhongtongdata records carry levelOf5Count "1".
     */
    public void DialogShenTrainContent1() {
        Configer.Train_shen_angle = angleChange;
        if (SHEN_TRAIN_COUNT == 1) {
            keepTrain();
            shen_end_train_data("0", Configer.Train_shen_angle + "", "1", "1");
        }
        if (SHEN_TRAIN_COUNT == 2) {
            SHEN_TRAIN_COUNT = 1;
            shenzhongtongdata();
        } else if (SHEN_TRAIN_COUNT == 3) {
            SHEN_TRAIN_COUNT = 2;
            shenzhongtongdata();
        } else if (SHEN_TRAIN_COUNT == 4) {
            SHEN_TRAIN_COUNT = 3;
            shenzhongtongdata();
        } else if (SHEN_TRAIN_COUNT == 5) {
            SHEN_TRAIN_COUNT = 4;
            shenzhongtongdata();
        } else if (SHEN_TRAIN_COUNT == 6) {
            SHEN_TRAIN_COUNT = 5;
            shenzhongtongdata();
        } else if (SHEN_TRAIN_COUNT == 7) {
            SHEN_TRAIN_COUNT = 6;
            shenzhongtongdata();
        } else if (SHEN_TRAIN_COUNT == 8) {
            SHEN_TRAIN_COUNT = 7;
            shenzhongtongdata();
        } else if (SHEN_TRAIN_COUNT == 9) {
            SHEN_TRAIN_COUNT = 8;
            shenzhongtongdata();
        } else if (SHEN_TRAIN_COUNT == 10) {
            SHEN_TRAIN_COUNT = 9;
            shenzhongtongdata();
        } else if (SHEN_TRAIN_COUNT == 11) {
            SHEN_TRAIN_COUNT = 10;
            shenzhongtongdata();
        } else if (SHEN_TRAIN_COUNT == 12) {
            SHEN_TRAIN_COUNT = 11;
            shenzhongtongdata();
        }
    }

    /**
     * Every touch event on the pain prompt calls showDialog, whether down, move or up. The return
     * value comes from the activity's own onTouchEvent.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        showDialog();
        return super.onTouchEvent(event);
    }

    /**
     * isShow becomes true once the dialog shows, so the countdown handler will not open a second
     * one. The previous voice prompt is stopped and released.
     */
    public void showDialog() {
        if (player1 != null) {
            player1.stop();
            player1.release();
        }
        player1 = MediaPlayer.create(this, R.raw.training6);
        player1.start();
        // Each call builds a new dialog from dialog_train_ache_prompt and replaces the reference
        // in ache_choose, which the click handlers later dismiss.
        ache_choose = new Dialog(this, R.style.DrakDialogStyle);
        View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_train_ache_prompt, null);
        LinearLayout no_feel = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_no_feel);
        LinearLayout have_stretch = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_have_stretch);
        LinearLayout bit_ache = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_bit_ache);
        LinearLayout center_ache = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_center_ache);
        LinearLayout stop_train = (LinearLayout) view_Staff.findViewById(R.id.ll_dialog_train_stop_train);
        ImageView ache_objective1 = (ImageView) view_Staff.findViewById(R.id.img_ache_objective1);
        ImageView ache_objective2 = (ImageView) view_Staff.findViewById(R.id.img_ache_objective2);
        // Back inside the feedback dialog asks whether to quit. The listener returns true for
        // every key, so back never cancels this dialog by itself.
        ache_choose.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    isShow = true;
                    KeyDown = new Dialog(StretchAngleKeepActivity.this, R.style.DrakDialogStyle);
                    View view_Staff = LayoutInflater.from(StretchAngleKeepActivity.this).inflate(R.layout.dialog_stop_train, null);
                    TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
                    TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
                    ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
                    TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
                    lian.setVisibility(View.GONE);
                    exit.setText("牵伸训练还没有完成\n是否退出?");
                    exit.setPadding(0, BaseActivity.dpTopx(StretchAngleKeepActivity.this, 30), 0, 0);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KeyDown.dismiss();
                        }
                    });
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming quits the whole session. It closes every collected
                            // activity, goes home, and disconnects the sensor, ignoring any
                            // failure. It also closes the stage's training screen and clears the
                            // shared records and total time.
                            ActivityCollector.getInstance().exitAll();
                            IntentUtil.openActivity(StretchAngleKeepActivity.this, HomeActivity.class);
                            ache_choose.dismiss();
                            if (player1 != null)
                                player1.stop();
                            isShow = false;
                            try {
                                app.manager.cubicBLEDevice.disconnectedDevice();
                                app.manager.cubicBLEDevice = null;
                            } catch (Exception e) {

                            }
                            if (bundle != null) {
                                StretchShenTrainActivity.Shen_THIS.finish();
                            } else {
                                StretchTrainActivity.Qian_THIS.finish();
                            }
                            KeyDown.dismiss();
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
                        LogUtil.e(StretchAngleKeepActivity.this, "ache_choose.show：" + e);
                    }
                }
                return true;
            }
        });
        // The stage's requirement string chooses the target image. "微痛有牵伸" shows the second image;
        // any other value shows the first.
        if (bundle != null) {
            if (requirationOfStretch.equals("微痛有牵伸")) {
                ache_objective1.setVisibility(View.GONE);
                ache_objective2.setVisibility(View.VISIBLE);
            } else {
                ache_objective1.setVisibility(View.VISIBLE);
                ache_objective2.setVisibility(View.GONE);
            }
        } else {
            if (requirationOfBend.equals("微痛有牵伸")) {
                ache_objective1.setVisibility(View.GONE);
                ache_objective2.setVisibility(View.VISIBLE);
            } else {
                ache_objective1.setVisibility(View.VISIBLE);
                ache_objective2.setVisibility(View.GONE);
            }
        }
        ache_choose.setContentView(view_Staff);
        ache_choose.setCanceledOnTouchOutside(false);
        // A failed show is only logged, and isShow then stays false, so the next finished hold can
        // try again.
        try {
            ache_choose.show();
            isShow = true;
        } catch (Exception e) {
            LogUtil.e(this, "ache_choose.show：" + e);
        }
        // All five options share one listener that dispatches on the clicked view id.
        AcheFeelOnclick(no_feel);
        AcheFeelOnclick(have_stretch);
        AcheFeelOnclick(bit_ache);
        AcheFeelOnclick(center_ache);
        AcheFeelOnclick(stop_train);

    }

    /**
     * Saves the remaining stretch holds as minutes, count × 5, under shen_center_ache, so the next
     * stretch-stage start resumes there through initData. Example: SHEN_TRAIN_COUNT 4 stores "20".
     * A count of 0 or above 12 writes nothing.
     */
    public void put_shencount() {
        if (SHEN_TRAIN_COUNT == 12) {
            SPUtils.put(StretchAngleKeepActivity.this, "shen_center_ache", "60");
        } else if (SHEN_TRAIN_COUNT == 11) {
            SPUtils.put(StretchAngleKeepActivity.this, "shen_center_ache", "55");
        } else if (SHEN_TRAIN_COUNT == 10) {
            SPUtils.put(StretchAngleKeepActivity.this, "shen_center_ache", "50");
        } else if (SHEN_TRAIN_COUNT == 9) {
            SPUtils.put(StretchAngleKeepActivity.this, "shen_center_ache", "45");
        } else if (SHEN_TRAIN_COUNT == 8) {
            SPUtils.put(StretchAngleKeepActivity.this, "shen_center_ache", "40");
        } else if (SHEN_TRAIN_COUNT == 7) {
            SPUtils.put(StretchAngleKeepActivity.this, "shen_center_ache", "35");
        } else if (SHEN_TRAIN_COUNT == 6) {
            SPUtils.put(StretchAngleKeepActivity.this, "shen_center_ache", "30");
        } else if (SHEN_TRAIN_COUNT == 5) {
            SPUtils.put(StretchAngleKeepActivity.this, "shen_center_ache", "25");
        } else if (SHEN_TRAIN_COUNT == 4) {
            SPUtils.put(StretchAngleKeepActivity.this, "shen_center_ache", "20");
        } else if (SHEN_TRAIN_COUNT == 3) {
            SPUtils.put(StretchAngleKeepActivity.this, "shen_center_ache", "15");
        } else if (SHEN_TRAIN_COUNT == 2) {
            SPUtils.put(StretchAngleKeepActivity.this, "shen_center_ache", "10");
        } else if (SHEN_TRAIN_COUNT == 1) {
            SPUtils.put(StretchAngleKeepActivity.this, "shen_center_ache", "5");
        }
    }

    /**
     * Bend counterpart under qu_center_ache. Example: TRAIN_COUNT 2 stores "10", which initData
     * turns back into 2 holds.
     */
    public void put_qucount() {
        if (TRAIN_COUNT == 12) {
            SPUtils.put(StretchAngleKeepActivity.this, "qu_center_ache", "60");
        } else if (TRAIN_COUNT == 11) {
            SPUtils.put(StretchAngleKeepActivity.this, "qu_center_ache", "55");
        } else if (TRAIN_COUNT == 10) {
            SPUtils.put(StretchAngleKeepActivity.this, "qu_center_ache", "50");
        } else if (TRAIN_COUNT == 9) {
            SPUtils.put(StretchAngleKeepActivity.this, "qu_center_ache", "45");
        } else if (TRAIN_COUNT == 8) {
            SPUtils.put(StretchAngleKeepActivity.this, "qu_center_ache", "40");
        } else if (TRAIN_COUNT == 7) {
            SPUtils.put(StretchAngleKeepActivity.this, "qu_center_ache", "35");
        } else if (TRAIN_COUNT == 6) {
            SPUtils.put(StretchAngleKeepActivity.this, "qu_center_ache", "30");
        } else if (TRAIN_COUNT == 5) {
            SPUtils.put(StretchAngleKeepActivity.this, "qu_center_ache", "25");
        } else if (TRAIN_COUNT == 4) {
            SPUtils.put(StretchAngleKeepActivity.this, "qu_center_ache", "20");
        } else if (TRAIN_COUNT == 3) {
            SPUtils.put(StretchAngleKeepActivity.this, "qu_center_ache", "15");
        } else if (TRAIN_COUNT == 2) {
            SPUtils.put(StretchAngleKeepActivity.this, "qu_center_ache", "10");
        } else if (TRAIN_COUNT == 1) {
            SPUtils.put(StretchAngleKeepActivity.this, "qu_center_ache", "5");
        }
    }

    /**
     * Each option behaves differently depending on whether it is answered before the hold is over
     * (keep_times > 0) or after it. After it, the Dialog*Content methods record the hold and start
     * the next one, and some options then save the remaining count and close the screen.
     */
    public void AcheFeelOnclick(LinearLayout layout) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // An early answer just closes the dialog, and the hold goes on. After the
                    // hold, the answer records it, saves the remaining count and closes the
                    // screen. finish leads to onDestroy, which cancels the timers that the new
                    // hold just started.
                    case R.id.ll_dialog_train_no_feel:
                        if (keep_times > 0) {
                            ache_choose.dismiss();
                            isShow = false;
                        } else {
                            if (bundle != null) {
                                // Only the stretch branch cancels the old countdown before the new
                                // hold creates another one.
                                if (timer != null) {
                                    timer.cancel();
                                }
                                DialogShenTrainContent();
                                put_shencount();
                            } else {
                                DialogQuTrainContent();
                                put_qucount();
                            }
                            finish();
                            ache_choose.dismiss();
                            isShow = false;
                        }
                        if (player1 != null)
                            player1.stop();
                        break;
                    // Under the requirement "微痛有牵伸", this answer ends the screen as no_feel does.
                    // With any other requirement, the next hold starts on this screen and only the
                    // dialog closes.
                    case R.id.ll_dialog_train_have_stretch:
                        if (keep_times > 0) {
                            ache_choose.dismiss();
                            isShow = false;
                        } else {
                            if (bundle != null) {
                                if (timer != null) {
                                    timer.cancel();
                                }
                                if (requirationOfStretch.equals("微痛有牵伸")) {
                                    DialogShenTrainContent();
                                    put_shencount();
                                    finish();
                                } else {
                                    DialogShenTrainContent();
                                }
                            } else {
                                if (requirationOfBend.equals("微痛有牵伸")) {
                                    DialogQuTrainContent();
                                    put_qucount();
                                    finish();
                                } else {
                                    DialogQuTrainContent();
                                }
                            }
                            ache_choose.dismiss();
                            isShow = false;
                        }
                        if (player1 != null)
                            player1.stop();
                        break;
                    // The reverse of have_stretch. Under "微痛有牵伸", the next hold continues here.
                    // Otherwise the remaining count is saved, an EventBus string event is posted
                    // ("伸回调" for stretch, "回调" for bend) and the screen closes.
                    case R.id.ll_dialog_train_bit_ache:
                        if (keep_times > 0) {
                            ache_choose.dismiss();
                            isShow = false;
                        } else {
                            if (bundle != null) {
                                if (timer != null) {
                                    timer.cancel();
                                }
                                if (requirationOfStretch.equals("微痛有牵伸")) {
                                    DialogShenTrainContent();
                                } else {
                                    DialogShenTrainContent();
                                    put_shencount();
                                    EventBus.getDefault().post("伸回调");
                                    finish();
                                }
                            } else {
                                if (requirationOfBend.equals("微痛有牵伸")) {
                                    DialogQuTrainContent();
                                } else {
                                    DialogQuTrainContent();
                                    put_qucount();
                                    EventBus.getDefault().post("回调");
                                    finish();
                                }
                            }
                            ache_choose.dismiss();
                            isShow = false;
                        }
                        if (player1 != null)
                            player1.stop();
                        break;
                    // Stops the countdown and always leaves for StretchTrainResultActivity; the
                    // bend stage tags that launch with a "qu" extra. Before the hold ends, nothing
                    // is recorded and the stretch stage sets shen_ache. After it, the hold is
                    // recorded and the remaining count saved.
                    case R.id.ll_dialog_train_center_ache:
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if (keep_times > 0) {
                            if (bundle != null) {
                                IntentUtil.openActivity(StretchAngleKeepActivity.this, StretchTrainResultActivity.class);
                                shen_ache = true;
                            } else {
                                // This local bundle shadows the field only inside this block; the
                                // stage test just above used the field.
                                Bundle bundle = new Bundle();
                                bundle.putString("qu", "qu");
                                IntentUtil.openActivity(StretchAngleKeepActivity.this, StretchTrainResultActivity.class, bundle);
                            }
                            finish();
                            ache_choose.dismiss();
                            isShow = false;
                        } else {
                            if (bundle != null) {
                                IntentUtil.openActivity(StretchAngleKeepActivity.this, StretchTrainResultActivity.class);
                                DialogShenTrainContent();
                                put_shencount();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("qu", "qu");
                                IntentUtil.openActivity(StretchAngleKeepActivity.this, StretchTrainResultActivity.class, bundle);
                                DialogQuTrainContent();
                                put_qucount();
                            }
                            finish();
                            ache_choose.dismiss();
                            isShow = false;
                        }
                        if (player1 != null)
                            player1.stop();
                        break;
                    // Asks for confirmation first. Cancelling closes only the confirmation and
                    // leaves the feedback dialog open.
                    case R.id.ll_dialog_train_stop_train:
                        isShow = false;
                        stop_ache = new Dialog(StretchAngleKeepActivity.this, R.style.DrakDialogStyle);
                        View view_Staff = LayoutInflater.from(StretchAngleKeepActivity.this).inflate(R.layout.dialog_stop_train, null);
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
                                // Confirmed stop: the hold is recorded through the *Content1
                                // variants, the remaining count is saved and the screen leaves.
                                // The stretch stage goes to the results. The bend stage goes to
                                // StretchShenTrainActivity when a stretch duration is set, and to
                                // the results otherwise.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                if (bundle != null) {
                                    Configer.Train_shen_angle = angleChange;
                                    DialogShenTrainContent1();
                                    put_shencount();
                                    IntentUtil.openActivity(StretchAngleKeepActivity.this, TrainResultActivity.class);
                                    finish();
                                    StretchShenTrainActivity.Shen_THIS.finish();
                                } else {
                                    Configer.Train_qu_angle = angleChange;
                                    DialogQuTrainContent1();
                                    put_qucount();
                                    if (keep_shen_train_time != 0) {
                                        IntentUtil.openActivity(StretchAngleKeepActivity.this, StretchShenTrainActivity.class);
                                        finish();
                                        StretchTrainActivity.Qian_THIS.finish();
                                    } else {
                                        IntentUtil.openActivity(StretchAngleKeepActivity.this, TrainResultActivity.class);
                                        StretchTrainActivity.Qian_THIS.finish();
                                        finish();
                                    }
                                }
                                stop_ache.dismiss();
                                ache_choose.dismiss();
                            }
                        });
                        stop_ache.setContentView(view_Staff);
                        stop_ache.setCanceledOnTouchOutside(false);
                        stop_ache.show();
                        if (player1 != null)
                            player1.stop();
                        break;
                    default:
                        if (player1 != null)
                            player1.stop();
                        break;
                }
            }
        });
    }

    /**
     * Back on the main screen asks before quitting. It returns true so the default back handling
     * does not finish the screen; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            KeyDown = new Dialog(this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_stop_train, null);
            TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
            TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
            lian.setVisibility(View.GONE);
            exit.setText("牵伸训练还没有完成\n是否退出?");
            exit.setPadding(0, BaseActivity.dpTopx(this, 30), 0, 0);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyDown.dismiss();
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirmed quit: both clocks stop and the stage's training screen closes, the
                    // bend one only when still referenced. Audio stops and the sensor disconnects,
                    // with failures ignored. The shared records and total time are cleared before
                    // every collected activity closes and home opens.
                    if (UseTimer != null) {
                        UseTimer.cancel();
                        timeGO = true;
                        isShow = false;
                    }
                    if (timer != null) {
                        timer.cancel();
                        timeGO = true;
                        isShow = false;
                    }
                    if (bundle != null) {
                        StretchShenTrainActivity.Shen_THIS.finish();
                    } else {
                        try {
                            if (StretchTrainActivity.Qian_THIS != null)
                                StretchTrainActivity.Qian_THIS.finish();
                        } catch (Exception e) {
                            Log.e(TAG, "onClick: 牵伸训练还没有完成就退出了");
                        }
                    }
                    KeyDown.dismiss();
                    if (player1 != null)
                        player1.stop();
                    onCloseADCs();
                    try {
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    } catch (Exception e) {

                    }
                    Configer.qu_total_list.clear();
                    Configer.shen_total_list.clear();
                    Configer.all_time = 0;
                    ActivityCollector.getInstance().exitAll();
                    IntentUtil.openActivity(StretchAngleKeepActivity.this, HomeActivity.class);
                }
            });
            KeyDown.setContentView(view_Staff);
            KeyDown.setCanceledOnTouchOutside(false);
            try {
                KeyDown.show();
            } catch (Exception e) {
                LogUtil.e(this, "ache_choose.show：" + e);
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * When a sensor device exists, this screen registers again as its broadcast delegate and asks
     * for the ffd4 value under ffd0, both once and through notifications.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
            app.manager.cubicBLEDevice.readValue("ffd0", "ffd4");
            app.manager.cubicBLEDevice.setNotification("ffd0", "ffd4", true);
        }
    }

    /**
     * Handles each scan result, but only while Configer.DISCONNECTED is set. Matching devices fill
     * the list. Separately, a device whose address equals Configer.joint_bleMac is reconnected at
     * once: a new CubicBLEDevice gets this screen as delegate, scanning stops, and a progress
     * dialog shows until onReceive sees data.
     */
    @Override
    public void RFstarBLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (Configer.DISCONNECTED) {
            try {
                // getName can return null for unnamed devices. The exception is swallowed, so such
                // devices are skipped, as is a device already listed (the same address).
                if (!arraySource.contains(device) && (device.getName().contains("Tv") || device.getName().contains("iK"))) {
                    arraySource.add(device);
                }
                if (isShowBlue) {
                    bleAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {

            }
            // This check sits outside the try, so the saved device reconnects whatever its name
            // is.
            if (device.getAddress().equals(Configer.joint_bleMac)) {
                app.manager.bluetoothDevice = device;
                app.manager.cubicBLEDevice = new CubicBLEDevice(getApplicationContext(), app.manager.bluetoothDevice);
                app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
                app.manager.stopScanBluetoothDevice();
                //连接蓝牙弹窗
                dialog = new ProgressDialog(this);
                dialog.setMessage("正在连接蓝牙,请等待...");
                dialog.setCanceledOnTouchOutside(false);//不能按屏幕外被关闭
                dialog.setCancelable(false);//不能按返回键关闭
                dialog.show();
            }
        }
    }

    /**
     * Every scan starts with an empty device list, so the list dialog shows only devices from the
     * current scan.
     */
    @Override
    public void RFstarBLEManageStartScan() {
        arraySource.clear();
    }

    @Override
    public void RFstarBLEManageStopScan() {

    }

    /**
     * Handles every broadcast from the sensor. Disconnect handling runs first, then a fresh read
     * and notification request whenever a device is set, then the work for the specific action.
     * Service discovery marks the link as up, and data broadcasts carry the angle.
     */
    @Override
    public void onReceive(Context context, Intent intent, String macData, String uuid) {
        action = intent.getAction();
        connectedOrDis(intent.getAction());
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.readValue("ffd0", "ffd4");
            app.manager.cubicBLEDevice.setNotification("ffd0", "ffd4", true);
        }
        // connectAngle makes the next data broadcast run the just-connected steps once. Clearing
        // DISCONNECTED makes the scan callback ignore further results.
        if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {//throw out services
            connectAngle = true;
            Configer.DISCONNECTED = false;
        }
        //data received
        else if ("com.rfstar.kevin.service.ACTION_DATA_AVAILABLE".equals(action)) {//receive data from the device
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
                    // Timers restart only if a disconnect or the exit path stopped them (timeGO)
                    // and the hold has time left. keep_times is not reset, so the hold resumes at
                    // the second it stopped. UseALLTime picks the elapsed total up again from
                    // Configer.all_time.
                    if (timeGO && keep_times > 0) {
                        UseALLTime();
                        keepTime();
                    }
                    ToastUtil.showToast(this, "蓝牙设备已连接!");
                    isShowBlue = false;
                    connectAngle = false;
                    Log.i("====234==", "onReceive: ");
                }
                // The first two bytes form an unsigned big-endian value: {0x01, 0x2C} gives 256 +
                // 44 = 300. A missing or shorter array throws, and the swallowed exception drops
                // that reading.
                byte[] data = intent.getByteArrayExtra("com.rfstar.kevin.service.EXTRA_DATA");
                int highByte = data[0] & 0xFF;
                int lowByte = data[1] & 0xFF;
                rawAngle = ((highByte << 8) + lowByte);
                // The uuid and the value are both stored before the message is posted, so
                // Bluehandler reads them as a pair.
                angle_uuid = uuid;
                Bluehandler.sendEmptyMessage(0);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reacts only to the disconnect action. It closes any connection dialogs, pauses both clocks,
     * and shows a disconnect dialog. That dialog's button drops the old device, rescans and lists
     * the devices found; the list's stop button leads to a final dialog that abandons the session.
     */
    protected void connectedOrDis(String action) {
        if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {//device disconnect
            // connectAngle is set here as well, so the first data after a reconnect runs the
            // resume steps even without a new service-discovery broadcast.
            connectAngle = true;
            Configer.DISCONNECTED = true;
            Log.d("====", "111111111 连接断开");
            //关闭弹窗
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
            // isShow stays set while the feedback dialog is open, so it is not opened twice.
            if (UseTimer != null) {
                UseTimer.cancel();
                timeGO = true;
                isShow = ache_choose != null && ache_choose.isShowing();
            }
            if (timer != null) {
                timer.cancel();
                timeGO = true;
                isShow = ache_choose != null && ache_choose.isShowing();
            }
            BlueDialog = new Dialog(this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_bluetooth_disconnect, null);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // DISCONNECTED must be true for the scan callback to collect devices and
                    // reconnect the saved address.
                    Configer.DISCONNECTED = true;
                    app.manager.setRFstarBLEManagerListener(StretchAngleKeepActivity.this);
                    if (app.manager.cubicBLEDevice != null) {
                        Log.e("===", "onClick: 1111");
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    }
                    app.manager.startScanBluetoothDevice();
                    BlueDialog.dismiss();
                    showList = new Dialog(StretchAngleKeepActivity.this, R.style.DrakDialogStyle);
                    View view_Staff = LayoutInflater.from(StretchAngleKeepActivity.this).inflate(R.layout.blue_list, null);
                    ListView list = (ListView) view_Staff.findViewById(R.id.list);
                    //设置adapter
                    TextView stop = (TextView) view_Staff.findViewById(R.id.stop);
                    app.manager.setRFstarBLEManagerListener(StretchAngleKeepActivity.this);
                    // The adapter is built on arraySource; the scan callback refreshes it while
                    // isShowBlue is true.
                    bleAdapter = new BAdapter(StretchAngleKeepActivity.this, arraySource);
                    list.setAdapter(bleAdapter);
                    bleAdapter.notifyDataSetChanged();
                    stop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showList.dismiss();
                            isShowBlue = false;
                            endBlue = new Dialog(StretchAngleKeepActivity.this, R.style.DrakDialogStyle);
                            View view_Staff = LayoutInflater.from(StretchAngleKeepActivity.this).inflate(R.layout.dialog_blue_again_connect, null);
                            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Abandon: DISCONNECTED is cleared so scan results are
                                    // ignored, the shared records and total time are wiped, and
                                    // DISCONNECTED_UPDATE is set. Then every collected activity
                                    // closes and home opens.
                                    endBlue.dismiss();
                                    Configer.DISCONNECTED = false;
                                    Configer.qu_total_list.clear();
                                    Configer.shen_total_list.clear();
                                    Configer.all_time = 0;
                                    Configer.DISCONNECTED_UPDATE = true;
                                    ActivityCollector.getInstance().exitAll();
                                    IntentUtil.openActivity(StretchAngleKeepActivity.this, HomeActivity.class);
                                }
                            });
                            endBlue.setContentView(view_Staff);
                            endBlue.setCanceledOnTouchOutside(false);
                            endBlue.setCancelable(false);
                            try {
                                endBlue.show();
                            } catch (Exception e) {
                                LogUtil.e(StretchAngleKeepActivity.this, "ache_choose.show：" + e);
                            }
                        }
                    });
                    showList.setContentView(view_Staff);
                    showList.setCanceledOnTouchOutside(false);//不能按屏幕外被关闭
                    showList.setCancelable(false);//不能按返回键关闭
                    try {
                        showList.show();
                        isShowBlue = true;
                    } catch (Exception e) {
                        LogUtil.e(StretchAngleKeepActivity.this, "ache_choose.show：" + e);
                    }
                }
            });
            BlueDialog.setContentView(view_Staff);
            BlueDialog.setCanceledOnTouchOutside(false);//不能按屏幕外被关闭
            BlueDialog.setCancelable(false);//不能按返回键关闭
            try {
                BlueDialog.show();
            } catch (Exception e) {
                LogUtil.e(this, "ache_choose.show：" + e);
            }
        }
    }
}
