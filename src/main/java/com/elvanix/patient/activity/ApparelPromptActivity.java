/*
 * Shows a prompt about the wearable device and stops the back key from closing it. The user must
 * tap one of two buttons: apparel_prompt_btn opens QuShenAssessmentActivity, and tv_title_left
 * opens DressDeviceJointActivity. The injected views are not used by the code shown.
 */
package com.elvanix.patient.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 穿戴设备 给用户的提示
 */
public class ApparelPromptActivity extends BaseActivity {
    @ViewInject(R.id.img_apparel_prompt_url)
    ImageView apparel_prompt_url;
    @ViewInject(R.id.apparel_prompt_h1)
    TextView apparel_prompt_h1;
    @ViewInject(R.id.apparel_prompt_h2)
    TextView apparel_prompt_h2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apparel_prompt);
        ViewUtils.inject(this);//初始化xUtils注解框架

        initData();
        initView();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back-key press, so the screen stays open. All other keys go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 点击返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @OnClick({R.id.apparel_prompt_btn})
    public void btn(View view) {
        IntentUtil.openActivity(this, QuShenAssessmentActivity.class);
        // Finishing after opening the next screen removes this prompt from the back stack, so
        // pressing back there does not return here.
        finish();
    }

    @OnClick({R.id.tv_title_left})
    public void apparel_prompt(View view) {
        IntentUtil.openActivity(this, DressDeviceJointActivity.class);
        finish();
    }


}
