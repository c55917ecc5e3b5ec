/*
 * Settings screen for push notifications, cache cleanup, feedback, about, version checking and
 * logout. onCreate sets the layout and then calls ViewUtils.inject, which binds the @ViewInject
 * fields and @OnClick handlers. initData and initView dereference those fields, so they must run
 * after the injection. The push switch state is stored in SPUtils under "push_start", where 0
 * means on and 1 means off, and each change is mirrored to JPush. The version check posts the app
 * version to the server and hands any returned update to a lazily created UpdateManager.
 */
package com.elvanix.patient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.elvanix.patient.R;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UpdateManager;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.dto.UpdataBean;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.ActivityCollector;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.DataCleanManager;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.util.ToastUtil;
import com.elvanix.patient.view.MySwitchView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SystemSetActivity extends BaseActivity {
	@ViewInject(R.id.tuisong_switchbtn)
	MySwitchView switchView;
	@ViewInject(R.id.tv_title_center)
	TextView title;
	@ViewInject(R.id.log_out)
	TextView btnlog_out;
	@ViewInject(R.id.tv_cache_size)
	TextView  tv_cache_size;
	@ViewInject(R.id.tv_version)
	TextView tv_version;
	/**
	 * 返回
	 */
	@OnClick(R.id.tv_back)
	public void back(View v) {

		defaultFinish();
	}

	/**
	 * 我要吐槽
	 * 
	 * @param v
	 */
	@OnClick(R.id.rl_complain)
	public void onClick_rl_complain(View v) {
		openActivity(OpinionFeedBackActivity.class);
	}

	/**
	 * 清除缓存
	 * 
	 * @param v
	 */
	@OnClick(R.id.rl_clean)
	public void onClick_rl_clean(View v) {

		// The button roles are crossed. The positive button carries the cancel label and has no
		// listener, so it just dismisses the dialog. The negative button carries the confirm label
		// and runs the cleanup.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("是否确定清除缓存？").setPositiveButton("取消",null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DataCleanManager.cleanInternalCache(getApplicationContext());
				DataCleanManager.cleanExternalCache(getApplicationContext());
				// Blanks the shown size rather than recomputing it after the deletion.
				tv_cache_size.setText("");
			}
		}).show();
	}
	/**
	 * 关于我们
	 * 
	 * @param v
	 */
	@OnClick(R.id.rl_clean_about_us)
	public void onClickAboutUS(View v) {
		openActivity(AboutAppActivity.class);
	}
	/**
	 * 版本更新
	 * 
	 * @param v
	 */
	@OnClick(R.id.rl_version_update)
	public void onClick_rl_version_update(View v) {
		// The manager is created on first click and then reused. It must exist before
		// postCheckVersion, because the success callback calls it without a null check.
		if (manager == null) {
			manager = new UpdateManager(this);
		}
		postCheckVersion();

	}
	private UpdateManager manager;

	/**
	 * 退出登录
	 * 
	 * @param v
	 */
	@OnClick(R.id.log_out)
	public void onClick_log_out(View v) {

		LogUtils.d("点击    退出登录");
		// The confirmation dialog appears only when the User singleton holds data. Otherwise a
		// toast reports that nobody is logged in.
		if (!User.getInstance().isNull()) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("亲，退出登录，将清除本地用户数据！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears the in-memory user and then the saved "patient_id", so the login
					// state does not survive a restart. It then finishes this screen, closes every
					// activity in ActivityCollector and opens LoginActivity.
					User.getInstance().setNull();
					SPUtils.remove(SystemSetActivity.this,"patient_id");
					defaultFinish();
					ActivityCollector.getInstance().exitAll();
					openActivity(LoginActivity.class);
					//清除蓝牙绑定的mac地址
					Configer.joint_bleMac = "";
				}
			}).setNegativeButton("取消", null).show();
		} else {
			showToast("您还没有登录");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_set);
		// Must follow setContentView so the annotated views can be found, and must precede
		// initData and initView.
		ViewUtils.inject(this);
		initData();
		initView();
	}

	@Override
	public void initData() {
		// When no value has been saved yet, the default is 0, so push starts out shown as on.
		boolean pushOn = (int) SPUtils.get(this, "push_start", 0) == 0 ? true:false;
		switchView.setOn(pushOn);
		/**
		 *设置推送开关
		 * */
		switchView.setOnSwitchStateChangeListener(new MySwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isOn) {
				LogUtils.d("当前消息推送  "+isOn);
				Log.i("====","当前消息推送: "+isOn);
				// On switches JPush back on and stores 0; off stops JPush and stores 1, matching
				// the reading in the line above.
				if(isOn){
					//Switch on
					JPushInterface.resumePush(SystemSetActivity.this);
					SPUtils.put(SystemSetActivity.this,"push_start",0);
				}else{
					//Switch off
					JPushInterface.stopPush(SystemSetActivity.this);
					SPUtils.put(SystemSetActivity.this,"push_start",1);
				}


			}
		});
	}

	@Override
	public void initView() {
		title.setText(getResources().getString(R.string.system));
		//设置缓存数据
		try {
			// Only the external cache directory is measured. On an exception the trace is printed
			// and the label keeps its layout text.
			tv_cache_size.setText(DataCleanManager.getCacheSize(getExternalCacheDir()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		//设置数据版本
		tv_version.setText("当前版本："+getAppVersion());
	}

	private void postCheckVersion() {
		String url = UrlConfiger.VersionUpdate;
		RequestParams params = new RequestParams();
		params.addBodyParameter("versionCode", getAppVersion());
		// Sends a fixed client type along with the current version name.
		params.addBodyParameter("clientType", "11");
		HttpUtilsManager.getInstance().doVersionData(this, "检查版本更新", true, url, params, new ObjectCallback<UpdataBean>() {
			@Override
			public void onSuccess(UpdataBean bean) {

				// A null bean is treated as already being up to date.
				if (bean != null) {
					// Both branches show the same notice text. The forced flag is passed as true
					// or false to showNoticeDialog.
					if (bean.isIsForced()) {
						// 强制更新
						manager.setVersion(bean.getVersionCode());
						manager.showNoticeDialog("当前版本" + getAppVersion() + "\n发现新版本" + bean.getVersionCode() + "\n更新内容：\n" + bean.getDescription(), true, bean.getDownloadUrl());
					} else {
						// 非强制更新
						manager.setVersion(bean.getVersionCode());
						manager.showNoticeDialog("当前版本" + getAppVersion() + "\n发现新版本" + bean.getVersionCode() + "\n更新内容：\n" + bean.getDescription(), false, bean.getDownloadUrl());
						// A non-forced update registers a listener whose decline callback does
						// nothing.
						manager.setOnNodeUpdateListener(new UpdateManager.onNodeUpdateListener() {
							@Override
							public void onNotUpdate() {
							}
						});
					}
				} else {
					showToast("当前版本已是最新版本!");
				}
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				// Any request failure is reported as a network problem.
				ToastUtil.showToastLong(SystemSetActivity.this, "当前网络状态不好，请检查您的网络...");
			}
		});
	}

}
