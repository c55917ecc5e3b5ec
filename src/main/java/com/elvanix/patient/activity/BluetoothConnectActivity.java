/*
 * Scans for nearby BLE devices whose names contain one of two markers, lists them, and picks the
 * one with the strongest signal as the device to bind. Scanning starts in onResume, and a one-shot
 * timer 3000 ms later runs the choice on the main thread. If nothing was seen by then, the next
 * matching scan result makes the choice instead. The chosen address is stored in Configer and,
 * when a device number is known, sent to the server with the device name after a 2 s delay;
 * success opens BluetoothConnectOverActivity. Scan results are listed only while the network check
 * passes.
 */
package com.elvanix.patient.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvanix.patient.AppManager;
import com.elvanix.patient.R;
import com.elvanix.patient.adapter.BAdapter;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.dto.JointDTO;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.params.BLEDevice;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.LogUtil;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothConnectActivity extends BaseActivity implements AppManager.RFStarManageListener,
        BLEDevice.RFStarBLEBroadcastReceiver {
    Timer timer;
    private static final int CONNECT_BLUE_LOAD = 0X001;
    /**
     * Highest RSSI seen so far, in dBm. It starts at -200 so any real reading replaces it, and it
     * is used as the key into map_device.
     */
    private int biggest = -200;
    /**
     * Set by the timer task when no device had been seen by then. From that point, every matching
     * scan result triggers the choice right away.
     */
    private boolean moreseconds = false;
    /**
     * Address of the chosen device. It is written to Configer.joint_bleMac when chosen and again
     * on a GATT-connected broadcast.
     */
    String make = "";
    String gotowhere;
    @ViewInject(R.id.tv_title_center)
    TextView title;
    @ViewInject(R.id.tv_device_connect_context)
    TextView tv_device_connect_context;
    @ViewInject(R.id.tv_device_connect_next)
    TextView device_connect_next;
    @ViewInject(R.id.img_blue_load_over)
    ImageView img_blue_load_over;
    Bundle bundle;
    private BAdapter bleAdapter = null;
    private ArrayList<BluetoothDevice> arraySource = null;

    /**
     * Devices keyed by the RSSI of their latest advertisement, so two devices reporting the same
     * value share a key and the later one wins. For example, readings of -70 and -55 leave biggest
     * at -55, and the device stored under -55 is picked.
     */
    private SparseArray<Object> map_device = new SparseArray<>();

    @OnClick(R.id.tv_back)
    public void back(View view) {
        app.manager.stopScanBluetoothDevice();
        if (timer != null) {
            timer.cancel();
        }
        IntentUtil.defaultFinish(this);
    }

    @OnClick(R.id.tv_device_connect_next)
    public void connect_next(View view) {
        app.manager.stopScanBluetoothDevice();
        if (timer != null) {
            timer.cancel();
        }
        finish();
    }

    @OnClick(R.id.tv_device_connect_refresh)
    public void refresh(View view) {
        app.manager.startScan();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()
                == KeyEvent.ACTION_DOWN) {
            app.manager.stopScanBluetoothDevice();
            if (timer != null) {
                timer.cancel();
            }
            // Stops scanning and the timer but consumes the key without finishing. Leaving the
            // screen is done through the title-bar back or next buttons.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs on the main thread, where the scan results arrive, 3000 ms after each onResume. If any
     * device was seen, it picks the strongest. Otherwise it sets moreseconds, so the next matching
     * scan result picks immediately instead.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (map_device.size() != 0) {
                BluetoothDevice device = (BluetoothDevice) map_device.get(biggest);
                app.manager.bluetoothDevice = device;
                app.manager.stopScanBluetoothDevice();
                // The address and name go into shared Configer state, which modifyBleMac reads
                // when it builds the request.
                make = device.getAddress();
                Configer.device_name = device.getName();
                if (!make.equals("")) {
                    Configer.joint_bleMac = make;
                    if (!Configer.joint_devNo.equals("") && !Configer.joint_bleMac.equals("")) {
                        // The 2000 ms wait runs on a plain thread so the main thread, where this
                        // task runs, is not blocked. An interrupted sleep skips the server update.
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(2000);
                                    modifyBleMac(Configer.joint_devNo, Configer.joint_bleMac);
                                } catch (InterruptedException e) {
                                }
                            }
                        }.start();
                    }
                }
                // Results from before this choice are dropped, so only later results fill the map.
                map_device.clear();
            } else {
                moreseconds = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_bluetooth);
        ViewUtils.inject(this);
        initData();
        initView();
        bundle = this.getIntent().getExtras();
        // Any exception from the enable request is swallowed so the screen still opens.
        try {
            if (app.manager.askToEnable(this) == false) {
                ToastUtil.showToast(this, "请先开启蓝牙设备");
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void initData() {
        // Disconnects and clears any device from an earlier session before scanning begins.
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.disconnectedDevice();
            app.manager.cubicBLEDevice = null;
        }
    }

    @Override
    public void initView() {
        ListView list = (ListView) findViewById(R.id.list);
        // Registers this activity for scan callbacks, which then arrive in
        // RFstarBLEManageListener.
        app.manager.setRFstarBLEManagerListener(this);
        arraySource = new ArrayList<BluetoothDevice>();
        bleAdapter = new BAdapter(this, arraySource);
        list.setAdapter(bleAdapter);

        title.setText("关联蓝牙");

    }


    @Override
    protected void onResume() {
        super.onResume();
        app.manager.startScanBluetoothDevice();
        app.manager.askToEnable(this);
        timer = new Timer();
        // The first device choice is made 3000 ms after scanning starts, giving nearby devices
        // time to report. A TimerTask is scheduled once only, so each resume schedules a new one.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(task);
            }
        }, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The visible list is emptied on pause, so each resume starts from an empty list.
        arraySource.clear();
        bleAdapter.notifyDataSetChanged();
        app.manager.stopScanBluetoothDevice();
        // The choice still to come is dropped with its timer; onResume schedules it again.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void RFstarBLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.e("====", "scanrecord : " + device.getName() + device.getAddress());
        // Without network, nothing is listed or chosen; a dialog offers to leave instead.
        boolean net = checkNet(this);
        if (net) {
            // Unnamed devices and devices whose name lacks both markers only update the hint text.
            if (device.getName() == null || device.getName().equals("")) {
                tv_device_connect_context.setText("*请检测蓝牙设备是否开启");
            } else if (device.getName().contains("iK") || device.getName().contains("Tv")) {
                // A device advertises repeatedly; it is listed once (BluetoothDevice equals by address).
                if (!arraySource.contains(device)) {
                    arraySource.add(device);
                }
                bleAdapter.notifyDataSetChanged();
                Configer.device_name = device.getName();
                map_device.put(rssi, device);
                if (rssi > biggest) {
                    biggest = rssi;
                }
                // Same choice as the timer task, taken at once because the 3000 ms wait already
                // passed with no device seen.
                if (moreseconds) {
                    BluetoothDevice strongest = (BluetoothDevice) map_device.get(biggest);
                    app.manager.bluetoothDevice = strongest;
                    app.manager.stopScanBluetoothDevice();
                    make = strongest.getAddress();
                    Configer.device_name = strongest.getName();
                    if (!make.equals("")) {
                        Configer.joint_bleMac = make;
                        if (!Configer.joint_devNo.equals("") && !Configer.joint_bleMac.equals("")) {
                            new Thread() {
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                        modifyBleMac(Configer.joint_devNo, Configer.joint_bleMac);
                                    } catch (InterruptedException e) {
                                    }
                                }
                            }.start();
                        }
                    }
                }
            } else {
                tv_device_connect_context.setText("*请检测蓝牙设备是否开启");
            }
        } else {
            // Each offline scan result builds its own dialog, whose button clears the list and
            // closes the activity. A failure to show it is only logged.
            final Dialog KeyDown = new Dialog(this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_bluetooth_lose, null);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    arraySource.clear();
                    finish();
                    KeyDown.dismiss();
                }
            });
            KeyDown.setContentView(view_Staff);
            KeyDown.setCanceledOnTouchOutside(false);
            try {
                KeyDown.show();
            } catch (Exception e) {
                LogUtil.e(this, "ache_choose.show：" + e);
            }
        }
    }

    private void modifyBleMac(String devNo, String bleMac) {
        String url = UrlConfiger.modifyBleMac;
        RequestParams params = new RequestParams();
        params.addBodyParameter("devNo", devNo);
        params.addBodyParameter("bleMac", bleMac);
        params.addBodyParameter("bleName", Configer.device_name);
        // The second argument is a label passed to HttpUtilsManager with the request. Success
        // moves on to BluetoothConnectOverActivity and closes this screen; failure only shows the
        // server message.
        HttpUtilsManager.getInstance().doPostData(this, "根据设备编号，更新设备的蓝牙Mac地址", true, url, params, new
                ObjectCallback<JointDTO>() {
                    @Override
                    public void onSuccess(JointDTO data) {
                        IntentUtil.openActivity(BluetoothConnectActivity.this, BluetoothConnectOverActivity.class);
                        BluetoothConnectActivity.this.finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        ToastUtil.showToast(BluetoothConnectActivity.this, msg);
                    }
                });

    }

    @Override
    public void RFstarBLEManageStartScan() {
        // Each scan start empties the backing list of the device adapter.
        arraySource.clear();
    }

    @Override
    public void RFstarBLEManageStopScan() {

    }
    String action;


    @Override
    public void onReceive(Context context, Intent intent, String macData, String uuid) {
        this.action = intent.getAction();
        // On a GATT-connected broadcast, the chosen address is copied to Configer.joint_bleMac
        // again; a disconnection is only logged.
        if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTED".equals(this.action)) {
            Log.d("====", "111111111 连接完成");
            if (!make.equals("")) {
                Configer.joint_bleMac = make;
            }
        } else if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(this.action)) {
            Log.d("====", "111111111 连接断开");
        }
    }

}
