/*
 * Shows the result of a joint range-of-motion assessment, uploads it to the server and then lets
 * the patient continue, redo the assessment or leave. onCreate runs initData, initView and
 * standardAngle in that order: the first two read the joint name and stored preferences into
 * fields, and standardAngle computes ratio and then calls addEvaluate. The upload callback sets
 * CommitDate, which decides whether the enter_train button retries the upload or closes the BLE
 * device and moves on. The static Configer values are shared with other screens: their angles are
 * read here, and their accumulated lists are cleared on every exit path except the dialog shown
 * for a high ratio.
 */
package com.elvanix.patient.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.ActivityCollector;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.LogUtil;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.view.AccessAngleView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentResultActivity extends BaseActivity {
	@ViewInject(R.id.enter_train_btn)
	TextView enter_train;
	@ViewInject(R.id.again_assessment_btn)
	TextView again_assessment;
	@ViewInject(R.id.access_chartArea)
	LinearLayout layout;
	@ViewInject(R.id.traction_arm)
	ImageView traction_arm;
	@ViewInject(R.id.assessment_joint_name)
	TextView assessment_joint_name;
	@ViewInject(R.id.assessment_qu_angle)
	TextView assessment_qu_angle;
	@ViewInject(R.id.assessment_shen_angle)
	TextView assessment_shen_angle;
	/**
	 * Stays false until an upload succeeds; enter_train retries the upload while it is false.
	 */
	boolean CommitDate = false;
	/**
	 * Sent only when isAgain equals "-500"; nothing in this class assigns it beyond its empty
	 * initial value.
	 */
	public static String evaluateID = "";
	/**
	 * Set once in standardAngle and never negative; it stays 0 when the joint name matches none of
	 * its branches.
	 */
	float ratio = 0;
	String isAgain = "";
	/**
	 * Holds the qu angle and then the shen angle, in the order AccessAngleView receives them.
	 */
	ArrayList<Integer> integers = new ArrayList<Integer>();
	String jointName = "";
	String jointId = "";
	String train_id;
	@OnClick(R.id.enter_train_btn)
	public void enter_train(View view){
		if (CommitDate ) {
			// Exceptions are swallowed so that navigation still happens when the device reference
			// is already null.
			try {
				onCloseADCs();
				app.manager.cubicBLEDevice.disconnectedDevice();
				app.manager.cubicBLEDevice = null;
			} catch (Exception e) {
			}
			// For example, a knee with qu 10 and shen 120 gives 110/140 ≈ 0.79, which skips the
			// dialog and takes the else branch.
			if (ratio>=0.9f) {
			final Dialog standard = new Dialog(this, R.style.DrakDialogStyle);
			View view_Staff =  LayoutInflater.from(this).inflate(R.layout.dialog_standard_90, null);
			TextView standard_angle = (TextView) view_Staff.findViewById(R.id.standard_angle);
			TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
			// The cast truncates: a ratio of 0.957 shows "95%", while 1.1 would give 110 and is
			// shown as "100%".
			if ((int)(ratio*100)<=100) {
				standard_angle.setText((int)(ratio*100)+"%");
			}else {
				standard_angle.setText(100+"%");
			}
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					standard.dismiss();
					Bundle bundle = new Bundle();
					bundle.putString("assessment", "1");
					IntentUtil.openActivity(AssessmentResultActivity.this,RelieveDeviceActivity.class,bundle);
					finish();
				}
			});
			standard.setContentView(view_Staff);
			standard.setCanceledOnTouchOutside(false);
			// The dialog can't be cancelled, so the patient can leave only through its button,
			// which opens RelieveDeviceActivity.
			standard.setCancelable(false);
			try {
				standard.show();
			} catch (Exception e) {
			}
		}else {
			try {
				onCloseADCs();
				app.manager.cubicBLEDevice.disconnectedDevice();
				app.manager.cubicBLEDevice = null;
			} catch (Exception e) {
			}
			//移除内存单位
			Configer.qu_total_list.clear();
			Configer.shen_total_list.clear();
			Configer.all_time = 0;
			Configer.DISCONNECTED = false;
			Bundle bundle = new Bundle();
			bundle.putString("assessment", "1");
			IntentUtil.openActivity(this,RelieveDeviceActivity.class,bundle);
			finish();
		}
		}else{
			// Reached after a failed or pending upload, so the tap sends the same data again.
			addEvaluate();
		}
	}
	
	private ProgressDialog dialog;
	
	private void showProgressDialog() {
		// Each call creates a new dialog; the field keeps only the latest, which the upload
		// callbacks dismiss.
		dialog = new ProgressDialog(AssessmentResultActivity.this);
		dialog.setMessage("正在上传评定数据...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	String doneCount ;
	@OnClick(R.id.again_assessment_btn)
	public void again_assessment(View view){
		isAgain = "-500";
		// Persisted so that the next instance reads it in initView and addEvaluate then includes
		// evaluateID.
		SPUtils.put(AssessmentResultActivity.this, "isAgain", isAgain);
		IntentUtil.openActivity(this,ApparelPromptActivity.class);
		finish();
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this screen so that exitAll in the back-key dialog can finish it.
		ActivityCollector.getInstance().addActivity(this);
		
		setContentView(R.layout.activity_assessment_result);
		// Injection must run before initData and initView, because both use the annotated views.
		ViewUtils.inject(this);
		// The order matters: jointName is set here and used by later steps, and initView loads
		// isAgain before standardAngle triggers the upload.
		initData();
		initView();
		standardAngle();
	}

	android.app.Dialog KeyDown;
	private android.view.View angleView;
	private android.widget.LinearLayout.LayoutParams layoutParams;

	@Override
	public void initData() {

		// Defaults to an empty string, so no contains check matches and the chart takes the last
		// branch with true.
		jointName = SPUtils.get(AssessmentResultActivity.this, "chooseJointName", "").toString();
		
		assessment_qu_angle.setText(Configer.Assessment_qu_angle+"°");
		assessment_shen_angle.setText(Configer.Assessment_shen_angle+"°");
		integers.add(Configer.Assessment_qu_angle);
		integers.add(Configer.Assessment_shen_angle);
		//根据关节不同区分图形
		if (jointName.contains("左肘旋") ||jointName.contains("右肘旋") ) {
			angleView = new AccessAngleView(this, integers,false);
		}else if (jointName.contains("踝") || jointName.contains("腕")) {
			angleView = new AccessAngleView(this, integers,false);
		}else{
			angleView = new AccessAngleView(this, integers,true);
		}
		// Clears the container first, so repeated calls never stack several charts.
		layout.removeAllViews();
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// A bottom margin of 20 is converted through dpTopx before the chart is added.
		layoutParams.bottomMargin = dpTopx(AssessmentResultActivity.this, 20);
		layout.addView(angleView, layoutParams);
	}

	@Override
	public void initView() {
		
	    doneCount = SPUtils.get(AssessmentResultActivity.this, "doneCount", "").toString();
		jointId = SPUtils.get(AssessmentResultActivity.this, "JointID", "").toString();
		
		// The stored value replaces the field only when it is non-empty, so the field otherwise
		// keeps its own value.
		if (!SPUtils.get(AssessmentResultActivity.this, "isAgain", "").toString().equals("")) {
			isAgain = SPUtils.get(AssessmentResultActivity.this, "isAgain", "").toString();
		}
		if (jointName.contains("踝") ) {
			traction_arm.setImageResource(R.drawable.result_ankle_icon);
		}else if (jointName.contains("膝") ) {
			traction_arm.setImageResource(R.drawable.result_knee_icon);
		}else if (jointName.contains("腕")) {
			traction_arm.setImageResource(R.drawable.result_wrist_icon);
		}else if (jointName.contains("左肘旋") || jointName.contains("右肘旋") ) {
			traction_arm.setImageResource(R.drawable.result_xuan_icon);
			assessment_joint_name.setText(jointName);
			qu_angle_name.setText("最大旋前角  ");
			shen_angle_name.setText("最大旋后角  ");
			// Returns early so the angle labels set just above are kept.
			return;
		}else if (jointName.contains("左肘") || jointName.contains("右肘")) {
			traction_arm.setImageResource(R.drawable.result_elbow_icon);
			assessment_joint_name.setText(jointName);
			return;
		}
		// The ankle, knee and wrist branches, and unmatched names, fall through to here.
		assessment_joint_name.setText(jointName);
	}
	@ViewInject(R.id.qu_angle_name)
	TextView qu_angle_name;
	@ViewInject(R.id.shen_angle_name)
	TextView shen_angle_name;
	
	private void addEvaluate() {
		showProgressDialog();
		String url = UrlConfiger.addEvaluate;
		RequestParams params = new RequestParams();
		org.json.JSONObject obj = new org.json.JSONObject(); 
		try {
			Log.e("===", "planId: "+SPUtils.get(AssessmentResultActivity.this, "planId", "").toString());
			// Compares against the literal text "null", so the request then has an empty plan id
			// and the "首次" prefix in the name.
			if (SPUtils.get(AssessmentResultActivity.this, "planId", "").toString().equals("null")) {
				obj.put("trainningpanId","");
				obj.put("name", "首次"+SPUtils.get(AssessmentResultActivity.this, "chooseJointName", "").toString()+"主动评定");
			}else{
				obj.put("trainningpanId", SPUtils.get(AssessmentResultActivity.this, "planId", "").toString());
				obj.put("name", SPUtils.get(AssessmentResultActivity.this, "chooseJointName", "").toString()+"主动评定");
			}
			obj.put("patientId", User.getInstance().getId());
			obj.put("jointId", SPUtils.get(AssessmentResultActivity.this, "JointID", "").toString());
			obj.put("createDt", Configer.getTime5(System.currentTimeMillis()));
			obj.put("angleOfMaxBend", Configer.Assessment_qu_angle);
			obj.put("angleOfMaxStretch", Configer.Assessment_shen_angle);
			// Sends the absolute ratio computed in standardAngle as a string.
			obj.put("rehProgress", ratio+"");
			obj.put("levelOf5count",0);
			
			if (isAgain.equals("-500")) {
				obj.put("evaluateID", evaluateID);
			}
			Log.e("===", "obj: "+obj.toString());
			StringEntity entity = new StringEntity(obj.toString(), "UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		com.lidroid.xutils.util.LogUtils.d("-->>患者提交评定数据参数：" + obj.toString());

		params.addHeader("Content-Type", "application/json;charset=UTF-8");

		// On success CommitDate becomes true and the button is relabelled; on failure it stays
		// false, so the next tap uploads again.
		HttpUtilsManager.getInstance().doPostNoDTO(this, "患者提交评定数据", true, url, params,new ObjectCallback<String>() {
			@Override
			public void onSuccess(String data) {
				CommitDate = true;
				if (dialog != null) {
					dialog.dismiss();
				}
				enter_train.setText("评定完成");
				showToast("评定结果上传成功");
			}
			@Override
			public void onFailure(int errorCode, String errorString) {
				Log.e("===", "onFailure: "+errorString);
				CommitDate = false;
				if (dialog != null) {
					dialog.dismiss();
				}
				enter_train.setText("点击重传评定结果");
				showToast("评定结果上传失败");
			}
		});
	}
	public void standardAngle() {
		float standardAngle =0;
		//计算角度百分比
		standardAngle = Float.valueOf(Configer.Assessment_shen_angle-Configer.Assessment_qu_angle);
		if (jointName.contains("踝")) {
			ratio = standardAngle/115 ;
		}else if (jointName.contains("膝") ) {
			ratio = standardAngle/140 ;
		}else if (jointName.contains("腕")) {
			ratio = standardAngle/200 ;
		}else if (jointName.equals("左肘旋") || jointName.equals("右肘旋")) {
			ratio = standardAngle/200 ;
		}else if (jointName.equals("左肘") || jointName.equals("右肘")) {
			ratio = standardAngle/145 ;
		}
		if (ratio<0) {
			// Makes the ratio positive when the qu angle exceeds the shen angle.
			ratio = -ratio;
		}
		//提交评定结果
		addEvaluate();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean nKey = false;
		// Only the press of the back key is intercepted; its release and other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			
			KeyDown = new Dialog(this, R.style.DrakDialogStyle);
			View view_Staff = LayoutInflater.from(this).inflate(R.layout.dialog_stop_train, null);
			TextView cancel = (TextView) view_Staff.findViewById(R.id.stop_cancel);
			TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
			ImageView lian = (ImageView) view_Staff.findViewById(R.id.lian);
			android.widget.TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
			// Reuses the stop-training layout with its image hidden, its message replaced and its
			// top padding adjusted.
			lian.setVisibility(View.GONE);
			exit.setText("牵伸训练还没有完成\n是否退出?");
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
					// Confirming closes the device, clears the shared Configer state, finishes
					// every registered activity and opens HomeActivity.
					KeyDown.dismiss();
					try {
						onCloseADCs();
						app.manager.cubicBLEDevice.disconnectedDevice();
						app.manager.cubicBLEDevice = null;
					} catch (Exception e) {
					}
					//移除内存单位
					Configer.qu_total_list.clear();
					Configer.shen_total_list.clear();
					Configer.all_time = 0;
					Configer.DISCONNECTED = false;
					ActivityCollector.getInstance().exitAll();
					IntentUtil.openActivity(AssessmentResultActivity.this, HomeActivity.class);
				}
			});
			KeyDown.setContentView(view_Staff);
			KeyDown.setCanceledOnTouchOutside(false);
			try {
				KeyDown.show();
			} catch (Exception e) {
				LogUtil.e(this, "ache_choose.show：" + e);
			}
			// Returning true consumes the back press, so the activity is not finished by default
			// handling while the dialog is showing.
			nKey = true;
		} else {
			nKey = super.onKeyDown(keyCode, event);
		}
		return nKey;
	}
}
