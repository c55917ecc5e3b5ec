/*
 * Shows the device whose number is in Configer.joint_devNo and lets the patient activate it.
 * onCreate stores the instance in the static searchActivity field, then initData either fetches
 * the device through getByNo or closes the screen with a toast when the number is empty. A
 * successful lookup fills the labels, picks a joint icon and shows the next button. Tapping that
 * button runs activeDevices, which on success writes the preference flag read by
 * BluetoothConnectOverActivity and opens BluetoothConnectActivity. onResume rebuilds a
 * bottom-sheet dialog each time, and onPause dismisses it.
 */
package com.elvanix.patient.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.DTO;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.dto.JointDTO;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class BluetoothSearchActivity extends BaseActivity {
	
	@ViewInject(R.id.tv_title_center)
	TextView title;
	
	@ViewInject(R.id.img_device_icon)
	ImageView device_icon;
	
	@ViewInject(R.id.tv_device_id)
	TextView device_id;
	
	@ViewInject(R.id.tv_device_joint)
	TextView device_joint;
	
	@ViewInject(R.id.tv_device_date)
	TextView device_date;
	
	@ViewInject(R.id.tv_device_next)
	TextView device_next;

	String limbID = "";
	
	String isSame = "-100";

	private Dialog noMatchDialog;

	/**
	 * Set in onCreate so other screens can reach the current instance.
	 */
	public static BluetoothSearchActivity searchActivity;
	
	
	@OnClick(R.id.iv_title_left)
	public void back(View view) {
		IntentUtil.defaultFinish(this);
	}
	@OnClick(R.id.tv_device_next)
	public void device_next(View view){
			try {
				// Activation is requested only when askToEnable returns false; when it returns true
				// the tap does nothing. Any exception from the check shows the Bluetooth prompt
				// instead.
				if(!app.manager.askToEnable(this)){
					activeDevices(Configer.joint_devNo);
				}
			} catch (Exception e) {
				ToastUtil.showToast(BluetoothSearchActivity.this, "请先开启蓝牙设备");
			}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blue_search);
		ViewUtils.inject(this);
		searchActivity = this;
		initData();
		initView();
	}

	@Override
	public void initData() {
		// CaptureFastActivity sets Configer.joint_devNo before opening this screen; an empty
		// number means no barcode was entered, so the screen closes at once.
		if(!"".equals(Configer.joint_devNo)){
			getByNo(Configer.joint_devNo);
		}else{
			finish();
			ToastUtil.showToast(this, "请扫描条形码!");
		}
	}


	/**
	 * Counts characters one by one and returns 0 for null, so "QS12" gives 4, the same as length()
	 * for any non-null string.
	 */
	public static int length(String value) {
		int valueLength = 0;
		if(value == null){
		}else{
			char[] chars = value.toCharArray();
			for (int i = 0; i < chars.length; i++) {
					valueLength++;
			}
		}
		return valueLength;
	}
	
	
	
	@Override
	public void initView() {
		title.setText(R.string.device_btn);
	}
	
	//根据设备编号获取信息
	private void getByNo(String devNo){
		String url = UrlConfiger.getByNo;
		RequestParams params = new RequestParams();
		params.addBodyParameter("devNo", devNo);
		ProgressDialogUtil.getInstance().showPD(BluetoothSearchActivity.this);
		HttpUtilsManager.getInstance().doPostData(BluetoothSearchActivity.this, "根据设备编号获取设备信息", true, url, params, new ObjectCallback<JointDTO>() {

			@Override
			public void onSuccess(JointDTO dto) {
				// A null dto leaves the labels as they are, but the next button is still shown
				// below.
				if(dto != null){
					device_id.setText(dto.getDevNo());
					device_joint.setText(dto.getJointName());
					device_date.setText(dto.getActiveDt());
					// The joint name must match one of ten exact strings, each mapped to the
					// drawable for that side and joint; any other name keeps the layout's default
					// icon.
					if(dto.getJointName().equals("右腕")){
						device_icon.setImageResource(R.drawable.add_right_wrist_icon);
					}else if(dto.getJointName().equals("左腕")){
						device_icon.setImageResource(R.drawable.add_left_wrist_icon);
					}else if(dto.getJointName().equals("左肘")){
						device_icon.setImageResource(R.drawable.add_left_elbow_icon);
					}else if(dto.getJointName().equals("右肘")){
						device_icon.setImageResource(R.drawable.add_right_elbow_icon);
					}else if(dto.getJointName().equals("右肘旋")){
						device_icon.setImageResource(R.drawable.add_right_xuan_icon);
					}else if(dto.getJointName().equals("左肘旋")){
						device_icon.setImageResource(R.drawable.add_left_xuan_icon);
					}else if(dto.getJointName().equals("左踝")){
						device_icon.setImageResource(R.drawable.add_left_ankle_icon);
					}else if(dto.getJointName().equals("右踝")){
						device_icon.setImageResource(R.drawable.add_right_ankle_icon);
					}else if(dto.getJointName().equals("左膝")){
						device_icon.setImageResource(R.drawable.add_left_knee_icon);
					}else if(dto.getJointName().equals("右膝")){
						device_icon.setImageResource(R.drawable.add_right_knee_icon);
					}
				}
				// The button becomes visible on every success callback, so activation can start
				// even when no details arrived.
				device_next.setVisibility(View.VISIBLE);
			}
			@Override
			public void onFailure(int errorCode, String errorString) {
				ProgressDialogUtil.getInstance().dismiss();
				ToastUtil.showToast(BluetoothSearchActivity.this, errorString);
				// Hiding the button on failure stops activation of a device whose details could
				// not be loaded.
				device_next.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(this.noMatchDialog != null){
			this.noMatchDialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // A new dialog replaces the previous one on every resume; its stop button opens
        // BasicInformationActivity and closes this screen, while go_on only dismisses the dialog.
        this.noMatchDialog = new Dialog(BluetoothSearchActivity.this,R.style.Theme_Design_BottomSheetDialog);
        View view = LayoutInflater.from(BluetoothSearchActivity.this).inflate(R.layout.nomatch, null);
        TextView btn = (TextView) view.findViewById(R.id.stop_btn);
        TextView go_on = (TextView) view.findViewById(R.id.go_on);
        noMatchDialog.setContentView(view);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The bundle carries the key "change" with the same value as its extra for
            	// BasicInformationActivity.
            	Bundle b = new Bundle();
				b.putString("change", "change");
            	IntentUtil.openActivity(BluetoothSearchActivity.this,BasicInformationActivity.class,b);
    			finish();
        	}
        });
        go_on.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noMatchDialog.dismiss();
			}
		});
	}
	
	
	//激活设备
	private void activeDevices(String devNo){
		String url = UrlConfiger.activeDevices;
		RequestParams params = new RequestParams();
		// Activation sends the patient id from the User singleton together with the device number.
		params.addBodyParameter("patientId", User.getInstance().getId());
		params.addBodyParameter("devNo", devNo);
		ProgressDialogUtil.getInstance().showPD(BluetoothSearchActivity.this);
		HttpUtilsManager.getInstance().doPostData(BluetoothSearchActivity.this, "激活设备", true, url, params, new ObjectCallback<DTO>() {
			@Override
			public void onSuccess(DTO dto) {
				// The flag is written before leaving, so BluetoothConnectOverActivity later routes
				// to the home screen instead of the device list.
				SPUtils.put(BluetoothSearchActivity.this, "BluetoothSearchActivity", "BluetoothSearchActivity");
				IntentUtil.openActivity(BluetoothSearchActivity.this,BluetoothConnectActivity.class);
	 			finish();
			}
			@Override
			public void onFailure(int errorCode, String errorString) {
				ProgressDialogUtil.getInstance().dismiss();
				ToastUtil.showToast(BluetoothSearchActivity.this, errorString);
				// After a failed activation the button stays hidden, so another attempt needs the
				// screen to be opened again.
				device_next.setVisibility(View.GONE);
			}
		});
	}	
}
