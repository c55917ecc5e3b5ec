/*
 * Prepares a joint training session. On creation it plays a prompt sound, fetches the training
 * plan from the server and shows its instructions, and scans for a Bluetooth device before handing
 * over to InsertJointDeviceActivity. Scan reports arrive in RFstarBLEManageListener. It lists
 * devices whose name contains iK or Tv, connects at once to the one whose address equals
 * Configer.joint_bleMac, and otherwise records the strongest other device as a rebind candidate.
 * Choosing another device goes through modifyBleMac, which saves the new address on the server
 * before connecting; connection states return through onReceive. The handler, a three-minute Timer
 * and a long scan timeout drive rescans and prompts through the shared flags xtb, isCorrectBle,
 * isscan, isConnect and isConnected.
 */
package com.elvanix.patient.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvanix.patient.AppManager;
import com.elvanix.patient.R;
import com.elvanix.patient.adapter.BAdapter;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.dto.JointDTO;
import com.elvanix.patient.entity.dto.TrainDTO;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.params.BLEDevice;
import com.elvanix.patient.params.CubicBLEDevice;
import com.elvanix.patient.util.ActivityCollector;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.LogUtil;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StartTrainActivity extends BaseActivity implements AppManager.RFStarManageListener, BLEDevice.RFStarBLEBroadcastReceiver {
    /**
     * Progress dialog shown while a binding or an automatic connection is in progress. While it is
     * non-null the scan listener starts no automatic connection, so it is set back to null on
     * binding failure and on disconnect.
     */
    private ProgressDialog dialog = null;
    /**
     * Confirmation dialog built on each back press; its confirm button ends the session.
     */
    private Dialog KeyDown;
    //展示蓝牙列表
    private Dialog showList = null;
    //展示蓝牙重新连接
    private Dialog showremacth = null;
    //自定义适配器
    private BAdapter bleAdapter = null;
    //存放蓝牙设备的集合
    private ArrayList<BluetoothDevice> arraySource = new ArrayList<BluetoothDevice>();
    private ArrayList<BluetoothDevice> otherarraySource = new ArrayList<BluetoothDevice>();
    /**
     * isShowlist turns true once the device list dialog has been shown, and only then do scan
     * reports refresh bleAdapter. isConnect marks a link that is connecting or connected but whose
     * services are not yet discovered.
     */
    private boolean isShowlist = false, isConnect = false;
    /**
     * Set by a tap on the start button and cleared by a disconnect. While it is set, a later
     * services-discovered broadcast opens the next screen.
     */
    private boolean isClick = false;
    /**
     * True only after services were discovered, not merely after the GATT link came up.
     */
    private boolean isConnected = false;
    /**
     * Set once the three-minute list timer fires; from then on a recorded candidate makes each
     * unmatched scan report show the not-found toast.
     */
    private boolean isscan = false;
    /**
     * Keeps the 6-second rescan loop started by message 3 alive. Paths that connect, exit or time
     * out set it false to let the loop stop.
     */
    private boolean xtb = false;
    /**
     * action holds the last broadcast action received. The four plan strings are filled by
     * getTrainningDetail.
     */
    private String action, durationTimeOfBend, requirationOfBend, durationTimeOfStretch, requirationOfStretch;
    /**
     * Main-thread handler with three message codes: 1 offers rebinding to the strongest unlinked
     * device, 3 starts the periodic rescan and 1000 arms the long scan timeout. The Timer thread
     * reaches the UI only by sending message 1 here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 comes from the three-minute timer, and only when a candidate exists and no
            // binding is pending.
            if (msg.what == 1) {
                if (showremacth != null) {
                    showremacth.dismiss();
                }
                // showremacth is the single field reused by the rebind, timeout and self-plan
                // prompts, so any earlier prompt is dismissed before a new one replaces it.
                showremacth = new Dialog(StartTrainActivity.this, R.style.DrakDialogStyle);
                View view_Staff = LayoutInflater.from(StartTrainActivity.this).inflate(R.layout.rematch_ble, null);
                TextView stop = (TextView) view_Staff.findViewById(R.id.stop_btn);
                TextView ensure = (TextView) view_Staff.findViewById(R.id.go_on);
                stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showremacth.dismiss();
                    }
                });
                ensure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Binds the stored joint number to the candidate stored under key biggest,
                        // the highest RSSI recorded. Example: reports at -70 then -60 leave
                        // biggest at -60, so the -60 device is bound.
                        modifyBleMac(Configer.joint_devNo, (BluetoothDevice) map_device.get(biggest));
                    }
                });
                showremacth.setContentView(view_Staff);
                showremacth.setCanceledOnTouchOutside(false);
                showremacth.setCancelable(false);
                try {
                    showremacth.show();
                } catch (Exception e) {
                }
            } else if (msg.what == 3) {
                // The first rescan runs after one second. The runnable then re-posts itself on
                // handler every 6000 ms while xtb stays true and stops re-posting once it is
                // false. A failing scan is caught inside, so the re-post still happens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("=====", "run2222: " + xtb);
                        if (xtb) {
                            try {
                                app.manager.startScan();
                                bleAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                            }
                            handler.postDelayed(this, 6000);
                        }
                    }
                }, 1000);
            } else if (msg.what == 1000) {
                // 1000000 ms is about 16 min 40 s. The timeout dialog appears only if services
                // were never discovered by then; onDestroy drops it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isConnected is set only by service discovery, so a link that came up
                        // without discovered services still counts as timed out.
                        if (!isConnected) {
                            xtb = false;
                            // The rescan loop and scanning are stopped before the question is
                            // shown.
                            app.manager.stopScanBluetoothDevice();
                            if (showremacth != null) {
                                showremacth.dismiss();
                            }
                            showremacth = new Dialog(StartTrainActivity.this, R.style.DrakDialogStyle);
                            View view_Staff = LayoutInflater.from(StartTrainActivity.this).inflate(R.layout.rematch_ble, null);
                            TextView stop = (TextView) view_Staff.findViewById(R.id.stop_btn);
                            TextView ensure = (TextView) view_Staff.findViewById(R.id.go_on);
                            TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
                            exit.setText("蓝牙扫描超时，是否退出本次训练？");
                            stop.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Continuing clears the binding flag and restarts the rescan
                                    // loop; the timeout itself is not armed again.
                                    showremacth.dismiss();
                                    isCorrectBle = false;
                                    xtb = true;
                                    handler.sendEmptyMessage(3);
                                }
                            });
                            ensure.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Leaving ends the loop and, if a device exists, calls
                                    // onCloseADCs and disconnects it. It then finishes this screen
                                    // and the joint list screen and resets the shared bend and
                                    // stretch totals and all_time.
                                    xtb = false;
                                    if (app.manager.cubicBLEDevice != null) {
                                        onCloseADCs();
                                        app.manager.cubicBLEDevice.disconnectedDevice();
                                        app.manager.cubicBLEDevice = null;
                                    }
                                    arraySource.clear();
                                    finish();
                                    try {
                                        // Any exception from finishing the joint list screen is
                                        // ignored, for example when it is not set.
                                        ChooseActivity.list_joint.finish();
                                    } catch (Exception e) {

                                    }
                                    Configer.qu_total_list.clear();
                                    Configer.shen_total_list.clear();
                                    Configer.all_time = 0;
                                }
                            });
                            showremacth.setContentView(view_Staff);
                            showremacth.setCanceledOnTouchOutside(false);
                            showremacth.setCancelable(false);
                            try {
                                showremacth.show();
                                // Marking a binding as pending blocks message 1 and stops the
                                // listener recording candidates while the timeout question is
                                // open.
                                isCorrectBle = true;
                            } catch (Exception e) {
                            }
                        }
                    }
                }, 1000000);
            }
        }
    };
    @ViewInject(R.id.tv_train_h3)
    private TextView home_h3;
    @ViewInject(R.id.start_selfplantrain)
    private TextView start_selfplantrain;
    private Timer timer;
    //蓝牙关联成功标志位
    private boolean isCorrectBle = false;
    //按信号强度存放非关联的蓝牙设备
    private SparseArray<Object> map_device = new SparseArray<>();
    /**
     * biggest starts at -200, so the first unlinked device with a higher RSSI becomes the
     * candidate. discoveryCount counts service discoveries after a start tap.
     */
    private int biggest = -200, discoveryCount = 1;
    private MediaPlayer player1;
    /**
     * Offers a switch to a self-chosen training. Confirming opens TrainChooseQuantityActivity and
     * closes this screen. Unlike the other prompts, this one can be cancelled with back.
     */
    @OnClick(R.id.start_selfplantrain)
    public void start_selfplantrain(View view) {
        showremacth = new Dialog(StartTrainActivity.this, R.style.DrakDialogStyle);
        View view_Staff = LayoutInflater.from(StartTrainActivity.this).inflate(R.layout.choose_self_train, null);
        TextView stop = (TextView) view_Staff.findViewById(R.id.stop_btn);
        TextView ensure = (TextView) view_Staff.findViewById(R.id.go_on);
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
                IntentUtil.openActivity(StartTrainActivity.this,TrainChooseQuantityActivity.class);
                finish();
            }
        });
        showremacth.setContentView(view_Staff);
        showremacth.setCanceledOnTouchOutside(false);
        showremacth.setCancelable(true);
        try {
            showremacth.show();
        } catch (Exception e) {
        }
    }
    /**
     * Opens the device list dialog and restarts discovery. Cancelling any earlier timer leaves one
     * pending three-minute task per call. Clearing isCorrectBle lets unlinked devices become
     * candidates again.
     */
    public void showlist() {
        if (timer != null) {
            timer.cancel();
        }
        if (showremacth != null) {
            showremacth.dismiss();
        }
        xtb = true;
        handler.sendEmptyMessage(3);
        isCorrectBle = false;
        showList = new Dialog(this, R.style.DrakDialogStyle);
        View view_Staff = LayoutInflater.from(this).inflate(R.layout.blue_list, null);
        ListView list = (ListView) view_Staff.findViewById(R.id.list);
        TextView stop = (TextView) view_Staff.findViewById(R.id.stop);
        TextView refresh = ((TextView) view_Staff.findViewById(R.id.refresh));
        app.manager.setRFstarBLEManagerListener(this);
        // The adapter is given arraySource, the same list the scan listener fills and the item
        // click reads by position.
        bleAdapter = new BAdapter(this, arraySource);
        list.setAdapter(bleAdapter);
        timer = new Timer();
        // After 180000 ms (three minutes) on the Timer thread, isscan is set. If a candidate was
        // recorded and no binding is pending, message 1 carries the rebind prompt to the main
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isscan = true;
                if (map_device.size() != 0 && !isCorrectBle) {
                    handler.sendEmptyMessage(1);
                }
            }
        }, 180000);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final BluetoothDevice bluetoothDevice = arraySource.get(i);
                // The stored device is connected directly without a server call. Any other device
                // first needs a confirmed rebinding.
                if (bluetoothDevice.getAddress().equals(Configer.joint_bleMac)) {
                    ToastUtil.show("该蓝牙已经关联，请等待连接");
                    app.manager.bluetoothDevice = bluetoothDevice;
                    app.manager.cubicBLEDevice = new CubicBLEDevice(getApplicationContext(), app.manager.bluetoothDevice);
                    app.manager.cubicBLEDevice.setBLEBroadcastDelegate(StartTrainActivity.this);
                    app.manager.stopScanBluetoothDevice();
                } else {
                    if (showremacth != null) {
                        showremacth.dismiss();
                    }
                    showremacth = new Dialog(StartTrainActivity.this, R.style.DrakDialogStyle);
                    View view_Staff = LayoutInflater.from(StartTrainActivity.this).inflate(R.layout.rematch_ble, null);
                    TextView stop = (TextView) view_Staff.findViewById(R.id.stop_btn);
                    TextView ensure = (TextView) view_Staff.findViewById(R.id.go_on);
                    TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
                    exit.setText("即将关联蓝牙：" + bluetoothDevice.getName() + ",是否继续？");
                    stop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showremacth.dismiss();
                            // Declining clears isCorrectBle so scan candidates are recorded again.
                            isCorrectBle = false;
                        }
                    });
                    ensure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            modifyBleMac(Configer.joint_devNo, bluetoothDevice);
                        }
                    });
                    showremacth.setContentView(view_Staff);
                    showremacth.setCanceledOnTouchOutside(false);
                    showremacth.setCancelable(false);
                    try {
                        showremacth.show();
                        // Set only after the prompt was shown, so the listener stops recording
                        // candidates while the user decides.
                        isCorrectBle = true;
                    } catch (Exception e) {
                    }
                }
            }
        });
        bleAdapter.notifyDataSetChanged();
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the list abandons the session: it drops any device and finishes this
                // screen. Unlike the back-press exit, it leaves the shared training totals
                // unchanged.
                showList.dismiss();
                if (app.manager.cubicBLEDevice != null) {
                    app.manager.cubicBLEDevice.disconnectedDevice();
                    app.manager.cubicBLEDevice = null;
                }
                arraySource.clear();
                finish();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Log.e("===", "onClick: ");
                    // A manual refresh starts a scan directly, alongside the periodic rescan loop.
                    app.manager.startScanBluetoothDevice();
                    bleAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });
        showList.setContentView(view_Staff);
        showList.setCanceledOnTouchOutside(false);
        showList.setCancelable(false);
        try {
            showList.show();
            // isShowlist becomes true only if show() succeeded, and from then on scan reports
            // refresh the adapter.
            isShowlist = true;
        } catch (Exception e) {
            LogUtil.e(StartTrainActivity.this, "ache_choose.show：" + e);
        }
        // The list size at this moment picks the message and its delay, 800 ms or 500 ms. Either
        // toast appears only if no device has been chosen by the time the delay ends.
        if (arraySource.size() == 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (app.manager.bluetoothDevice == null)
                        ToastUtil.showToastLong(StartTrainActivity.this, "没有搜到您当前设备的蓝牙信号!");
                }
            }, 800);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (app.manager.bluetoothDevice == null)
                        ToastUtil.showToastLong(StartTrainActivity.this, "不是该蓝牙信号!");
                }
            }, 500);
        }
    }

    /**
     * Start button. With services discovered it opens InsertJointDeviceActivity at once, while a
     * link is being set up it only asks the user to wait, and otherwise it opens the device list.
     * isClick stays set in the latter cases so the later services-discovered broadcast completes
     * the start.
     */
    @OnClick(R.id.tv_start_train)
    public void start_train(View view) {
        isClick = true;
        if (isConnected) {
            Bundle center_ache = new Bundle();
            center_ache.putString("isTrain", "1");
            Log.e("======", "onReceive:InsertJointDeviceActivity322222222222 ");
            IntentUtil.openActivity(this, InsertJointDeviceActivity.class, center_ache);
            finish();
            try {
                ChooseActivity.list_joint.finish();
            } catch (Exception e) {

            }
        } else if (isConnect) {
            showToast("正在连接蓝牙中，请稍等");
        } else {
            showlist();
        }
        // Notification is switched on with the ffd0 and ffd4 arguments whenever a device object
        // exists; failures are ignored.
        try {
            if (app.manager.cubicBLEDevice != null) {
                app.manager.cubicBLEDevice.setNotification("ffd0", "ffd4", true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays the open_bolt sound once. The player is stopped in onPause and released in onDestroy.
     */
    public void initemp() {
        player1 = MediaPlayer.create(this, R.raw.open_bolt);
        player1.start();
    }

    /**
     * ViewUtils.inject fills home_h3 before initView sends the plan request whose callback writes
     * it. Bluetooth enabling is asked for last.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.getInstance().addActivity(this);
        setContentView(R.layout.activity_start_train);
        initemp();
        ViewUtils.inject(this);
        initData();
        initView();
        try {
            // A failure here is caught and turned into a toast asking the user to turn Bluetooth
            // on.
            app.manager.askToEnable(this);
        } catch (Exception e) {
            ToastUtil.showToast(this, "请先开启蓝牙设备");
        }

    }

    /**
     * Copies the chosen joint number from preferences into Configer.joint_devNo, which
     * modifyBleMac later sends as devNo.
     */
    public void initData() {
        Configer.joint_devNo = SPUtils.get(this, "chooseJointNum", "").toString();
        app.manager.setRFstarBLEManagerListener(this);
        // Any device left from an earlier screen is disconnected and cleared, so this screen's
        // scan decides what to connect.
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.disconnectedDevice();
            app.manager.cubicBLEDevice = null;
        }
        // 开始扫描
        app.manager.startScan();
        // Arms the long scan timeout as soon as scanning starts.
        handler.sendEmptyMessage(1000);
    }

    @Override
    public void initView() {
        getTrainningDetail();
    }

    /**
     * Re-attaches this screen as the device's broadcast delegate, so connection broadcasts reach
     * it again when it returns to the foreground.
     */
    protected void onResume() {
        super.onResume();
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
        }
    }

    /**
     * Leaving the foreground stops the prompt sound, empties the device list and stops scanning.
     */
    protected void onPause() {
        super.onPause();
        if (player1 != null)
            player1.stop();
        arraySource.clear();
        app.manager.stopScanBluetoothDevice();
    }

    /**
     * Posts the plan id saved under planId. On a complete plan it saves the four plan values and
     * doneCount to preferences and renders the instructions into home_h3.
     */
    private void getTrainningDetail() {
        String url = UrlConfiger.getTrainningDetail;
        RequestParams params = new RequestParams();
        Log.e("===", "getTrainningDetail: " + SPUtils.get(this, "planId", "").toString());
        params.addBodyParameter("trainningPlanId", SPUtils.get(this, "planId", "").toString());
        ProgressDialogUtil.getInstance().showPD(this);
        HttpUtilsManager.getInstance().doPostData(this, "查询训练详情", true, url, params, new ObjectCallback<TrainDTO>() {
            @Override
            public void onSuccess(TrainDTO trainDTO) {
                // A plan without its requirements or durations is handled as no plan.
                if (trainDTO != null && trainDTO.getRequirationOfBend() != null && trainDTO.getRequirationOfStretch() != null
                        && trainDTO.getDurationTimeOfBend() != null && trainDTO.getDurationTimeOfStretch() != null) {
                    Log.e(TAG, "onSuccess: " + new Gson().toJson(trainDTO));
                    durationTimeOfBend = trainDTO.getDurationTimeOfBend();
                    SPUtils.put(StartTrainActivity.this, "durationTimeOfBend", durationTimeOfBend);
                    requirationOfBend = trainDTO.getRequirationOfBend();
                    SPUtils.put(StartTrainActivity.this, "requirationOfBend", requirationOfBend);
                    Log.e("====", "onSuccess1: " + requirationOfBend);
                    durationTimeOfStretch = trainDTO.getDurationTimeOfStretch();
                    SPUtils.put(StartTrainActivity.this, "durationTimeOfStretch", durationTimeOfStretch);
                    requirationOfStretch = trainDTO.getRequirationOfStretch();
                    SPUtils.put(StartTrainActivity.this, "requirationOfStretch", requirationOfStretch);
                    Log.e("====", "onSuccess2: " + requirationOfStretch);
                    String doneCount = trainDTO.getDoneCount();
                    trainDTO.getFlag();
                    SPUtils.put(StartTrainActivity.this, "doneCount", doneCount);
                    String activeMovement = trainDTO.getActiveMovement();
                    String qu_train_text, shen_train_text;
                    // Only an exact match with the first requirement phrase selects the first
                    // display phrase; any other value selects the second.
                    if (requirationOfBend.equals("微痛有牵伸")) {
                        qu_train_text = "微痛伴有牵伸感";
                    } else {
                        qu_train_text = "无痛伴有牵伸感";
                    }
                    if (requirationOfStretch.equals("微痛有牵伸")) {
                        shen_train_text = "微痛伴有牵伸感";
                    } else {
                        shen_train_text = "无痛伴有牵伸感";
                    }
                    // Both durations must be integer strings: "10" and "15" give 25 minutes. A
                    // non-numeric value throws NumberFormatException here.
                    int all_time = Integer.valueOf(durationTimeOfBend) + Integer.valueOf(durationTimeOfStretch);
                    // An empty activeMovement and the value 不训练 give the same text. Any other
                    // value adds a line naming that movement.
                    if (!isEmpty(activeMovement)) {
                        if (activeMovement.equals("不训练")) {
                            home_h3.setText(Html.fromHtml("请做<font color=\"#2fb582\">训练之前进行热敷或按摩<br></font>请在<font color=\"#2fb582\">" + qu_train_text + "</font>的位置进行屈曲(旋前)训练<br>" + "请在<font color=\"#2fb582\">" + shen_train_text + "</font>的位置进行伸直(旋后)训练<br>" + "屈曲(旋前)训练<font color=\"#2fb582\">" + durationTimeOfBend + "</font>分钟,伸直(旋后)训练<font color=\"#2fb582\">" + durationTimeOfStretch + "</font>分钟,完成训练大概需要<font color=\"#2fb582\">" + all_time + "</font>分钟<br>" + "训练完成后进行<font color=\"#2fb582\">冰敷</font>"));
                        } else {
                            home_h3.setText(Html.fromHtml("请做<font color=\"#2fb582\">训练之前进行热敷或按摩<br></font>请在<font color=\"#2fb582\">" + qu_train_text + "</font>的位置进行屈曲(旋前)训练<br>" + "请在<font color=\"#2fb582\">" + shen_train_text + "</font>的位置进行伸直(旋后)训练<br>" + "屈曲(旋前)训练<font color=\"#2fb582\">" + durationTimeOfBend + "</font>分钟,伸直(旋后)训练<font color=\"#2fb582\">" + durationTimeOfStretch + "</font>分钟,完成训练大概需要<font color=\"#2fb582\">" + all_time + "</font>分钟<br>" + "牵伸完成后需进行<font color=\"#2fb582\">" + activeMovement + "</font><br>" + "训练完成后进行<font color=\"#2fb582\">冰敷</font>"));
                        }
                    } else {
                        Log.i("=======", "onSuccess: 未关联医生");
                        home_h3.setText(Html.fromHtml("请做<font color=\"#2fb582\">训练之前进行热敷或按摩<br></font>请在<font color=\"#2fb582\">" + qu_train_text + "</font>的位置进行屈曲(旋前)训练<br>" + "请在<font color=\"#2fb582\">" + shen_train_text + "</font>的位置进行伸直(旋后)训练<br>" + "屈曲(旋前)训练<font color=\"#2fb582\">" + durationTimeOfBend + "</font>分钟,伸直(旋后)训练<font color=\"#2fb582\">" + durationTimeOfStretch + "</font>分钟,完成训练大概需要<font color=\"#2fb582\">" + all_time + "</font>分钟<br>" + "训练完成后进行<font color=\"#2fb582\">冰敷</font>"));

                    }
                } else {
                    // An incomplete or null plan only shows a loading toast, and home_h3 keeps its
                    // previous text.
                    showToast("数据加载中...");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                // On failure the progress dialog is dismissed and home_h3 is left unchanged.
                ProgressDialogUtil.getInstance().dismiss();
                Log.i("=======", "onSuccess: 网络数据获取失败");
            }
        });
    }

    /**
     * Back press is intercepted. It shows a confirm dialog and returns true so the system does not
     * close the activity; other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            KeyDown = new Dialog(this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_stop_train, null);
            TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
            TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
            lian.setVisibility(View.GONE);
            exit.setText(R.string.kill_app_train);
            // The image is hidden, and the message gets 30 dp of top padding converted to pixels
            // by dpTopx.
            exit.setPadding(0, dpTopx(this, 30), 0, 0);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyDown.dismiss();
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming tears down any device connection, finishes this screen and the
                    // joint list screen, and resets the shared bend and stretch totals and
                    // all_time.
                    if (app.manager.cubicBLEDevice != null) {
                        onCloseADCs();
                        xtb = false;
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    }
                    arraySource.clear();
                    finish();
                    try {
                        ChooseActivity.list_joint.finish();
                    } catch (Exception e) {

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
                LogUtil.e(this, "ache_choose.show：" + e);
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 根据devNo更新blemac地址
     *
     * @param devNo
     */
    private void modifyBleMac(final String devNo, final BluetoothDevice ble) {
        // Binds devNo to the chosen device on the server, then connects to it. The non-cancelable
        // progress dialog stays up until services are discovered or the link drops. While it is
        // set, the scan listener starts no automatic connection of its own.
        dialog = new ProgressDialog(StartTrainActivity.this);
        dialog.setMessage("更换蓝牙地址中,请保持网络正常...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        String url = UrlConfiger.modifyBleMac;
        RequestParams params = new RequestParams();
        params.addBodyParameter("devNo", devNo);
        // The device address and name are sent, and Configer is updated only after the server
        // accepts them.
        params.addBodyParameter("bleMac", ble.getAddress());
        params.addBodyParameter("bleName", ble.getName());
        HttpUtilsManager.getInstance().doPostData(this, "根据设备编号，更新设备的蓝牙Mac地址", true, url, params, new ObjectCallback<JointDTO>() {
            @Override
            public void onSuccess(JointDTO jointDTO) {
                // After success the new address becomes joint_bleMac, so later scan reports of
                // this device count as the stored device.
                Configer.joint_bleMac = ble.getAddress();
                Configer.joint_bleName = ble.getName();
                try {
                    // Stops the rescan loop and builds a CubicBLEDevice for the device with this
                    // screen as broadcast delegate. The connection states that follow arrive
                    // through onReceive.
                    xtb = false;
                    app.manager.bluetoothDevice = ble;
                    app.manager.cubicBLEDevice = new CubicBLEDevice(getApplicationContext(), app.manager.bluetoothDevice);
                    app.manager.cubicBLEDevice.setBLEBroadcastDelegate(StartTrainActivity.this);
                    dialog.setMessage("正在连接蓝牙,请等待...");
                } catch (Exception e) {
                    Log.e(TAG, "onSuccess: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                ToastUtil.showToast(StartTrainActivity.this, errorString);
                Log.e(TAG, "onFailure: " + errorString);
                // Setting dialog to null lets the scan listener connect automatically again.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    /**
     * Handles each scan report; only names containing iK or Tv are considered. If the name lookup
     * throws, for example on a null name, the empty catch drops that report, and the adapter
     * refresh is skipped with it.
     */
    @Override
    public void RFstarBLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord) {
        try {
            if (device.getName().contains("iK") || device.getName().contains("Tv")) {
                // Repeated reports of a device already listed (equal by address) add nothing.
                if (!arraySource.contains(device)) {
                    arraySource.add(device);
                }
                // The stored device is connected automatically, but only while no progress dialog
                // exists. That blocks a second connection during a binding or after an earlier
                // automatic connect.
                if (device.getAddress().equals(Configer.joint_bleMac)) {
                    //自动连接
                    if (dialog == null) {
                        // 停止扫描
                        app.manager.stopScanBluetoothDevice();
                        xtb = false;
                        if (showremacth != null) {
                            showremacth.dismiss();
                        }
                        // isCorrectBle true stops candidate recording and the three-minute rebind
                        // prompt.
                        isCorrectBle = true;
                        app.manager.bluetoothDevice = device;
                        Log.e("===", "RFstarBLEManageListener: " + app.manager.bluetoothDevice.getName());
                        app.manager.cubicBLEDevice = new CubicBLEDevice(getApplicationContext(), app.manager.bluetoothDevice);
                        app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
                        // The progress dialog appears only when the list dialog has been shown.
                        if (isShowlist) {
                            bleAdapter.notifyDataSetChanged();
                            if (device.getAddress().equals(Configer.joint_bleMac)) {
                                dialog = new ProgressDialog(StartTrainActivity.this);
                                dialog.setMessage("正在连接蓝牙,请等待...");
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        }
                    }
                } else if (!device.getAddress().equals(Configer.joint_bleMac)) {
                    Log.e("添加的蓝牙信号", arraySource.size() + "");
                    // While a binding is pending, the report's RSSI is replaced by -10000 and the
                    // candidates are cleared. Since biggest never drops below -200, such a report
                    // can never be recorded.
                    if (isCorrectBle) {
                        rssi = -10000;
                        map_device.clear();
                    }
                    // A device is recorded, keyed by its RSSI, only if it is stronger than every
                    // earlier candidate. Example: from -200, reports of -80, -90 and -75 record
                    // -80 and -75, and biggest ends at -75. biggest is never lowered, so after a
                    // clear only stronger devices are recorded.
                    if (rssi > biggest) {
                        biggest = rssi;
                        map_device.put(rssi, device);
                    }
                    // After the timer has fired, each unmatched report with a candidate present
                    // repeats the not-found toast.
                    if (map_device.size() != 0 && isscan) {
                        ToastUtil.showToastLong(StartTrainActivity.this, "未找到对应蓝牙,请您重新打开对应蓝牙开关!");
                    }
                }
            }
            if (isShowlist)
                bleAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
    public void RFstarBLEManageStartScan() {
        // A new scan empties the list, so it is rebuilt from that scan's reports.
        arraySource.clear();
    }

    @Override
    public void RFstarBLEManageStopScan() {
    }

    /**
     * Connection states of the shared device arrive here as broadcast actions. The connected,
     * connecting and disconnected actions update isConnect and isConnected; services discovered
     * completes the start.
     */
    @Override
    public void onReceive(Context context, Intent intent, String macData, String uuid) {
        action = intent.getAction();
        Log.e(TAG, "onReceive: " + action);
        // Listed devices with no chosen device produce this toast on every broadcast.
        if (arraySource.size() != 0) {
            if (app.manager.bluetoothDevice == null) {
                ToastUtil.showToastLong(this, "不是该蓝牙设备,请打开您的设备蓝牙!");
            }
        }
        //连接
        if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTED".equals(action)) {
            // The GATT link is up but services are pending, so isConnected stays false and the
            // start button only asks the user to wait.
            isConnect = true;
            isConnected = false;
            ToastUtil.showToast(this, "蓝牙设备已连接,正在寻找服务,请等待!");
        } else if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {
            ToastUtil.showToast(this, "蓝牙断开，请重新连接");
            // A disconnect clears the connection flags, the start request and dialogs and restarts
            // the rescan loop, in which the stored device is connected again once seen.
            isConnect = false;
            isConnected = false;
            isClick = false;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (showremacth != null) {
                showremacth.dismiss();
            }
            xtb = true;
            handler.sendEmptyMessage(3);
        } else if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTING".equals(action)) {
            // Sets the shared Configer.DISCONNECTED flag to true when connecting begins.
            Configer.DISCONNECTED = true;
            isConnect = true;
            ToastUtil.showToast(this, "目标蓝牙连接中，请稍等。。。");
        } else if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            //蓝牙连接成功标志
            isConnected = true;
            ToastUtil.showToast(StartTrainActivity.this, "蓝牙服务正常!");
            // The list, the current prompt and the progress dialog are closed. dialog is dismissed
            // but stays non-null, so the scan listener makes no further automatic connection.
            if (showList != null) {
                showList.dismiss();
            }
            if (showremacth != null) {
                showremacth.dismiss();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            if (isClick) {
                // Only the first discovery after a start tap navigates. Later discoveries just
                // increase discoveryCount, so InsertJointDeviceActivity never opens twice.
                if (discoveryCount == 1) {
                    xtb = false;
                    Bundle center_ache = new Bundle();
                    center_ache.putString("isTrain", "1");
                    Log.e("======", "onReceive:InsertJointDeviceActivity1111111 ");
                    IntentUtil.openActivity(this, InsertJointDeviceActivity.class, center_ache);
                    finish();
                    arraySource.clear();
                    try {
                        ChooseActivity.list_joint.finish();
                    } catch (Exception e) {

                    }
                }
                discoveryCount++;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed so none outlives the activity window. The timer is cancelled so
        // the three-minute task cannot fire, xtb=false ends the rescan loop, the scan timeout is
        // dropped and the prompt's player released.
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (showList != null) {
            showList.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (showremacth != null) {
            showremacth.dismiss();
        }
        arraySource.clear();
        xtb = false;
        handler.removeCallbacksAndMessages(null);
        if (player1 != null) {
            player1.release();
        }
    }
}
