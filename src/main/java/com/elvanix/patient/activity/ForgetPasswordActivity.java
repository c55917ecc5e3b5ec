/*
 * Resets a forgotten password using a phone number, an SMS verification code and a new password.
 * The get-code button checks the phone with CheckStrUtil.isMobileNO and asks
 * HttpUtilsManager.postMSG2 to send a code, handing it the button view. The confirm button
 * validates the inputs and copies them into fields, which postFixPassword then posts to the
 * modifyPassword URL. On success a toast is shown and ActivityCollector.exit is called, while a
 * failure toasts the server's message.
 */
package com.elvanix.patient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.ActivityCollector;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.CheckStrUtil;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.MD5Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * TODO 忘记密码类
 */
public class ForgetPasswordActivity extends BaseActivity {
    @ViewInject(R.id.tv_title_center)
    TextView title;// 标题
    @ViewInject(R.id.tv_new_password)
    EditText new_password;
    @ViewInject(R.id.tv_forgetPsd_phone)
    EditText forgetPsd_phone;
    @ViewInject(R.id.tv_forgetPsd_yzm)
    EditText VerifyCode;
    @ViewInject(R.id.tv_forgetPsd_get_yzm)
    TextView get_yzm;
    /**
     * Set by the confirm handler just before postFixPassword runs; phoneStr and verifyCode are
     * read from these fields rather than passed in.
     */
    private String paw;
    private String phoneStr, verifyCode, version;

    @OnClick(R.id.btn_back)
    public void back(View v) {
        defaultFinish();
    }

    /**
     * TODO 获取验证码
     */
    @OnClick(R.id.tv_forgetPsd_get_yzm)
    public void onClick_get_yanzhengma(View v) {
        String mobile = forgetPsd_phone.getText().toString();
        if (CheckStrUtil.isMobileNO(mobile)) {
            phoneStr = mobile;
            // A code is requested only while the button shows its initial label, so taps while it
            // shows any other text do nothing.
            if (get_yzm.getText().toString().equals("获取验证码")) {
                HttpUtilsManager.getInstance().postMSG2(ForgetPasswordActivity.this, phoneStr, get_yzm);
            }
        } else {
            showToast(getResources().getString(R.string.input_phone_error));
        }
    }

    /**
     * TODO 确定修改密码
     */
    @OnClick(R.id.tv_register)
    public void onClick_tv_register(View v) {
        // The checks stop at the first failure and show one toast each: phone format, then code
        // present, then password present, then password length.
        if (!CheckStrUtil.isMobileNO(forgetPsd_phone.getText().toString())) {
            showToast(getResources().getString(R.string.input_phone_error));
        } else if (isEmpty(VerifyCode.getText().toString())) {
            showToast(getResources().getString(R.string.input_yzm1));
        } else if (isEmpty(new_password.getText().toString())) {
            showToast(getResources().getString(R.string.input_password));
        } else {
            paw = new_password.getText().toString();
            // Length counts characters, so a 5-character password is rejected and a 6-character
            // one is accepted.
            if (paw.length() < 6) {
                showToast(getResources().getString(R.string.password_length));
            } else {
                verifyCode = VerifyCode.getText().toString();
                // The phone is read again here rather than taken from the get-code step, so
                // whatever number is in the field now is what gets sent.
                phoneStr = forgetPsd_phone.getText().toString();
                postFixPassword(paw);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forger_password);
        ViewUtils.inject(this);
        initData();
        initView();
    }

    @Override
    public void initData() {
        //获取版本号
        version = IntentUtil.getAppVersion(this);
    }

    @Override
    public void initView() {
        title.setText(getResources().getString(R.string.forget_password));
    }

    /**
     * TODO 修改密码
     */
    private void postFixPassword(String paw) {
        String url = UrlConfiger.modifyPassword;
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobileNum", phoneStr);
        params.addBodyParameter("verifyCode", verifyCode);
        // Only the MD5 hash from MD5Util is sent, never the typed text; userType is always "0" for
        // this request.
        params.addBodyParameter("password", MD5Util.getMD5Code(paw));
        params.addBodyParameter("userType", "0");
        HttpUtilsManager.getInstance().doPost(this, "修改密码", true,
                url, params, new ObjectCallback<Object>() {
                    @Override
                    public void onSuccess(Object modle) {
                        showToast(getResources().getString(R.string.forget_fix_success));
                        // After the success toast, closing is handed to ActivityCollector.exit
                        // rather than finishing this activity directly.
                        ActivityCollector.getInstance().exit();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        // The server's error text is shown unchanged.
                        showToast(errorString);
                    }
                });
    }
}
