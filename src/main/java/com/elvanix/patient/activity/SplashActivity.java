/*
 * Shows the launch screen and plays a short sound, then posts GO_HOME after splashTime
 * milliseconds. If a patient_id is stored, the app logs in again with the saved phone and password
 * and sends device details. On success it stores the id and token, applies the push on/off
 * preference, registers a fresh random JPush alias, and opens HomeActivity. Failure or no stored
 * id leads to LoginActivity. The alias callback reposts MSG_SET_ALIAS after 60 s when registration
 * times out and the device is online.
 */
package com.elvanix.patient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elvanix.patient.MyApplication;
import com.elvanix.patient.R;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.dto.UserCenterDTO;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.push.ExampleUtil;
import com.elvanix.patient.util.ImageTools;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.util.SharedPreUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;

import java.util.Set;
import java.util.UUID;

public class SplashActivity extends Activity {
	String phoneStr;
	String password;

	private String device_token;

	/**
	 * Name of the preferences file opened in initData.
	 */
	public static final String SHAREDPREFERENCES_NAME = "first_pref";

	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	private static final int SPLASH_DELAY_MILLIS = 3000;
	private SharedPreferences guideConfigerPreferences;
	private static final String SPLASH_IMG_NAME = "splash";
	private static final int MSG_SET_ALIAS = 1002;

	private MediaPlayer player;
	private boolean isShowGuide;

	ImageView ivSplash;

	private int patientGuidePageBatchId = 0;
	int guideDownIndex;
	// 延迟时间，默认3秒
	int splashTime = 3000;

