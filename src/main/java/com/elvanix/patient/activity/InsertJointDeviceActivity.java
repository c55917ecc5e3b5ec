/*
 * Runs the step before a joint session starts, where the user places the device on the joint. It
 * shows a picture for the chosen joint, fetches per-joint calibration values (k, b, max, min) into
 * SPUtils, and then routes the user to a training or dressing screen. While it is open, it
 * registers itself as broadcast delegate on the shared app.manager.cubicBLEDevice so it can watch
 * the battery level and the connection. When a GATT disconnect arrives, it runs a chain of
 * dialogs: a disconnect notice, then a rescan with a device list. That chain ends either in
 * reconnecting to the device whose address equals Configer.joint_bleMac or in resetting the
 * Configer session state and returning home.
 */
package com.elvanix.patient.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvanix.patient.AppManager;
import com.elvanix.patient.R;
import com.elvanix.patient.adapter.BAdapter;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.dto.KBbean;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.params.BLEDevice;
import com.elvanix.patient.params.CubicBLEDevice;
import com.elvanix.patient.util.ActivityCollector;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.LogUtil;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * Receives scan callbacks through AppManager.RFStarManageListener and GATT broadcasts through
 * BLEDevice.RFStarBLEBroadcastReceiver; both interfaces feed the reconnect flow below.
 */
public class InsertJointDeviceActivity extends BaseActivity implements BLEDevice.RFStarBLEBroadcastReceiver, AppManager.RFStarManageListener {


    @ViewInject(R.id.img_insert_joint_url)
    ImageView insert_joint_url;
    /**
     * Holds the scanned devices shown in the reconnect list; BAdapter is given this same list, so
     * appending to it and calling notifyDataSetChanged refreshes the list on screen.
     */
    private ArrayList<BluetoothDevice> arraySource = new ArrayList<>();
    private Dialog BlueDialog, showList, endBlue,batteryWarn;
    private ProgressDialog dialog;
    /**
     * True only while the device list dialog is showing; it guards every bleAdapter call, since
     * bleAdapter stays null until that dialog is first built.
     */
    private boolean isShowBlue = false;
    String isTrain;
    Bundle bundle;
    String action;

