/*
 * Registers a patient by phone number in two steps: the code button checks the number and the
 * network, then posts an SMS-code request, and the register button checks the form, hashes the
 * password with MD5 and posts the registration. initData must run before either request, because
 * it fills device_token (a random push alias) and version, which registerdata sends. A successful
 * registration stores the returned id and token in preferences and in the User singleton. It then
 * sets the push alias through mHandler, resumes or stops push from the saved "push_start" value,
 * and opens BasicInformationActivity.
 */
package com.elvanix.patient.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elvanix.patient.R;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.CallbackRegisterBean;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.push.ExampleUtil;
import com.elvanix.patient.tools.Tools;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.CheckStrUtil;
import com.elvanix.patient.util.DaojishiUtil;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.MD5Util;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.util.SharedPreUtil;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Set;
import java.util.UUID;

import okhttp3.Call;

public class RegisterActivity extends BaseActivity {
    /**
     * These views are filled by ViewUtils.inject in onCreate, so they are null until then.
     */
    @ViewInject(R.id.tv_register_phone)
    EditText register_phone;
    @ViewInject(R.id.tv_register_yzm)
    EditText VerifyCode;
    @ViewInject(R.id.tv_get_yzm)
    TextView get_yzm;
    @ViewInject(R.id.tv_title_center)
    TextView title;
    @ViewInject(R.id.tv_register_password)
    EditText register_password;

    /**
     * The form values are captured at click time and read later by getSMS and registerdata; from
     * the moment registration starts, paw holds the MD5 hash rather than the typed password.
     */
    private String phoneStr, verifyCode, paw;

    @OnClick(R.id.tv_back)
    public void back(View v) {
        defaultFinish();
    }

    @OnClick(R.id.tv_get_yzm)
    public void onClick_get_yanzhengma(View v) {
        phoneStr = register_phone.getText().toString();
        // An invalid number only shows the error toast and sends nothing.
        if (CheckStrUtil.isMobileNO(phoneStr)) {
            // The request is sent only when the button text equals this exact label; with any
            // other text the click does nothing.
            if (get_yzm.getText().toString().equals("获取验证码")) {
                // Either Wi-Fi or mobile data counts as being online.
                if (Tools.isWifiConnected(RegisterActivity.this) || Tools.isMobileConnected(RegisterActivity.this)) {
                    getSMS();
                } else {
                    showToast("先请打开网络！");
                }
            }
        } else {
            showToast(getResources().getString(R.string.input_phone_error));
        }
    }

    @OnClick(R.id.tv_register)
    public void onClick_tv_register(View v) {
        // The checks run in order and stop at the first failure: phone format, non-empty code,
        // non-empty password, then a password of at least six characters.
        if (!CheckStrUtil.isMobileNO(register_phone.getText().toString())) {
            showToast(getResources().getString(R.string.input_phone_error));
        } else if (isEmpty(VerifyCode.getText().toString())) {
            showToast(getResources().getString(R.string.input_yzm1));
        } else if (isEmpty(register_password.getText().toString())) {
            showToast(getResources().getString(R.string.input_password));
        } else {
            paw = register_password.getText().toString();
            // Length is checked on the raw text before hashing, so "abc12" (5 characters) is
            // rejected and "abc123" passes.
            if (paw.length() < 6) {
                showToast(getResources().getString(R.string.password_length));
            } else {
                // An exception in this block is only logged, and registerdata still runs with
                // whatever values the fields held before.
                try {
                    verifyCode = VerifyCode.getText().toString();
                    phoneStr = register_phone.getText().toString();
                    // paw is overwritten by its hash, so only the hash is sent as "password".
                    paw = MD5Util.getMD5Code(paw);
                    // This replaces the field defaults "android" and "000" with the device model
                    // and the OS release string.
                    phone_type = Build.MODEL;
                    phone_version = Build.VERSION.RELEASE;
                } catch (Exception e) {
                    Log.e(TAG, "error: " + e.getMessage());
                }
                registerdata();
            }
        }
    }

