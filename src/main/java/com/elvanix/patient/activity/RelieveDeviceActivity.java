/*
 * Final step of taking the device off. It plays a voice prompt, shows the total session time from
 * Configer and a picture chosen by the saved joint name. The next button disconnects the BLE
 * device, clears the shared Configer totals and time, resets "isAgain", and opens
 * IcePressMassageActivity with an "isFromPingding" code that depends on whether this screen got
 * extras. The back key instead opens a confirm dialog; confirming closes every collected activity,
 * opens HomeActivity and does similar cleanup. player is created in onCreate, stopped in onPause
 * and released in onDestroy.
 */
package com.elvanix.patient.activity;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.util.ActivityCollector;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.LogUtil;
import com.elvanix.patient.util.SPUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class RelieveDeviceActivity extends BaseActivity {
    @ViewInject(R.id.relieve_device_use_time)
    TextView relieve_device_use_time;
    @ViewInject(R.id.relieve_device_h1)
    TextView relieve_device_h1;
    @ViewInject(R.id.relieve_device_use_time1)
    TextView relieve_device_use_time1;
    @ViewInject(R.id.relieve_device_content)
    TextView relieve_device_content;
    @ViewInject(R.id.img_relieve_device_url)
    ImageView relieve_device_url;

    /**
     * This is the code handed to the next screen; it keeps this default unless initData finds
     * intent extras.
     */
    private String isFromPingding="1310";

    @OnClick(R.id.relieve_next)
    public void relieve_next(View v) {
        // Disconnect errors, including a null device, are caught and ignored, so the reset below
        // always runs.
        try {
            onCloseADCs();
            app.manager.cubicBLEDevice.disconnectedDevice();   //解除设备
            // Clearing the reference lets other code see the device as gone; the back-key path
            // checks it for null.
            app.manager.cubicBLEDevice = null;
        } catch (Exception e) {
        }
        // These are static totals shared with other screens; clearing them starts the next session
        // from zero.
        Configer.qu_total_list.clear();
        Configer.shen_total_list.clear();
        Configer.all_time = 0;
        Configer.DISCONNECTED = false;
        SPUtils.put(this, "isAgain", "");
        Bundle bundle=new Bundle();
       bundle.putString("isFromPingding",isFromPingding);
       IntentUtil.openActivity(this, IcePressMassageActivity.class,bundle);
        // This screen is finished so it does not stay under the next one.
        finish();
    }
MediaPlayer player;
    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground; the player is only released in
        // onDestroy.
        player.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets ActivityCollector.exitAll in the back-key dialog close this screen
        // too.
        ActivityCollector.getInstance().addActivity(this);
        setContentView(R.layout.activity_relieve_device);
    // The prompt is created and started before the views are injected, so it plays as soon as the
    // screen is built.
    player = MediaPlayer.create(this, R.raw.training14);
    player.start();
        ViewUtils.inject(this);
        initData();
        initView();
    }

    @Override
    public void initData() {
        Bundle bundle=getIntent().getExtras();
        // Any extras at all, whatever they contain, hide both time labels and switch the code
        // passed on.
        if (bundle!=null){
            relieve_device_use_time.setVisibility(View.INVISIBLE);
            relieve_device_use_time1.setVisibility(View.INVISIBLE);
            isFromPingding="213";
        }

        // The picture is picked by substring of the saved joint name, with the first match winning
        // in the order ankle, knee, wrist, elbow. With no match the layout's own image stays.
        String jointName = SPUtils.get(this, "chooseJointName", "").toString();
        if(jointName.contains("踝")){
            relieve_device_url.setImageResource(R.drawable.relieve_ankle_icon);
        }else if(jointName.contains("膝")){
            relieve_device_url.setImageResource(R.drawable.relieve_knee_icon);
        }else if(jointName.contains("腕")){
            relieve_device_url.setImageResource(R.drawable.relieve_wrist_icon);
        }else if(jointName.contains("左肘")||jointName.contains("右肘")){
            relieve_device_url.setImageResource(R.drawable.relieve_elbow_icon);
        }
    }

    /**
     * Only the first time label is filled; relieve_device_use_time1 is not set here.
     */
    @Override
    public void initView() {
        //设置时：分：秒
        setTimeText(Configer.all_time, relieve_device_use_time);
    }

    //设置户用时详情
    public void setTimeText(int all_time, TextView relieve_device_use_time) {
        // The seconds are split into hours, minutes and seconds, each padded to two digits when
        // below 10. For example 3725 gives 1 h, (3725-3600)/60 = 2 min, 5 s, so "01:02:05". Hours
        // are not capped, so 360000 gives "100:00:00".
        String display_time;
        String display_fen;
        String display_miao;

        /**
         * 小时的计算
         */
        int hour = all_time / (60 * 60);

        if (hour < 10) {
            display_time = "0" + hour;
        } else {
            display_time = "" + hour;
        }
        /**
         * 分钟的计算
         */
        int fen = (all_time - hour * 60 * 60) / 60;
        if (fen < 10) {
            display_fen = "0" + fen;
        } else {
            display_fen = "" + fen;
        }
        /**
         * 秒的计算
         */
        int miao = (all_time - hour * 60 * 60 - fen * 60);
        if (miao < 10) {
            display_miao = "0" + miao;
        } else {
            display_miao = "" + miao;
        }

        relieve_device_use_time.setText(display_time + ":" + display_fen + ":" + display_miao);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key-down opens the dialog and returns true, which consumes it; every other
        // key goes to the superclass.
        boolean flag = true;
        /**
         * 如果存在事件 并且 这个事件等于按下
         */
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A new dialog is built on each back press.
            final Dialog KeyDown = new Dialog(RelieveDeviceActivity.this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(RelieveDeviceActivity.this).inflate(R.layout.dialog_stop_train, null);
            TextView stop_cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
            TextView stop_btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
            TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
            lian.setVisibility(View.GONE);
            exit.setText("解除设备还没有完成\n是否退出?");
            exit.setPadding(0, dpTopx(RelieveDeviceActivity.this, 30), 0, 0);
            stop_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyDown.dismiss();
                }
            });
            stop_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order is: close all collected activities, open HomeActivity, disconnect
                    // only if a device is still held, then reset "isAgain" and the totals. Unlike
                    // the next button, DISCONNECTED is left unchanged.
                    ActivityCollector.getInstance().exitAll();
                    IntentUtil.openActivity(RelieveDeviceActivity.this, HomeActivity.class);
                    KeyDown.dismiss();
                if (app.manager.cubicBLEDevice!=null) {
                    onCloseADCs();
                    app.manager.cubicBLEDevice.disconnectedDevice();
                    app.manager.cubicBLEDevice=null;
                }
                        SPUtils.put(RelieveDeviceActivity.this, "isAgain", "");
                        Configer.qu_total_list.clear();
                        Configer.shen_total_list.clear();
                        Configer.all_time = 0;
                }
            });
            KeyDown.setContentView(view_Staff);
            // Touching outside does not dismiss it, so the user has to choose one of the two
            // buttons.
            KeyDown.setCanceledOnTouchOutside(false);
            // A failure to show the dialog is only logged, and the key is still reported as
            // handled.
            try {
                KeyDown.show();
            } catch (Exception e) {
                LogUtil.e(RelieveDeviceActivity.this, "ache_choose.show：" + e);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