	/**
	 * 欢迎页
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When an existing task is only brought to the front, this instance finishes at once, so
		// the sound and the login do not run again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			setContentView(R.layout.activity_splash);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			MyApplication.getsInstance().initSystemBar(this, R.color.color_bg_app);
			ViewUtils.inject(this);
			playMusic();
			// initView creates device_token before GO_HOME can fire, and Login sends that token.
			initView();
			initData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GO_HOME:
					goHome();
					closeMusic();
					break;
				case GO_GUIDE:
					goGuide();
					closeMusic();
					// falls through to setting the alias
				case MSG_SET_ALIAS:
					LogUtils.d("Set alias in handler.");
					// msg.obj is the alias string. Tags are passed as null, and the result arrives
					// in mAliasCallback.
					JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
					break;
			}
			super.handleMessage(msg);
		}
	};

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
				case 0:
					logs = "设置 alias success";
					LogUtils.d(logs);
					break;

				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					LogUtils.d(logs);
					if (ExampleUtil.isConnected(getApplicationContext())) {
						// Retries after 60000 ms with the same alias, but only while a network is
						// connected. A retry can fail again and be scheduled again.
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
					} else {
						LogUtils.d("No network");
					}
					break;

				default:
					logs = "Failed with errorCode = " + code;
					LogUtils.d(logs);
			}
		}
	};

	private void setAlias(String alias) {
		// A malformed alias is only logged and is still posted.
		if (!ExampleUtil.isValidTagAndAlias(alias)) {
			LogUtils.d("alias  格式不对");
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	public void Login() {
		String url = UrlConfiger.userLogin;
		phoneStr = SPUtils.get(SplashActivity.this, "this_phone", "")
				.toString();
		password = SPUtils.get(SplashActivity.this, "this_pwd", "").toString(); // 存的是密码的 MD5，原样发送
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobileNum", phoneStr);
		params.addBodyParameter("password", password);
		// The same token is later passed to setAlias, so the alias sent here and the one
		// registered with JPush match.
		params.addBodyParameter("jpushAlias", device_token);
		try {

			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			String phone_type = android.os.Build.MODEL;

			try {
				tm.getDeviceId();
			} catch (SecurityException e) {
				// refused without the phone-state permission; the model and version below still go
			}
			String phone_version = Build.VERSION.RELEASE;
			if (phone_type == null) {
				params.addBodyParameter("phoneType", "未知设备");
			} else {
				params.addBodyParameter("phoneType", phone_type);
			}
			if (phone_version == null) {
				params.addBodyParameter("systemVersion", "未知系统");
			} else {
				params.addBodyParameter("systemVersion", phone_version);
			}
			params.addBodyParameter("appVersion", getAppVersion());
		} catch (Exception e) {
			params.addBodyParameter("phoneType", "未知设备");
			params.addBodyParameter("systemVersion", "未知系统");
			params.addBodyParameter("appVersion", getAppVersion());
		}

		HttpUtilsManager.getInstance().doPostData(SplashActivity.this, "账号登录", true, url, params,
				new ObjectCallback<UserCenterDTO>() {
					@Override
					public void onSuccess(UserCenterDTO modle) {
						Log.i("5555", "getTokenPatient: received");
						SPUtils.put(SplashActivity.this, "this_phone", phoneStr);
						SPUtils.put(SplashActivity.this, "this_pwd", password);
						SPUtils.put(SplashActivity.this, "patient_id", modle.getId());
						SPUtils.put(SplashActivity.this, "token", modle.getTokenPatient());

						// A stored 0, which is also the default, means push is enabled.
						int push_start = (int) SPUtils.get(SplashActivity.this, "push_start", 0);
						if (push_start == 0) {
							JPushInterface.resumePush(SplashActivity.this);
						} else {
							JPushInterface.stopPush(SplashActivity.this);
						}

						// The id is read back from preferences as a string after the put above.
						User.getInstance().setUserInfo(SPUtils.get(SplashActivity.this, "patient_id", "").toString(),
								modle.getTokenPatient(), phoneStr);
						LogUtils.d(User.getInstance().toString());
						SharedPreUtil.getInstance().saveUser(User.getInstance());

						setAlias(device_token);

						IntentUtil.openActivity(SplashActivity.this, HomeActivity.class);
						finish();
					}

					@Override
					public void onFailure(int errorCode, String errorString) {
						IntentUtil.openActivity(SplashActivity.this,
								LoginActivity.class);
						IntentUtil.defaultFinish(SplashActivity.this);
					}
				});
	}

	private void goHome() {
		// Only the presence of the key is checked, not its value.
		if (SPUtils.contains(SplashActivity.this, "patient_id")) {
			Login();
		} else {
			IntentUtil.openActivity(SplashActivity.this, LoginActivity.class);
			IntentUtil.defaultFinish(SplashActivity.this);
		}
	}

	protected void playMusic() {
		// Releases any earlier player first so that only one sound plays.
		closeMusic();
		try {
			player = MediaPlayer.create(this, R.raw.did);
			if (!player.isPlaying()) {
				player.start();
			}
			// Releases the player when the sound ends and nulls the field, so a later closeMusic
			// does nothing.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					player.stop();
					player.release();
					player = null;
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	protected void closeMusic() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	private void goGuide() {

	}

	public void initData() {
		guideConfigerPreferences = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public void initView() {
		// 极光推送别名
		device_token = UUID.randomUUID().toString();
		// A new 32-character hex alias is made on each launch by removing the four dashes from a
		// random UUID.
		device_token = device_token.replace("-", "");
		jumpTo(null);
	}

	private void showSplash() {
		// Loads a cached splash image from external storage and shows it only when the app is not
		// on its first run.
		Bitmap bitmap = ImageTools.getPhotoFromSDCard(ImageTools.getSDPath() + "/ikcarepatient/splash/", SPLASH_IMG_NAME);
		if (bitmap != null && !SharedPreUtil.getInstance().getIsFirst()) {
			ivSplash.setImageBitmap(bitmap);
		}
	}

	public void jumpTo(Integer delayTime) {
		// The argument is ignored, so the delay is always splashTime, which is 3000 ms.
		mHandler.sendEmptyMessageDelayed(GO_HOME, splashTime);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//判断用户是否点击了退出按钮
		// Back is consumed during the splash, so the user cannot leave before the redirect.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns the package versionName, or "" if the lookup throws.
	 */
	public String getAppVersion() {
		String appVersion;
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			appVersion = packageInfo.versionName;
		} catch (Exception e) {
			appVersion = "";
			e.printStackTrace();
		}
		return appVersion;
	}
}
