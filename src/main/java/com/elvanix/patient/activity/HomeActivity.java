/*
 * Main screen that hosts five fragments in a NoScrollViewPager linked to a TabLayout with custom
 * tab views. On creation it may check for an app update, records the screen size in Configer and
 * asks app.manager to enable Bluetooth. Selecting page 0 posts the stored token to the server, and
 * a reply of "no" shows a dialog that can only be left by logging in again. Back must be pressed
 * twice within 2000 ms to close every collected activity. The static home_this field holds the
 * latest instance.
 */
package com.elvanix.patient.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.adapter.HomeAdapter;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UpdateManager;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.dto.TokenBean;
import com.elvanix.patient.entity.dto.UpdataBean;
import com.elvanix.patient.fragment.AssessmentFragment;
import com.elvanix.patient.fragment.HomeFragment;
import com.elvanix.patient.fragment.MessageFragment;
import com.elvanix.patient.fragment.MyFragment;
import com.elvanix.patient.fragment.TrainFragment;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.ActivityCollector;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.LogUtil;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.util.ToastUtil;
import com.elvanix.patient.view.NoScrollViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * TODO 主界面
 */
public class HomeActivity extends BaseActivity {
    @ViewInject(R.id.home_sc)
    private NoScrollViewPager Home_ViewPager;
    @ViewInject(R.id.home_tab_layout)
    private TabLayout tablayout;
    HomeAdapter adapter;
    private boolean isshow = true;
    private UpdateManager manager;
    /**
     * Static handle to the most recently created HomeActivity, assigned in initData.
     */
    public static HomeActivity home_this;
    /**
     * Kept as a field so the re-login button's listener can dismiss the same dialog it belongs to.
     */
    private Dialog KeyDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.getInstance().addActivity(this);

        setContentView(R.layout.activity_home);
        ViewUtils.inject(this);
        manager = new UpdateManager(HomeActivity.this);

