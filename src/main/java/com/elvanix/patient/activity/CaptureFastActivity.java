/*
 * Takes a barcode typed into the code view, checks its length and prefix letters, stores it in
 * Configer.joint_devNo and opens BluetoothSearchActivity, which reads that number.
 */
package com.elvanix.patient.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.elvanix.patient.MyApplication;
import com.elvanix.patient.R;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.view.IdentifyingCodeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CaptureFastActivity extends BaseActivity {

	//手动输入条形码
	@ViewInject(R.id.icv)
	IdentifyingCodeView et_txm;

	@OnClick(R.id.iv_title_left)
	public void back(View view) {
		defaultFinish();
	}

	//确定输入条形码
	@OnClick(R.id.device_capture)
	public void device_capture(View view){
		String result = et_txm.getTextContent();
		Log.e("===", "device_capture: " + result);
		// The length check uses the raw text and comes before any case handling; only exactly 14
		// characters reach the prefix test.
		if(result.length() == 14){
	    	// Upper-case "QS" or "QE" anywhere in the text is stored as typed; the
	    	// non-short-circuit "|" still evaluates every test.
	    	if(result.contains("QS") | result.contains("QE")){
				Configer.joint_devNo = result;
				IntentUtil.openActivity(CaptureFastActivity.this, BluetoothSearchActivity.class);
				finish();
			}
			else if(result.contains("qs") | result.contains("qe") | result.contains("Qs") | result.contains("qS") | result.contains("Qe") | result.contains("qE")){
				Configer.joint_devNo = result.trim().toUpperCase();
				IntentUtil.openActivity(CaptureFastActivity.this, BluetoothSearchActivity.class);
				finish();
			}else{
				showToast("请输入规范的条形码号！");
			}
		}else{
			showToast("条形码位数少于14位");
		}
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_fast);
		ViewUtils.inject(this);
		initData();
		initView();

		// The app field is assigned only after initData and initView have run.
		app = (MyApplication)getApplication();
	}


	@Override
	public void initData() {

	}



	@Override
	public void initView() {

	}
}
