/*
 * Shows the about screen. The title comes from the about_app string, and the version label is "v"
 * followed by getAppVersion. The back icon calls defaultFinish, and tapping the log_out view
 * passes the tell string to systemCall.
 */
package com.elvanix.patient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.util.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于应用
 */
public class AboutAppActivity extends BaseActivity {

    @ViewInject(R.id.tv_title_center)
    TextView title;
    @ViewInject(R.id.log_out)
    TextView btnlog_out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        // Injection looks up views in the layout set above, so it must come after setContentView.
        // It must also come before initView, which uses title.
        ViewUtils.inject(this);
        initData();
        initView();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        title.setText(getResources().getString(R.string.about_app));
        TextView tv_version = (TextView) getViewById(R.id.about_version);//版本号
        tv_version.setText("v" + getAppVersion());
    }


    @OnClick(R.id.iv_title_back)
    public void back(View view) {
        defaultFinish();
    }

    @OnClick(R.id.log_out)
    public void onClick_log_out(View view) {
        systemCall(this, getResources().getString(R.string.tell));
    }

}
