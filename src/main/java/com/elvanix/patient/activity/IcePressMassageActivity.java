/*
 * Shows the ice-compress massage screen. It plays a start sound, picks two images for the joint
 * saved in preferences under "chooseJointName", and relabels the finish button when the launching
 * intent's "isFromPingding" extra equals "213". Finishing, or confirming exit from the back-key
 * dialog, closes every collected activity, opens HomeActivity, disconnects and clears the shared
 * BLE device, and resets the static Configer totals and timer. The player is created in onCreate,
 * stopped in onPause and released in onDestroy.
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

public class IcePressMassageActivity extends BaseActivity {

    /**
     * Bound to the finish button by xUtils injection. The activity stack is cleared and
     * HomeActivity opened first; any exception from device teardown, such as a null
     * cubicBLEDevice, is swallowed so the Configer reset below still runs.
     */
    @OnClick(R.id.massage_over_btn)
    public void massage(View v) {
        ActivityCollector.getInstance().exitAll();
        IntentUtil.openActivity(this, HomeActivity.class);
        try {
            onCloseADCs();
            app.manager.cubicBLEDevice.disconnectedDevice();
            app.manager.cubicBLEDevice = null;
        } catch (Exception e) {
        }

        // Empties the totals shared through Configer and zeroes the time, so a later session
        // starts fresh; DISCONNECTED is also set back to false.
        Configer.qu_total_list.clear();
        Configer.shen_total_list.clear();
        Configer.all_time = 0;
        Configer.DISCONNECTED = false;
    }

    @ViewInject(R.id.ice_press_massage_url1)
    ImageView ice_press_massage_url1;
    @ViewInject(R.id.ice_press_massage_url2)
    ImageView ice_press_massage_url2;
    @ViewInject(R.id.massage_over_btn)
    TextView massage_over_btn;

    /**
     * Lives for one activity lifetime: created in onPlayer, stopped in onPause, released in
     * onDestroy.
     */
    MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ice_press_massage);
        ActivityCollector.getInstance().addActivity(this);

        // onPlayer needs no views, so it can run before inject; initData and initView touch
        // injected fields and must come after ViewUtils.inject.
        onPlayer();

        ViewUtils.inject(this);
        initData();
        initView();
    }

    private void onPlayer() {
        // MediaPlayer.create returns an already prepared player, so start can follow at once.
        player = MediaPlayer.create(this, R.raw.active_ice_start);
        player.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing restarts the player on resume, so the start sound plays at most once per
        // creation.
        player.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources; it must not be used after this.
        player.release();
    }

    @Override
    public void initData() {
        // Defaults to "" when nothing is stored; an empty name matches no branch and leaves the
        // layout's own images.
        String jointName = SPUtils.get(this, "chooseJointName", "").toString();
        if (jointName.contains("踝")) {//踝关节
            ice_press_massage_url1.setImageResource(R.drawable.ice_ankle_icon);
            ice_press_massage_url2.setImageResource(R.drawable.ice_sports_ankle_icon);
        } else if (jointName.contains("膝")) {
            ice_press_massage_url1.setImageResource(R.drawable.ice_knee_icon);
            ice_press_massage_url2.setImageResource(R.drawable.ice_sports_knee_icon);
        } else if (jointName.contains("腕")) {
            ice_press_massage_url1.setImageResource(R.drawable.ice_wrist_icon);
            ice_press_massage_url2.setImageResource(R.drawable.ice_sports_wrist_icon);
        } else if (jointName.contains("左肘旋") || jointName.contains("右肘旋")) {
            ice_press_massage_url1.setImageResource(R.drawable.ice_elbow_xuan_icon);
            ice_press_massage_url2.setImageResource(R.drawable.ice_sports_xuan_icon);
        } else if (jointName.contains("左肘") || jointName.contains("右肘")) {
            ice_press_massage_url1.setImageResource(R.drawable.ice_elbow_icon);
            ice_press_massage_url2.setImageResource(R.drawable.ice_sports_elbow_icon);
        }
    }

    @Override
    public void initView() {
        if (getIntent().getExtras().get("isFromPingding").equals("213")) {
            massage_over_btn.setText("结束评定");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the activity stays open and a confirm dialog
        // is shown instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            final Dialog KeyDown = new Dialog(this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_stop_train, null);

            TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
            TextView exit = (TextView) view_Staff.findViewById(R.id.exit);

            // Reuses the stop-training dialog layout, hiding its image and swapping the message,
            // with 30 dp of top padding converted to pixels.
            lian.setVisibility(View.GONE);
            exit.setText("冰敷按摩还没有完成\n是否退出?");
            exit.setPadding(0, BaseActivity.dpTopx(this, 30), 0, 0);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyDown.dismiss();
                }
            });

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCollector.getInstance().exitAll();
                    IntentUtil.openActivity(IcePressMassageActivity.this, HomeActivity.class);
                    KeyDown.dismiss();
                    // Here a null check guards teardown instead of a catch, so with no device only
                    // the Configer reset runs.
                    if (app.manager.cubicBLEDevice != null) {
                        onCloseADCs();
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    }
                    Configer.qu_total_list.clear();
                    Configer.shen_total_list.clear();
                    Configer.all_time = 0;
                }
            });
            KeyDown.setContentView(view_Staff);
            // The dialog closes only through its buttons, not by touching outside it.
            KeyDown.setCanceledOnTouchOutside(false);

            // A failed show is logged instead of thrown, and the key is still reported as handled.
            try {
                KeyDown.show();
            } catch (Exception e) {
                LogUtil.e(this, "ache_choose.show：" + e);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
