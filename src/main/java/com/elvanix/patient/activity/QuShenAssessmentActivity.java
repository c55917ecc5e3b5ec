/*
 * Runs a two-step joint range assessment for the joint saved under "chooseJointName". It shows
 * flexion guidance, then extension guidance, and records the angle on screen at each confirm press
 * into Configer before opening AssessmentResultActivity. Angle packets reach onReceive, are
 * decoded into rawAngle and posted to Bluehandler, which converts and displays them; next() reads
 * that displayed value. When the GATT link drops, a chain of dialogs restarts scanning, and the
 * scan callback reconnects once the device at Configer.joint_bleMac appears. A confirmed back
 * press, or giving up on reconnection, clears Configer session data and returns to HomeActivity.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvanix.patient.AppManager;
import com.elvanix.patient.R;
import com.elvanix.patient.adapter.BAdapter;
import com.elvanix.patient.config.Configer;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/***
 * 关节角度评估
 */
public class QuShenAssessmentActivity  extends BaseActivity implements BLEDevice.RFStarBLEBroadcastReceiver, AppManager.RFStarManageListener{
    /**
     * Two alternating panels: each step shows one and hides the other. Which panel holds flexion
     * depends on the joint. For the ankle, rl_qu_joint shows flexion and rl_shen_joint shows
     * extension; for the knee it is the reverse.
     */
    @ViewInject(R.id.rl_qu_joint)
    RelativeLayout qu_joint;
    @ViewInject(R.id.rl_shen_joint)
    RelativeLayout shen_joint;

    @ViewInject(R.id.img_qu_joint_url)
    ImageView qu_joint_url;
    @ViewInject(R.id.img_shen_joint_url)
    ImageView shen_joint_url;

    @ViewInject(R.id.tv_now_angle)
    public TextView now_angle;
    @ViewInject(R.id.tv_now_angle_name)
    public TextView tv_now_angle_name;
    @ViewInject(R.id.tv_assessment_content)
    TextView assessment_content;