    private BAdapter bleAdapter = null;
    /**
     * Set when services are discovered or after a disconnect, so the next data-available broadcast
     * is taken as proof of a live connection and triggers the "connected" cleanup exactly once.
     */
    private boolean connectAngle = false;
    /**
     * Does nothing when the intent has no extras; otherwise isTrain, set in initData, picks the
     * next screen.
     */
    @OnClick(R.id.insert_next)
    public void insert_next(View view) {
        bundle = getIntent().getExtras();
        if (bundle != null) {
            if (isTrain.equals("1")) {//正式训练
                // "durationTimeOfBend" must hold an integer string here. A nonzero value opens
                // StretchTrainActivity, zero opens StretchShenTrainActivity; qu_total_list is
                // emptied first so the next session starts with no earlier entries.
                keep_train_time = Integer.valueOf(SPUtils.get(InsertJointDeviceActivity.this, "durationTimeOfBend", "").toString());
                Configer.qu_total_list.clear();
                if (keep_train_time != 0) {
                    IntentUtil.openActivity(this, StretchTrainActivity.class);
                    finish();
                } else {
                    IntentUtil.openActivity(this, StretchShenTrainActivity.class);
                    finish();
                }

            } else {
                IntentUtil.openActivity(this, DressDeviceJointActivity.class);
                finish();
            }
        }
    }
    @ViewInject(R.id.insert_device_h1)
    TextView insert_device_h1;
    @ViewInject(R.id.insert_device_content)
    TextView insert_device_content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_device_joint);
        ActivityCollector.getInstance().addActivity(this);
        Log.e("=====1111","onCreate: 15555555555555555111");
        // Views must be injected before initData and initView run, because both write to the
        // @ViewInject fields.
        ViewUtils.inject(this);
        initData();
        initView();
    }

    /**
     * Picks the joint picture by testing the stored joint name for ankle, knee, wrist, then
     * left/right elbow, in that order, so the first match wins. A name matching none keeps the
     * layout's default image.
     */
    @Override
    public void initData() {
        bundle = getIntent().getExtras();

        //选择关节
        String jointName = SPUtils.get(InsertJointDeviceActivity.this, "chooseJointName", "").toString();
        if (bundle != null) {
            isTrain = bundle.getString("isTrain");
            if (isTrain.equals("1")) {
                if (jointName.contains("踝")) {
                    insert_joint_url.setImageResource(R.drawable.insert_ankle_icon);
                } else if (jointName.contains("膝")) {
                    insert_joint_url.setImageResource(R.drawable.insert_knee_icon);
                } else if (jointName.contains("腕")) {
                    insert_joint_url.setImageResource(R.drawable.insert_wrist_icon);
                } else if (jointName.contains("左肘") || jointName.contains("右肘")) {
                    insert_joint_url.setImageResource(R.drawable.insert_elbow_icon);
                }
            } else {
                // In the non-training case the heading and body text change and the "insert1_"
                // picture set is used instead.
                insert_device_h1.setText(R.string.out_device);
                insert_device_content.setText(R.string.out_device_content);
                if (jointName.contains("踝")) {
                    insert_joint_url.setImageResource(R.drawable.insert1_ankle_icon);
                } else if (jointName.contains("膝")) {
                    insert_joint_url.setImageResource(R.drawable.insert1_knee_icon);
                } else if (jointName.contains("腕")) {
                    insert_joint_url.setImageResource(R.drawable.insert1_wrist_icon);
                } else if (jointName.contains("左肘") || jointName.contains("右肘")) {
                    insert_joint_url.setImageResource(R.drawable.insert1_elbow_icon);
                }
            }
        }
    }
    /**
     * Posts an empty request to the joint-kb endpoint. On success, every returned entry whose name
     * occurs as a substring of the stored "chooseJointNum" writes its values into SPUtils, so when
     * several entries match, the last one wins.
     */
    @Override
    public void initView() {
        String jointNum = SPUtils.get(InsertJointDeviceActivity.this, "chooseJointNum", "").toString();
        final String url = UrlConfiger.getjointkb;
        Log.e("======","getBK: 111111111111111");
        RequestParams params = new RequestParams();
        HttpUtilsManager.getInstance().doPost(InsertJointDeviceActivity.this, "安卓端关节kb查询", true, url, params, new ObjectCallback<KBbean>() {
            @Override
            public void onSuccess(KBbean modle) {
                Log.e(TAG, "onSuccess: " + new Gson().toJson(modle));
                if (modle != null) {
                    for (KBbean.DataBean kb : modle.getData()
                         ) {
                        if (jointNum.contains(kb.getName())) {
                            try {
                                // the third character of the device name selects which calibration set applies
                                String sub = Configer.joint_bleName.substring(2, 3);
                                Log.e(TAG, "onSuccess:sub=== "+sub );
                                if (sub.equals("_")) {
                                    Log.e(TAG, "onSuccess:333__" + kb.getK());
                                    SPUtils.put(InsertJointDeviceActivity.this, "k", kb.getK());
                                    SPUtils.put(InsertJointDeviceActivity.this, "b", kb.getB());
                                    SPUtils.put(InsertJointDeviceActivity.this, "max", kb.getMax());
                                    SPUtils.put(InsertJointDeviceActivity.this, "min", kb.getMin());
                                } else if (sub.equals("-")) {
                                    Log.e(TAG, "onSuccess: 333-----" + kb.getNewK());
                                    SPUtils.put(InsertJointDeviceActivity.this, "k", kb.getNewK());
                                    SPUtils.put(InsertJointDeviceActivity.this, "b", kb.getNewB());
                                    SPUtils.put(InsertJointDeviceActivity.this, "max", kb.getNewMax());
                                    SPUtils.put(InsertJointDeviceActivity.this, "min", kb.getNewMin());
                                } else {
                                    Log.e(TAG, "onSuccess: 三界之外====" + kb.getNewK());
                                    SPUtils.put(InsertJointDeviceActivity.this, "k", kb.getNewK());
                                    SPUtils.put(InsertJointDeviceActivity.this, "b", kb.getNewB());
                                    SPUtils.put(InsertJointDeviceActivity.this, "max", kb.getNewMax());
                                    SPUtils.put(InsertJointDeviceActivity.this, "min", kb.getNewMin());
                                }
                            } catch (Exception e) {
                                // Fallback calibration written whenever the lookup above throws:
                                // k=0, b=0, max=100, min=-100, followed by a toast.
                                SPUtils.put(InsertJointDeviceActivity.this, "k", "0");
                                SPUtils.put(InsertJointDeviceActivity.this, "b", "0");
                                SPUtils.put(InsertJointDeviceActivity.this, "max", "100");
                                SPUtils.put(InsertJointDeviceActivity.this, "min", "-100");
                                Log.e(TAG, "获取kb值失败: ");
                                InsertJointDeviceActivity.this.showToast("获取kb值失败");
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                ToastUtil.showToast(InsertJointDeviceActivity.this, errorString);
            }
        });
    }
    /**
     * Empties the scan list and stops scanning, so devices found before the pause do not reappear
     * on return. The adapter is refreshed only if the list dialog exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        arraySource.clear();
        if (isShowBlue) {

            bleAdapter.notifyDataSetChanged();

        }
        app.manager.stopScanBluetoothDevice();
    }

    /**
     * Read from "durationTimeOfBend" in insert_next; zero versus nonzero selects which training
     * activity opens.
     */
    int keep_train_time;
    int open_count;

    /**
     * Intercepts only Back key-down and returns true, so the activity is not finished by default.
     * A confirmation dialog is shown instead; all other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            final Dialog KeyDown = new Dialog(this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_stop_train, null);

            TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
            TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
            lian.setVisibility(View.GONE);
            // The exit message wording depends on whether this is a training run ("1") or an
            // assessment run.
            if (bundle != null) {
                isTrain = bundle.getString("isTrain");
                if (isTrain.equals("1")) {
                    exit.setText(R.string.kill_app_train);
                } else {
                    exit.setText(R.string.kill_app_assessment);
                }
            }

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
                    // Confirming exit closes the ADCs, drops the shared BLE device so no later
                    // screen reuses a dropped connection, clears the activity stack and opens the
                    // home screen.
                    onCloseADCs();
                    KeyDown.dismiss();
                    if (app.manager.cubicBLEDevice != null) {
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    }

                    ActivityCollector.getInstance().exitAll();

                    IntentUtil.openActivity(InsertJointDeviceActivity.this, HomeActivity.class);
                }
            });
            KeyDown.setContentView(view_Staff);
            KeyDown.setCanceledOnTouchOutside(false);
            // A failure to show the dialog is only logged, but the key is still reported as
            // handled.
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

    @Override
    protected void onResume() {
        super.onResume();
        // The battery dialog is rebuilt on every resume and must exist before onReceive can show
        // it.
        batteryWarn = new Dialog(this, R.style.DrakDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.battey_low, null);
        TextView btn = (TextView) view.findViewById(R.id.stop_btn);
        TextView go_on = (TextView) view.findViewById(R.id.go_on);


        batteryWarn.setContentView(view);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                batteryWarn.dismiss();
                // Abandoning the session resets the shared Configer state (reconnect mode off,
                // both lists emptied, all_time zeroed, DISCONNECTED_UPDATE raised) before
                // returning home.
                Configer.DISCONNECTED = false;
                Configer.qu_total_list.clear();
                Configer.shen_total_list.clear();
                Configer.all_time = 0;
                Configer.DISCONNECTED_UPDATE = true;
                ActivityCollector.getInstance().exitAll();

                IntentUtil.openActivity(InsertJointDeviceActivity.this, HomeActivity.class);

            }
        });
        go_on.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                batteryWarn.dismiss();
            }
        });

        // Re-registers this activity as broadcast delegate so GATT events reach it rather than the
        // previous screen. It then reads the battery characteristic once and turns on its
        // notifications.
        if (app.manager.cubicBLEDevice != null) {

            app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
            app.manager.cubicBLEDevice.readValue("180f", "2a19");
            app.manager.cubicBLEDevice.setNotification("180f", "2a19", true);
        }
    }


    /**
     * Scan callback; it does anything only after the disconnect dialog has set
     * Configer.DISCONNECTED to true.
     */
    @Override
    public void RFstarBLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (Configer.DISCONNECTED) {
            try {
                // A device whose name contains "Tv" or "iK" is appended to the list. A device
                // without a name throws here and is passed over silently, as the catch is empty.
                if (device.getName().contains("Tv") || device.getName().contains("iK")) {
                    arraySource.add(device);
                }
                if (isShowBlue) {
                    bleAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {

            }
            // Matching the saved MAC starts a reconnect: a new CubicBLEDevice replaces the shared
            // one, scanning stops, and a non-cancelable progress dialog stays up until onReceive
            // dismisses it.
            if (device.getAddress().equals(Configer.joint_bleMac)) {
                /* 通过MAC地址找到蓝牙 */
                app.manager.bluetoothDevice = device;
                /* 准备连接 */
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

    /**
     * Each new scan starts from an empty list, so earlier scan results do not carry over.
     */
    @Override
    public void RFstarBLEManageStartScan() {
        arraySource.clear();
    }

    @Override
    public void RFstarBLEManageStopScan() {
    }


    /**
     * Runs for every GATT broadcast. Disconnects are handled first; then, if a device is present,
     * the battery read and notification are re-issued on each broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent, String macData, String uuid) {
        action = intent.getAction();
        connectedOrDis(intent.getAction());
        if (app.manager.cubicBLEDevice == null) {

        } else {
            app.manager.cubicBLEDevice.readValue("180f", "2a19");
            app.manager.cubicBLEDevice.setNotification("180f", "2a19", true);
        }
        if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            connectAngle = true;
        } else if ("com.rfstar.kevin.service.ACTION_DATA_AVAILABLE".equals(action)) {

            // First data after service discovery or after a disconnect: it announces the
            // connection, dismisses whichever of the four dialogs exist, and clears both flags so
            // this runs once per connection.
            if (connectAngle) {
                ToastUtil.showToast(this, "蓝牙设备已连接!");
                if (dialog != null) {

                    dialog.dismiss();
                }
                if (showList != null) {

                    showList.dismiss();
                }
                if (endBlue != null) {

                    endBlue.dismiss();
                }
                if (BlueDialog != null) {

                    BlueDialog.dismiss();
                }
                isShowBlue = false;
                connectAngle = false;
            }
            if(uuid.contains("2a19")){


                final byte[] data = intent.getByteArrayExtra("com.rfstar.kevin.service.EXTRA_DATA");
                // The first byte of the battery payload is taken as the level. For example, 35 is
                // below 40, so the warning is shown, but only while isbattery_level is still true.
                int battery_level = data[0];
                Log.e(TAG, "battery_level: " + battery_level);
                if (battery_level < 40 && isbattery_level) {
                    isbattery_level = false;
                    batteryWarn.setCanceledOnTouchOutside(false);
                    batteryWarn.show();
                }
            }

        }
    }
    /**
     * Starts true and is cleared by the first low-battery warning, so each activity instance warns
     * at most once.
     */
    private boolean isbattery_level = true;
    /**
     * Reacts only to GATT_DISCONNECTED and ignores every other action.
     */
    protected void connectedOrDis(String action) {

        if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {
            Log.d(TAG, "111111111 连接断开");
            if (dialog != null) {

                dialog.dismiss();
            }
            if (showList != null) {

                showList.dismiss();
            }
            if (endBlue != null) {

                endBlue.dismiss();
            }
            if (BlueDialog != null) {

                BlueDialog.dismiss();
            }
            // Setting this flag makes the first data-available broadcast after a later
            // reconnection count as "connected" and close the progress dialog.
            connectAngle = true;

            BlueDialog = new Dialog(this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_bluetooth_disconnect, null);

            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Choosing to reconnect turns on reconnect mode so scan callbacks act. It then
                    // drops the old device and starts scanning before the list dialog opens.
                    Configer.DISCONNECTED = true;
                    app.manager.setRFstarBLEManagerListener(InsertJointDeviceActivity.this);
                    if (app.manager.cubicBLEDevice != null) {
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    }
                    //开始扫描设备
                    app.manager.startScanBluetoothDevice();
                    BlueDialog.dismiss();
                    showList = new Dialog(InsertJointDeviceActivity.this, R.style.DrakDialogStyle);
                    View view_Staff = LayoutInflater.from(InsertJointDeviceActivity.this).inflate(R.layout.blue_list, null);
                    ListView list = (ListView) view_Staff.findViewById(R.id.list);
                    TextView stop = (TextView) view_Staff.findViewById(R.id.stop);
                    app.manager.setRFstarBLEManagerListener(InsertJointDeviceActivity.this);
                    //添加适配器
                    bleAdapter = new BAdapter(InsertJointDeviceActivity.this, arraySource);
                    list.setAdapter(bleAdapter);
                    bleAdapter.notifyDataSetChanged();
                    stop.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Stopping the list leads to a final dialog whose only action resets
                            // the session state and returns home; this dialog cannot be cancelled.
                            showList.dismiss();
                            isShowBlue = false;
                            endBlue = new Dialog(InsertJointDeviceActivity.this, R.style.DrakDialogStyle);
                            View view_Staff = LayoutInflater.from(InsertJointDeviceActivity.this).inflate(R.layout.dialog_blue_again_connect, null);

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

                                    IntentUtil.openActivity(InsertJointDeviceActivity.this, HomeActivity.class);

                                }
                            });
                            endBlue.setContentView(view_Staff);
                            endBlue.setCanceledOnTouchOutside(false);
                            endBlue.setCancelable(false);
                            try {

                                endBlue.show();
                            } catch (Exception e) {
                                LogUtil.e(InsertJointDeviceActivity.this, "ache_choose.show：" + e);
                            }
                        }
                    });

                    showList.setContentView(view_Staff);
                    showList.setCanceledOnTouchOutside(false);
                    showList.setCancelable(false);
                    try {

                        showList.show();
                        // Set only after show() succeeds, so bleAdapter is never notified while
                        // the list dialog is not showing.
                        isShowBlue = true;
                    } catch (Exception e) {
                        LogUtil.e(InsertJointDeviceActivity.this, "ache_choose.show：" + e);
                    }
                }
            });

            BlueDialog.setContentView(view_Staff);
            BlueDialog.setCanceledOnTouchOutside(false);
            // The disconnect notice cannot be dismissed by Back or an outside touch, so the user
            // must go through the reconnect button.
            BlueDialog.setCancelable(false);
            try {

                BlueDialog.show();
            } catch (Exception e) {

                LogUtil.e(this, "ache_choose.show：" + e);
            }
        }
    }


}
