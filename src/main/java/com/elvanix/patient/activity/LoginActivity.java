/*
 * Phone-and-password login screen. It checks the input, sends the credentials and some device
 * details through a login presenter, and on success saves the session and moves to the home
 * screen. A click on the login button builds the request, and the presenter answers through
 * showError or setUserCenterLoginData. On success it stores the phone, the MD5 of the password,
 * the patient id and the token in preferences and in the User singleton. It then resumes or stops
 * push from a stored setting and registers a random alias with JPush through a Handler that
 * retries after timeouts.
 */
package com.elvanix.patient.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elvanix.patient.MyApplication;
import com.elvanix.patient.R;
import com.elvanix.patient.contract.UserCenterLoginContract;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.dto.UserCenterDTO;
import com.elvanix.patient.presenter.UserCenterLoginPresenterImpl;
import com.elvanix.patient.push.ExampleUtil;
import com.elvanix.patient.tools.Tools;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.CheckStrUtil;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.MD5Util;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.util.SharedPreUtil;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Set;
import java.util.UUID;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements UserCenterLoginContract.IUserCenterLoginView {

    @ViewInject(R.id.tv_login_phone)
    EditText login_phone;
    @ViewInject(R.id.tv_login_password)
    EditText login_password;
    @ViewInject(R.id.tv_login_btn)
    TextView login_btn;
    @ViewInject(R.id.tv_login_register_btn)
    TextView register_btn;
    /**
     * Kept from the last login click so that setUserCenterLoginData can store the same phone and
     * password hash that were sent.
     */
    String password;
    String phoneStr;
    /**
     * Made in initView and reused twice: as jpushAlias in the login request and as the alias
     * passed to setAlias after success.
     */
    private String device_token;
    private String version;
    private int t;
    private static final int MSG_SET_ALIAS = 1001;
    private UserCenterLoginContract.IUserCenterLoginPresenter mUserCenterLoginPresenter;

    /**
     * The checks run in this order: empty phone, phone format, password under 6 characters. A
     * request is built and sent only when all of them pass.
     */
    @OnClick(R.id.tv_login_btn)
    public void onclick_tv_login(View v) {
        if (TextUtils.isEmpty(login_phone.getText().toString())) {
            ToastUtil.showToast(this, getResources().getString(R.string.input_phone));
        } else if (!CheckStrUtil.isMobileNO(login_phone.getText().toString())) {
            ToastUtil.showToast(this, getResources().getString(R.string.input_phone_error));
        } else {
            String paw = login_password.getText().toString();
            if (paw.length() < 6) {
                showToast(getResources().getString(R.string.password_length));
            } else if (!TextUtils.isEmpty(login_password.getText().toString())) {
                this.password = login_password.getText().toString();
                this.phoneStr = login_phone.getText().toString();
                // The password is sent as its MD5 hash, which is the same value later stored as
                // this_pwd.
                RequestParams params = new RequestParams();
                params.addBodyParameter("mobileNum", phoneStr);
                params.addBodyParameter("password", MD5Util.getMD5Code(password));
                params.addBodyParameter("jpushAlias", this.device_token);
                //上传设备型号+系统版本+app版本号
                try {
                    // A missing model or release value falls back to a placeholder label. If
                    // anything here throws, all three device fields are added again with the
                    // placeholders and the app version.
                    String phone_type = Build.MODEL;
                    String phone_version = Build.VERSION.RELEASE;
                    if (phone_type == null) {
                        phone_type = "未知设备";
                    }
                    params.addBodyParameter("phoneType", phone_type);
                    if (phone_version == null) {
                        phone_version = "未知系统";
                    }
                    params.addBodyParameter("systemVersion", phone_version);
                    params.addBodyParameter("appVersion", get_App_Version());
                } catch (Exception e) {
                    params.addBodyParameter("phoneType", "未知设备");
                    params.addBodyParameter("systemVersion", "未知系统");
                    params.addBodyParameter("appVersion", get_App_Version());
                }
                // Without Wi-Fi or mobile data no request is made. Otherwise the progress dialog
                // is shown before the presenter call, and showError dismisses it on failure.
                if (Tools.isWifiConnected(this) || Tools.isMobileConnected(this)) {
                    ProgressDialogUtil.getInstance().showPD(this);
                    mUserCenterLoginPresenter.getUserCenterLoginData(params, this);
                } else {
                    showToast("先请打开网络！");
                }


            } else {
                ToastUtil.showToast(this, getResources().getString(R.string.input_password));
            }
        }
    }


    @OnClick(R.id.tv_login_register_btn)
    public void onClickRegister(View view) {
        IntentUtil.openActivity(this, RegisterActivity.class);

    }

    @OnClick(R.id.tv_forget_paw)
    public void onclick_tv_forget_paw(View v) {
        IntentUtil.openActivity(this, ForgetPasswordActivity.class);
    }

    /**
     * Runs the alias registration on the main thread. setAlias sends the first message, and
     * mAliasCallback sends it again on timeout.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    LogUtils.d("Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Code 0 is success. Code 6002 is a timeout: when the network is up it schedules another
     * MSG_SET_ALIAS after 1000 * 60 = 60000 ms, and each further timeout schedules one more. All
     * other codes are only logged.
     */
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

    /**
     * The validity check only writes a log line; the message is sent either way.
     */
    private void setAlias(String alias) {
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            LogUtils.d("alias  格式不对");
        }
        mHandler.sendMessage(
                mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * Injection has to come before initView and initData, because initData reads the injected
     * phone field. The presenter has to exist before any login click reaches it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyApplication.getsInstance().initSystemBar(this,R.color.color_login);
        ViewUtils.inject(this);
        mUserCenterLoginPresenter = new UserCenterLoginPresenterImpl(this);
        initView();
        initData();
    }

    /**
     * Fills the phone field from the this_phone preference, or leaves it empty when nothing was
     * saved.
     */
    @Override
    public void initData() {
        // 绑定电话；密码只存其 MD5，不能回填
        login_phone.setText(SPUtils.get(this, "this_phone", "").toString());
    }

    @Override
    public void initView() {
        // A 36-character UUID with its four dashes removed leaves 32 hex characters.
        device_token = UUID.randomUUID().toString();
        device_token = device_token.replace("-", "");
        version = IntentUtil.getAppVersion(this);
    }

    @Override
    public void showError(int code, String errorString) {
        ProgressDialogUtil.getInstance().dismiss();
        ToastUtil.showToast(this, errorString);
    }

    /**
     * Called by the presenter after a successful login. It saves the session before registering
     * the alias and leaving the screen.
     */
    @Override
    public void setUserCenterLoginData(UserCenterDTO userCenterDTO) {

        SPUtils.put(this, "this_phone", phoneStr);  //  绑定电话
        SPUtils.put(this, "this_pwd", MD5Util.getMD5Code(password)); //  绑定密码的 MD5，即服务器收到的值
        SPUtils.put(this, "patient_id", userCenterDTO.getId());
        SPUtils.put(this, "token", userCenterDTO.getTokenPatient());
        // A push_start of 0, which is also the default when unset, resumes push; any other value
        // stops it.
        if ((Integer) SPUtils.get(this, "push_start", 0) == 0) {
            JPushInterface.resumePush(this); //  重新启动极光推送服务
        } else {
            JPushInterface.stopPush(this); //  禁用极光推送服务
        }
        // The id is read back from preferences as a string, and the filled User singleton is then
        // saved through SharedPreUtil.
        User.getInstance().setUserInfo(SPUtils.get(this, "patient_id", "").toString(), userCenterDTO.getTokenPatient(), phoneStr);
        LogUtils.d(User.getInstance().toString());
        SharedPreUtil.getInstance().saveUser(User.getInstance());
        // The alias is registered before leaving. Finishing the login screen keeps the back key
        // from returning to it.
        setAlias(this.device_token);
        IntentUtil.openActivity(this, HomeActivity.class);
        finish();
    }
}