    /**
     * Blinking hint images inside the two panels; the panel being shown gets the shared fade
     * animation.
     */
    @ViewInject(R.id.img_qu_dynamic)
    ImageView qu_dynamic;
    @ViewInject(R.id.img_shen_dynamic)
    ImageView shen_dynamic;
    /**
     * Exit confirmation dialog, rebuilt on each back press.
     */
    Dialog KeyDown;
    /**
     * Action of the latest broadcast, set in onReceive and compared against the service action
     * strings.
     */
    String action;
    /**
     * Converted angle currently on screen. It stays 0 until the first ffd4 packet arrives, so a
     * confirm press before any reading records 0.
     */
    private int angleChange;
    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * and the TextViews are updated there. It reads rawAngle and angle_uuid when the message is
     * handled, not when it was sent, so several quick packets all display the latest value.
     */
    Handler Bluehandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only packets whose uuid contains "ffd4" update the display. Before any packet,
            // angle_uuid is "" and nothing is shown.
            if (angle_uuid. contains("ffd4")){
                angleChange = AngleChange(rawAngle,jointName);
                tv_now_angle_name.setVisibility(View.VISIBLE);
                now_angle.setText(angleChange + "°  ");
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that exitAll() on the back-press and give-up paths closes this screen too.
        ActivityCollector.getInstance().addActivity(this);
        setContentView(R.layout.activity_assessment_angle);
        // Injection must come first, since the view fields are null until then. initData must run
        // before initView, because initView attaches the animation that initData builds.
        ViewUtils.inject(this);
        initData();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // player stays null unless a knee or elbow step created it; the other joints never play
        // audio.
        if(player != null){
            player.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeMusic();
    }

    String jointName = "";
    /**
     * Builds the single fade animation shared by both steps. With 100000 repeats of a one-second
     * fade, the hint keeps blinking for as long as the screen is open.
     */
    @Override
    public void initData() {
        //声明AlphaAnimation对象
        anim = new AlphaAnimation(0.0f, 1.0f);
        //设置动画持续时长
        anim.setDuration(1000);
        //启动延迟
        anim.setStartOffset(20);
        //重复模式
        anim.setRepeatMode(Animation.RESTART);
        //重复次数
        anim.setRepeatCount(100000);
    }
    /**
     * On return to the screen, re-attaches this activity as delegate of an already connected
     * device and requests the ffd4 value with notifications. With no device, readings only resume
     * after the reconnection scan builds a new one.
     */
    protected void onResume() {
        super.onResume();
        if(app.manager.cubicBLEDevice != null){
            app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
            app.manager.cubicBLEDevice.readValue("ffd0", "ffd4");
            app.manager.cubicBLEDevice.setNotification("ffd0", "ffd4",true);
        }
    }

    @Override
    public void initView() {
        // Defaults to "" when nothing is saved; "" matches no branch, so neither panel changes and
        // no audio plays.
        jointName = SPUtils.get(this,"chooseJointName","").toString();
        // Branch order matters: ankle, knee and wrist are tested first, and both forearm-rotation
        // names before the generic elbow branch. "左肘旋" also contains "左肘", so it would otherwise
        // get the elbow flexion screen.
        if(jointName.contains("踝")){
            qu_joint_url.setImageResource(R.drawable.qu_huai);
            qu_dynamic.setAnimation(anim);
            shen_joint.setVisibility(View.GONE);
            qu_joint.setVisibility(View.VISIBLE);
            assessment_content.setText("请尽量屈曲踝关节,\n请点击确定按钮进行确定。");
        }else if(jointName.contains("膝")) {
            shen_joint_url.setImageResource(R.drawable.qu_knee_icon);
            qu_joint.setVisibility(View.GONE);
            shen_joint.setVisibility(View.VISIBLE);
            shen_dynamic.setAnimation(anim);
            assessment_content.setText("请尽量屈曲膝关节,\n请点击确定按钮进行确定。");
            // The created player is started at once; only the knee and elbow branches create
            // audio.
            player = MediaPlayer.create(this, R.raw.qx);
            player.start();

        }else if(jointName.contains("腕")) {
            shen_joint_url.setImageResource(R.drawable.qu_wrist_icon);
            qu_joint.setVisibility(View.GONE);
            shen_joint.setVisibility(View.VISIBLE);
            shen_dynamic.setAnimation(anim);
            assessment_content.setText("请尽量屈曲腕关节,\n请点击确定按钮进行确定。");
        }else if(jointName.equals("左肘旋")) {
            qu_joint_url.setImageResource(R.drawable.left_qian_xuan_icon);
            qu_dynamic.setAnimation(anim);
            qu_joint.setVisibility(View.VISIBLE);
            shen_joint.setVisibility(View.GONE);
            assessment_content.setText("请尽量旋前肘旋关节,\n请点击确定按钮进行确定。");
        }else if(jointName.contains("右肘旋")) {
            shen_joint_url.setImageResource(R.drawable.right_qian_xuan_icon);
            qu_joint.setVisibility(View.GONE);
            shen_joint.setVisibility(View.VISIBLE);
            shen_dynamic.setAnimation(anim);
            assessment_content.setText("请尽量旋前肘旋关节,\n请点击确定按钮进行确定。");
        }else if(jointName.contains("左肘")||jointName.contains("右肘")) {
            qu_joint_url.setImageResource(R.drawable.qu_elbow_icon);
            qu_dynamic.setAnimation(anim);
            qu_joint.setVisibility(View.VISIBLE);
            shen_joint.setVisibility(View.GONE);
            assessment_content.setText("请尽量屈曲肘关节,\n请点击确定按钮进行确定。");
            player = MediaPlayer.create(this, R.raw.qz);
            player.start();
        }

    }

    /**
     * Step marker: "" while the flexion step is shown, "-600" once the extension step is shown. No
     * other value is ever set.
     */
    String qu_Shen = "";
    @OnClick(R.id.next)
    public void next(View view){
        // The prompt of the step done is released; the knee and elbow steps create the next one.
        closeMusic();
        // First press: switches to the extension prompt for the same joint, using the same branch
        // order as initView.
        if(qu_Shen.equals("")){
            if(jointName.contains("踝")){
                shen_joint_url.setImageResource(R.drawable.shen_huai);
                shen_joint.setVisibility(View.VISIBLE);
                qu_joint.setVisibility(View.GONE);
                shen_dynamic.setAnimation(anim);
                assessment_content.setText("请尽量伸展踝关节,\n请点击确定按钮进行确定。");
            }else if(jointName.contains("膝")) {
                qu_joint_url.setImageResource(R.drawable.shen_knee_icon);
                qu_dynamic.setAnimation(anim);
                qu_joint.setVisibility(View.VISIBLE);
                shen_joint.setVisibility(View.GONE);
                assessment_content.setText("请尽量伸展膝关节,\n请点击确定按钮进行确定。");
                player = MediaPlayer.create(this, R.raw.sx);
                player.start();
            }else if(jointName.contains("腕")) {
                qu_joint_url.setImageResource(R.drawable.shen_wrist_icon);
                qu_dynamic.setAnimation(anim);
                qu_joint.setVisibility(View.VISIBLE);
                shen_joint.setVisibility(View.GONE);
                assessment_content.setText("请尽量伸展腕关节,\n请点击确定按钮进行确定。");
            }else if(jointName.equals("左肘旋")) {
                shen_joint_url.setImageResource(R.drawable.left_hou_xuan_icon);
                qu_joint.setVisibility(View.GONE);
                shen_joint.setVisibility(View.VISIBLE);
                shen_dynamic.setAnimation(anim);
                assessment_content.setText("请尽量旋后肘旋关节,\n请点击确定按钮进行确定。");
            }else if(jointName.contains("右肘旋")) {
                qu_joint_url.setImageResource(R.drawable.right_hou_xuan_icon);
                qu_dynamic.setAnimation(anim);
                qu_joint.setVisibility(View.VISIBLE);
                shen_joint.setVisibility(View.GONE);
                assessment_content.setText("请尽量旋后肘旋关节,\n请点击确定按钮进行确定。");
            }else if(jointName.contains("左肘")||jointName.contains("右肘")) {
                shen_joint_url.setImageResource(R.drawable.shen_elbow_icon);
                qu_joint.setVisibility(View.GONE);
                shen_joint.setVisibility(View.VISIBLE);
                shen_dynamic.setAnimation(anim);
                assessment_content.setText("请尽量伸展肘关节,\n请点击确定按钮进行确定。");
                player = MediaPlayer.create(this, R.raw.sz);
                player.start();
            }
            // Moves to the second step, then stores the flexion angle shown at the moment of this
            // press.
            qu_Shen = "-600";
            Configer.Assessment_qu_angle = angleChange;
        }else if(qu_Shen.equals("-600")){
            IntentUtil.openActivity(this,AssessmentResultActivity.class);
            Configer.Assessment_shen_angle = angleChange;
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the screen closes only through the dialog's
        // confirm button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //关闭页面弹出窗口

            KeyDown = new Dialog(this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(this).inflate(
                    R.layout.dialog_stop_train, null);
            TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
            TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
            lian.setVisibility(View.GONE);
            exit.setText("牵伸训练还没有完成\n是否退出?");
            exit.setPadding(0,BaseActivity.dpTopx(this,30),0,0);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyDown.dismiss();
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMusic();
                    KeyDown.dismiss();
                    isShow = true;
                    // Any exception, for example with no connected device, ends this block
                    // silently. If onCloseADCs throws, the disconnect is not attempted. The
                    // session reset below runs in every case.
                    try {
                        onCloseADCs();
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    }catch (Exception exception){

                    }
                    // Clears the shared session data so the home screen starts from an empty
                    // state.
                    Configer.qu_total_list.clear();
                    Configer.shen_total_list.clear();
                    Configer.all_time = 0;
                    Configer.DISCONNECTED = false;
                    // Closes every activity registered with ActivityCollector before HomeActivity
                    // opens.
                    ActivityCollector.getInstance().exitAll();
                    IntentUtil.openActivity(QuShenAssessmentActivity.this, HomeActivity.class);
                }
            });
            KeyDown.setContentView(view_Staff);
            KeyDown.setCanceledOnTouchOutside(false);
            // show() can throw if the window is no longer valid; the error is logged and the key
            // is still consumed.
            try {
                KeyDown.show();
            }catch (Exception e){
                LogUtil.e(this, "ache_choose.show：" + e);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    boolean isShow  = false;
    boolean isShowBlue = false;
    @Override
    public void RFstarBLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Scan results are ignored unless the disconnect dialog's button has set DISCONNECTED to
        // true.
        if(Configer.DISCONNECTED){
            try {
                // getName() can return null, and the exception is caught. A device seen in several
                // scan results is listed once (BluetoothDevice equals by address).
                if(((device.getName().contains("Tv")) || (device.getName().contains("iK"))) && !arraySource.contains(device)){
                    arraySource.add(device);
                }
                // The list is refreshed only while the device list dialog is open, which is also
                // when bleAdapter exists.
                if (isShowBlue) {
                    bleAdapter.notifyDataSetChanged();
                }
            }catch (Exception e){

            }
            // This check sits outside the try, so it also runs for unnamed devices. On a match it
            // builds a new device, stops scanning and shows a blocking progress dialog. That
            // dialog stays up until onReceive gets the first data packet after service discovery.
            if(device.getAddress().equals(Configer.joint_bleMac)){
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
        // Each scan starts with an empty list, so only devices seen in the current scan are
        // offered.
        arraySource.clear();
    }

    @Override
    public void RFstarBLEManageStopScan() {

    }

    int rawAngle;
    String angle_uuid = "";
    @Override
    public void onReceive(Context context, Intent intent, String macData, String uuid) {
        this.action = intent.getAction();
        // Disconnection is handled before anything else in this broadcast.
        connectedOrDis(intent.getAction());
        // Runs on every broadcast, including each data packet, so every packet repeats the ffd4
        // read request and re-enables its notification.
        if(app.manager.cubicBLEDevice != null){
            app.manager.cubicBLEDevice.readValue("ffd0", "ffd4");
            app.manager.cubicBLEDevice.setNotification("ffd0", "ffd4",true);
        }
        // Service discovery only sets connectAngle and returns; the reconnection dialogs stay open
        // until real data arrives.
        if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            ToastUtil.showToast(QuShenAssessmentActivity.this,"蓝牙设备已连接!");
            connectAngle = true;
            return;
        }
        if ("com.rfstar.kevin.service.ACTION_DATA_AVAILABLE".equals(action)) {
            try {
                // The first packet after a reconnection closes all reconnection dialogs and stops
                // the list refresh.
                if(connectAngle){
                    if(showList!=null){
                        showList.dismiss();
                    }
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    if(BlueDialog!=null){
                        BlueDialog.dismiss();
                    }
                    if(endBlue!=null){
                        endBlue.dismiss();
                    }
                    isShowBlue = false;
                    connectAngle = false;
                    Log.i("====234==","onReceive: ");
                }
                final byte[] data = intent.getByteArrayExtra("com.rfstar.kevin.service.EXTRA_DATA");
                // Big-endian unsigned 16-bit value, range 0–65535. For example, bytes 0x01 and
                // 0x2C give (1 << 8) + 44 = 300.
                rawAngle = ((data[0] & 0xff) << 8) + (data[1] & 0xff);
                this.angle_uuid = uuid;
                // The display is updated on the handler's thread, not in this callback.
                Bluehandler.sendEmptyMessage(0);
            }catch (Exception e){

            }
        }
    }

    /**
     * True only between service discovery and the first data packet after it.
     */
    boolean connectAngle = false;
    protected void connectedOrDis(String action) {
        // Every dialog from an earlier attempt is closed first, so only the new disconnect prompt
        // is shown.
        if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {
            Log.d("====","111111111 连接断开");
            if(showList!=null){
                showList.dismiss();
            }
            if(dialog!=null){
                dialog.dismiss();
            }
            if(BlueDialog!=null){
                BlueDialog.dismiss();
            }
            if(endBlue!=null){
                endBlue.dismiss();
            }
            BlueDialog = new Dialog(this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(this).inflate(
                    R.layout.dialog_bluetooth_disconnect, null);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the scan callback to results, then drops the old device so onReceive
                    // and onResume stop using it until a new one is built.
                    Configer.DISCONNECTED = true;
                    app.manager.setRFstarBLEManagerListener(QuShenAssessmentActivity.this);
                    if(app.manager.cubicBLEDevice != null){
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    }
                    // Starting the scan triggers RFstarBLEManageStartScan, which empties
                    // arraySource before new results are added.
                    app.manager.startScanBluetoothDevice();
                    BlueDialog.dismiss();
                    showList = new Dialog(QuShenAssessmentActivity.this, R.style.DrakDialogStyle);
                    View view_Staff = LayoutInflater.from(QuShenAssessmentActivity.this).inflate(
                            R.layout.blue_list, null);
                    ListView list = (ListView) view_Staff.findViewById(R.id.list);
                    TextView stop = (TextView) view_Staff.findViewById(R.id.stop);
                    app.manager.setRFstarBLEManagerListener(QuShenAssessmentActivity.this);
                    // The adapter reads arraySource directly, so devices the scan callback adds
                    // appear after notifyDataSetChanged.
                    bleAdapter = new BAdapter(QuShenAssessmentActivity.this,arraySource);
                    list.setAdapter(bleAdapter);
                    bleAdapter.notifyDataSetChanged();
                    stop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showList.dismiss();
                            isShowBlue = false;
                            // Give-up path: asks whether to abandon the session instead of waiting
                            // for reconnection.
                            endBlue = new Dialog(QuShenAssessmentActivity.this, R.style.DrakDialogStyle);
                            View view_Staff = LayoutInflater.from(QuShenAssessmentActivity.this).inflate(
                                    R.layout.dialog_blue_again_connect, null);
                            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    endBlue.dismiss();
                                    // Resets the same session data as the back-press path, also
                                    // sets DISCONNECTED_UPDATE to true, and returns to
                                    // HomeActivity.
                                    Configer.DISCONNECTED = false;
                                    Configer.qu_total_list.clear();
                                    Configer.shen_total_list.clear();
                                    Configer.all_time = 0;
                                    Configer.DISCONNECTED_UPDATE = true;
                                    ActivityCollector.getInstance().exitAll();
                                    IntentUtil.openActivity(QuShenAssessmentActivity.this, HomeActivity.class);
                                }
                            });
                            endBlue.setContentView(view_Staff);
                            endBlue.setCanceledOnTouchOutside(false);
                            // Not cancelable and not dismissed by outside touches, so the only way
                            // out is the button.
                            endBlue.setCancelable(false);
                            try {
                                endBlue.show();
                            }catch (Exception e){
                                LogUtil.e(QuShenAssessmentActivity.this, "ache_choose.show：" + e);
                            }
                        }
                    });
                    showList.setContentView(view_Staff);
                    showList.setCanceledOnTouchOutside(false);
                    showList.setCancelable(false);
                    try {
                        showList.show();
                        // Set only after show() succeeds, which lets the scan callback start
                        // refreshing the list.
                        isShowBlue = true;
                    }catch (Exception e){
                        LogUtil.e(QuShenAssessmentActivity.this, "ache_choose.show：" + e);
                    }
                }
            });
            BlueDialog.setContentView(view_Staff);
            BlueDialog.setCanceledOnTouchOutside(false);
            BlueDialog.setCancelable(false);
            try {
                BlueDialog.show();
            }catch (Exception e){
                LogUtil.e(this, "ache_choose.show：" + e);
            }
        }
    }
    private Dialog BlueDialog;
    private  Dialog endBlue;
    private  Dialog showList;
    ProgressDialog dialog;
    /**
     * Devices found during the reconnection scan whose names contain "Tv" or "iK", each listed
     * once; emptied at the start of every scan.
     */
    private ArrayList<BluetoothDevice> arraySource = new ArrayList<BluetoothDevice>();
    private BAdapter bleAdapter = null;
    private AlphaAnimation anim = null;
}