        if (manager != null) {
            // The version check runs only when no download is in progress and DISCONNECTED_UPDATE
            // is false.
            if (!manager.isDownLoading()) {
                if (!Configer.DISCONNECTED_UPDATE) {
                    postCheckVersion();
                }
                // The flag is reset after being read, so a true value suppresses just one check.
                Configer.DISCONNECTED_UPDATE = false;
            }
        }
        initData();
        initView();
        // Any exception from askToEnable is reported only as a toast asking the user to turn on
        // Bluetooth.
        try {
            app.manager.askToEnable(this);
        } catch (Exception e) {
            ToastUtil.showToast(HomeActivity.this, "请先开启蓝牙设备");
        }
        Home_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 holds HomeFragment, so the token is checked each time the user comes back
                // to the home tab.
                if (position == 0) {
                    getToken();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initData() {
        home_this = this;
        initSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getToken() {
        String url = UrlConfiger.getTokenvalue;
        RequestParams params = new RequestParams();
        // The token comes from SPUtils, an empty string if none is stored, and is sent with type
        // "1" and the current user's id.
        params.addBodyParameter("token", SPUtils.get(getApplicationContext(), "token", "").toString());
        params.addBodyParameter("type", "1");
        params.addBodyParameter("userId", User.getInstance().getId());
        ProgressDialogUtil.getInstance().showPD(getApplicationContext());
        HttpUtilsManager.getInstance().doPost(getApplicationContext(), "获取token值", true,
                url, params, new ObjectCallback<TokenBean>() {

                    @Override
                    public void onSuccess(TokenBean model) {
                        // A null model does nothing, and any value other than exactly "no" leaves
                        // the user logged in.
                        if (model!=null) {
                            Log.e("===", "onSuccess: "+model.getData());
                            if (model.getData().equals("no")) {
                                Log.e("===", "onSuccess111: "+model.getData());
                                KeyDown = new Dialog(HomeActivity.this, R.style.DrakDialogStyle);
                                View view_Staff = LayoutInflater.from(HomeActivity.this).inflate(
                                        R.layout.dialog_re_login, null);
                                TextView btn = (TextView) view_Staff.findViewById(R.id.stop_btn);
                                TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
                                exit.setText("您当前使用的账号出现异常\n请重新登录");
                                btn.setText("重新登录");
                                exit.setPadding(0, dpTopx(HomeActivity.this, 30), 0, 0);
                                btn.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        KeyDown.dismiss();
                                        // Activities are closed before LoginActivity is opened, so
                                        // the login screen survives exitAll.
                                        ActivityCollector.getInstance().exitAll();
                                        IntentUtil.openActivity(HomeActivity.this, LoginActivity.class);
                                    }
                                });
                                KeyDown.setContentView(view_Staff);
                                KeyDown.setCanceledOnTouchOutside(false);
                                // With both cancel options off, neither an outside touch nor Back
                                // closes the dialog, which leaves the re-login button as the only
                                // way out.
                                KeyDown.setCancelable(false);
                                try {
                                    KeyDown.show();
                                } catch (Exception e) {
                                    LogUtil.e(HomeActivity.this, "ache_choose.show："
                                            + e);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        ProgressDialogUtil.getInstance().dismiss();
                    }
                });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void initView() {
        // List order fixes the tab index; index 0 must stay HomeFragment, since onPageSelected
        // checks the token for position 0.
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(new HomeFragment());
        list.add(new MessageFragment());
        list.add(new TrainFragment());
        list.add(new AssessmentFragment());
        list.add(new MyFragment());
        adapter = new HomeAdapter(getSupportFragmentManager(), list, this);
        Home_ViewPager.setAdapter(adapter);
        // Tabs are built from the adapter's pages, so this must come after setAdapter; the loop
        // then swaps each tab's view for adapter.getTabView(i).
        tablayout.setupWithViewPager(Home_ViewPager); // 这一行代码是关键！！
        for (int i = 0; i < tablayout.getTabCount(); i++) {
            TabLayout.Tab tab = tablayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(adapter.getTabView(i));
            }
        }

        // Marks the first tab's custom view as selected so it is highlighted from the start; it
        // relies on tab 0 having received a custom view above.
        tablayout.getTabAt(0).getCustomView().setSelected(true);


    }

    @Override
    public void initSize() {// 初始化屏幕大小
        // Width and height are in pixels; the density factor is stored as well so other code can
        // convert between dp and pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Configer.getInstance().setScreenW(metrics.widthPixels);
        Configer.getInstance().setScreenH(metrics.heightPixels);
        Configer.getInstance().setScreenDensity(metrics.density);
    }

    // 是否显示退出提示
    long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean results;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Example: a press at time t shows the toast and sets exitTime to t; a second press at
            // t+1500 differs by 1500, which is not above 2000, so the app exits; a press at t+2500
            // shows the toast again and restarts the window.
            if (System.currentTimeMillis() - exitTime > 2000) {

                ToastUtil.showToast(this, getResources().getString(R.string.app_exit));
                exitTime = System.currentTimeMillis();
            } else {
                onCloseADCs();

                // exitAll closes the registered activities, and finish also ends this one.
                ActivityCollector.getInstance().exitAll();
                finish();
            }

            // Back is always consumed here, so the default handling never finishes the activity.
            results = true;
        } else {
            results = super.onKeyDown(keyCode, event);
        }
        return results;
    }

    /**
     * 版本升级*
     */
    private void postCheckVersion() {
        String url = UrlConfiger.VersionUpdate;
        RequestParams params = new RequestParams();
        // The current version from getAppVersion is sent with clientType "11"; the server decides
        // whether an update exists.
        params.addBodyParameter("versionCode", getAppVersion());
        params.addBodyParameter("clientType", "11");
        HttpUtilsManager.getInstance().doVersionData(this, "检查版本更新", true,
                url, params, new ObjectCallback<UpdataBean>() {
                    @Override
                    public void onSuccess(UpdataBean bean) {

                        if (bean != null) {
                            // Both branches set the version and show the same notice text; the
                            // boolean tells the dialog whether the update is forced, and only the
                            // optional path registers a not-update listener, which does nothing.
                            if (bean.isIsForced()) {
                                manager.setVersion(bean.getVersionCode());
                                manager.showNoticeDialog("当前版本" + getAppVersion() + "\n" + "发现新版本" + bean.getVersionCode()
                                        + "\n" + "更新内容：" + "\n" + bean.getDescription(), true, bean.getDownloadUrl());
                            } else {
                                manager.setVersion(bean.getVersionCode());
                                manager.showNoticeDialog("当前版本" + getAppVersion() + "\n" + "发现新版本" + bean.getVersionCode()
                                        + "\n" + "更新内容：" + "\n" + bean.getDescription(), false, bean.getDownloadUrl());
                                manager.setOnNodeUpdateListener(new UpdateManager.onNodeUpdateListener() {

                                    @Override
                                    public void onNotUpdate() {

                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        // Any failure of the version request shows the same long toast about the
                        // network.
                        ToastUtil.showToastLong(HomeActivity.this,
                                "当前网络状态不好，请检查您的网络...");
                    }
                });
    }

}
