/*
 * Shows a connection-finished screen that counts down and then leaves on its own. A Timer started
 * in onResume lowers keep_times once a second and posts it to the Handler, which updates the label
 * while the count is positive. At zero it picks a destination from a stored preference: if the key
 * "BluetoothSearchActivity" holds that same string, every collected activity is closed and
 * HomeActivity opens; otherwise LookOrAddDeviceActivity is reopened. The buttons and the back key
 * take these routes at once, and onPause cancels the timer.
 */
package com.elvanix.patient.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.util.ActivityCollector;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.SPUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

public class BluetoothConnectOverActivity extends BaseActivity {
	
	@ViewInject(R.id.tv_title_center)
	TextView title;
	
	@ViewInject(R.id.time_goback)
	TextView time_goback;

	Timer timer;

	/**
	 * Messages come from the timer thread with msg.what as the seconds left; the Handler belongs
	 * to the thread that builds the activity, so setText runs on the UI thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The first tick fires with no delay, so from 6 the label shows 5, 4, 3, 2, 1 and the
			// message carrying 0 navigates, about five seconds after resume.
			if (msg.what > 0) {
				time_goback.setText(msg.what + " 秒后");
			} else {
				// BluetoothSearchActivity writes this flag after a successful activation, so a
				// freshly activated device returns the user to the home screen.
				if( SPUtils.get(BluetoothConnectOverActivity.this, "BluetoothSearchActivity", "").toString().equals("BluetoothSearchActivity")){
					ActivityCollector.getInstance().exitAll();
					IntentUtil.openActivity(BluetoothConnectOverActivity.this,HomeActivity.class);
					finish();
				}else{
					// The static reference may be null or stale; the exception is swallowed so a
					// new LookOrAddDeviceActivity still opens.
					try {
						LookOrAddDeviceActivity.lookOrAddDeviceActivity.finish();
					} catch (Exception e) {
					}
					IntentUtil.openActivity(BluetoothConnectOverActivity.this, LookOrAddDeviceActivity.class);
					finish();
				}
			}
		};
	};
	/**
	 * The count is not reset in onResume, so after a pause the countdown continues from where it
	 * stopped.
	 */
	int keep_times = 6;

	@OnClick(R.id.iv_title_left)
	public void back(View view) {
		finish();
	}
	
	@OnClick(R.id.device_go_home)
	public void gohome(View view){
		ActivityCollector.getInstance().exitAll();
		IntentUtil.openActivity(this,HomeActivity.class);
		finish();
	}
	
	@OnClick(R.id.device_goon)
	public void connect_next(View view){
		try {
			LookOrAddDeviceActivity.lookOrAddDeviceActivity.finish();
		} catch (Exception e) {
		}
		IntentUtil.openActivity(this, LookOrAddDeviceActivity.class);
		finish();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_over);
		ViewUtils.inject(this);
		initData();
		initView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(timer != null){
			timer.cancel();
		}
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new Timer is built on each resume because a cancelled java.util.Timer cannot schedule
		// further tasks.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				keep_times--;
				handler.sendEmptyMessage(keep_times);
			}
		}, 0, 1000);
	}
	
	
	@Override
	public void initData() {

	}
	
	
	@Override
	public void initView() {
		title.setText("关联设备");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key skips the flag check and always returns to LookOrAddDeviceActivity.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				try {
					LookOrAddDeviceActivity.lookOrAddDeviceActivity.finish();
				} catch (Exception e) {
				}
				IntentUtil.openActivity(this, LookOrAddDeviceActivity.class);
				finish();  
	            return true;  
	        }  
	        return super.onKeyDown(keyCode, event);
	}

}