    private void getSMS() {
        String url = UrlConfiger.getSMSCode;
        // The progress dialog is dismissed in both onError and onResponse.
        ProgressDialogUtil.getInstance().showPD(this);
        // userType is always sent as "0", and the connection times out after 10000 ms.
        OkHttpUtils.post().url(url).addParams("mobileNum", phoneStr).addParams("userType", "0").build()
                .connTimeOut(10000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ProgressDialogUtil.getInstance().dismiss();
                        ToastUtil.showToast(RegisterActivity.this, e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "onResponse: " + response);
                        ProgressDialogUtil.getInstance().dismiss();
                        // The response must be a JSON object with an int "status" and a string
                        // "msg"; msg is shown as a toast whatever the status is.
                        JsonParser parser = new JsonParser();
                        JsonElement element = parser.parse(response);
                        JsonObject obj = element.getAsJsonObject();
                        int status = obj.get("status").getAsInt();
                        String msgs = obj.get("msg").getAsString();
                        ToastUtil.showToast(RegisterActivity.this, msgs);
                        // Only status 1 starts the 60-second countdown on the code button.
                        if (status==1) {
                            DaojishiUtil.showDaojishi2(60, get_yzm);
                        }
                    }
                });
    }
    /**
     * These defaults are sent as phoneType and systemVersion if the assignments in
     * onClick_tv_register throw before reaching them.
     */
    private String phone_type="android";
    /**
     * A UUID with its dashes removed, made in initData; it is sent as jpushAlias and later set as
     * the push alias.
     */
    private String device_token;
    private String phone_version="000";
    private String version;

    private void registerdata() {
        String url = UrlConfiger.userRegister;
        Log.e(TAG, "registerdata: " + url);
        ProgressDialogUtil.getInstance().showPD(this);
        // All seven values go as form parameters in one POST with a 10-second connection timeout.
        OkHttpUtils.post().url(url).addParams("mobileNum", phoneStr)
                .addParams("verifyCode", verifyCode).addParams("password", paw)
                .addParams("jpushAlias",device_token).addParams("phoneType",phone_type).addParams("systemVersion",phone_version)
                .addParams("appVersion", version).build().connTimeOut(10000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ProgressDialogUtil.getInstance().dismiss();
                ToastUtil.showToast(RegisterActivity.this, e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                ProgressDialogUtil.getInstance().dismiss();
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(response);
                JsonObject obj = element.getAsJsonObject();
                int status = obj.get("status").getAsInt();
                String msgs = obj.get("msg").getAsString();
                ToastUtil.showToast(RegisterActivity.this, msgs);
                if (status == 1) {
                    // The "data" object is mapped to CallbackRegisterBean; its id and token are
                    // saved under "patient_id" and "token".
                    JsonObject data = obj.getAsJsonObject("data");
                    CallbackRegisterBean modle = new Gson().fromJson(data, CallbackRegisterBean.class);
                    SPUtils.put(RegisterActivity.this,"patient_id",modle.getId());
                    SPUtils.put(RegisterActivity.this,"token",modle.getTokenPatient());
                    setAlias(device_token);

                    // "push_start" defaults to 0 when unset, so push is resumed unless a non-zero
                    // value was saved earlier.
                    int notifyConfig = (Integer) SPUtils.get(RegisterActivity.this, "push_start", 0);
                    if (notifyConfig==0){
                        JPushInterface.resumePush(RegisterActivity.this);
                    }else{
                        JPushInterface.stopPush(RegisterActivity.this);
                    }

                    // The id is turned into a string by concatenating it with an empty string.
                    User.getInstance().setUserInfo(modle.getId() + "", modle.getTokenPatient(), modle.getMobile());
                    SharedPreUtil.getInstance().saveUser(User.getInstance());
                    // The next screen opens without finishing this activity.
                    IntentUtil.openActivity(RegisterActivity.this, BasicInformationActivity.class);
                }
            }
        });
    }

    private static final int MSG_SET_ALIAS = 1001;

    /**
     * The format check only logs; the alias is posted to mHandler either way.
     */
    private void setAlias(String alias) {
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            LogUtils.d( "alias  格式不对");
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }
    /**
     * The no-argument Handler uses the looper of the thread that builds the activity; it handles
     * only MSG_SET_ALIAS and passes null tags, so only the alias is set.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    LogUtils.d( "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
            }
        }
    };
    /**
     * Code 0 is logged as success. Code 6002 reposts the same alias after 60000 ms, but only if a
     * network is connected, so it retries each time 6002 comes back. Any other code is only
     * logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "设置 alias success";
                    LogUtils.d(logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtils.d(logs);
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        LogUtils.d("No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    LogUtils.d( logs);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Injection has to come before initData and initView, because both touch the injected
        // views.
        ViewUtils.inject(this);
        initData();
        initView();
    }

    @Override
    public void initData() {
        // Removing the dashes turns the 36-character UUID string into 32 hex characters.
        device_token = UUID.randomUUID().toString();
        device_token =device_token.replace("-","");
        version = IntentUtil.getAppVersion(this);
    }

    @Override
    public void initView() {
        title.setText(R.string.register_text);
    }
}
