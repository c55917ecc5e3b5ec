/*
 * Shows a picture of how to wear the device on the joint chosen earlier, using the joint name
 * stored in SPUtils under "chooseJointName", and plays a voice clip for some joints. onCreate
 * registers with ActivityCollector, injects views, then initData picks the image and may create
 * and start a MediaPlayer kept in player. onPause stops that player and onDestroy releases it,
 * when one exists. The next button opens QuShenAssessmentActivity and finishes this screen. Back
 * instead shows a confirm dialog whose exit button closes all collected activities, opens
 * HomeActivity and disconnects the shared BLE device.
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
import com.elvanix.patient.util.ActivityCollector;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.LogUtil;
import com.elvanix.patient.util.SPUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DressDeviceJointActivity extends BaseActivity {

    @ViewInject(R.id.img_dress_joint_url)
    ImageView dress_joint_url;
    /**
     * Set only by the initData branches that have audio and null otherwise, which is why the
     * lifecycle methods check it before use.
     */
    MediaPlayer player;

    @OnClick(R.id.dress_next)
    public void dress_next(View v) {//按钮点击事件
        // Finishing after opening the next screen keeps Back there from returning to this one.
        IntentUtil.openActivity(this, QuShenAssessmentActivity.class);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here keeps the clip from playing on while the screen is covered.
        if (player != null) {
            player.stop();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release frees the player's resources, so it is done once, when the activity is
        // destroyed.
        if (player != null) {
            player.release();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets ActivityCollector.exitAll, called from the Back dialog, close this
        // screen as well.
        ActivityCollector.getInstance().addActivity(this);
        setContentView(R.layout.activity_dress_joint);
        // Injection has to run after setContentView and before initData, because initData writes
        // to the injected dress_joint_url.
        ViewUtils.inject(this);
        initData();
        initView();
    }

    @Override
    public void initData() {
        // Defaults to an empty string when nothing is stored, which matches no branch below, so
        // the layout's own image stays and no audio plays.
        String jointName = SPUtils.get(this, "chooseJointName", "").toString();
        // The branches are tested in order with substring matches, and only the first whose marker
        // the name contains runs.
        if (jointName.contains("踝")) {
            dress_joint_url.setImageResource(R.drawable.dress_ankle_icon);
        } else if (jointName.contains("左膝")) {
            dress_joint_url.setImageResource(R.drawable.dress_knee_icon);
        } else if (jointName.contains("右膝")) {
            dress_joint_url.setImageResource(R.drawable.dress_knee_icon);
            player = MediaPlayer.create(this, R.raw.wear_right_knee);
            player.start();
        } else if (jointName.contains("腕")) {
            dress_joint_url.setImageResource(R.drawable.dress_wrist_icon);
        } else if (jointName.contains("左肘")) {
            // The rotation marker starts with the same characters as the plain left-elbow marker,
            // so it can only be told apart inside this branch; a rotation name gets the
            // add_left_xuan_icon picture and no audio.
            if (jointName.contains("左肘旋")) {
                dress_joint_url.setImageResource(R.drawable.add_left_xuan_icon);
            }else {
                dress_joint_url.setImageResource(R.drawable.dress_elbow_icon);
                player = MediaPlayer.create(this, R.raw.wear_left_elbow);
                player.start();
            }
        } else if (jointName.contains("右肘")) {
            // Same split as the left elbow; neither right-elbow case plays audio.
            if (jointName.contains("右肘旋")) {
                dress_joint_url.setImageResource(R.drawable.add_right_xuan_icon);
            }else {
                dress_joint_url.setImageResource(R.drawable.dress_elbow_icon);
            }
        }
    }

    @Override
    public void initView() {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean results;

        // Only a Back key-down is handled here; every other key event goes to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            final Dialog KeyDown = new Dialog(DressDeviceJointActivity.this,
                    R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(DressDeviceJointActivity.this).inflate(
                    R.layout.dialog_stop_train, null);
            TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
            TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
            ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
            TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
            // The dialog layout is shared, so its icon is hidden and its message replaced for this
            // screen.
            lian.setVisibility(View.GONE);
            exit.setText("评定还没有完成\n是否退出?");
            exit.setPadding(0, dpTopx(DressDeviceJointActivity.this, 30), 0, 0);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    KeyDown.dismiss();
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // exitAll runs before HomeActivity is opened, so the new home screen is not
                    // among the activities it closes.
                    ActivityCollector.getInstance().exitAll();

                    IntentUtil.openActivity(DressDeviceJointActivity.this, HomeActivity.class);
                    // The shared device reference is cleared after disconnecting, so later code
                    // sees null instead of a dropped connection.
                    if (app.manager.cubicBLEDevice != null) {
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    }
                    KeyDown.dismiss();
                }
            });
            KeyDown.setContentView(view_Staff);
            // Outside touches do not close the dialog; Back still can, since setCancelable is left
            // at its default.
            KeyDown.setCanceledOnTouchOutside(false);
            // A failing show is only logged, and the key press still counts as handled.
            try {
                KeyDown.show();
            } catch (Exception e) {
                LogUtil.e(DressDeviceJointActivity.this, "ache_choose.show："
                        + e);
            }
            // Returning true consumes Back, so the activity is not finished by the default
            // handling.
            results = true;
        } else {
            results = super.onKeyDown(keyCode, event);
        }
        return results;
    }
}
