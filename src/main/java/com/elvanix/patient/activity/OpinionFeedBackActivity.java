/*
 * Lets the user type free-text feedback and posts it as JSON together with their user id; the
 * screen closes once the server accepts it.
 */
package com.elvanix.patient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class OpinionFeedBackActivity extends BaseActivity {
    @ViewInject(R.id.log_out)
    TextView btnlog_out;
    @ViewInject(R.id.tv_title_center)
    TextView title;
    /**
     * Looked up by hand in onCreate after injection, unlike the other views, which are injected.
     */
    private EditText et_center;
    @OnClick(R.id.tv_back)
    public void back(View v){
        defaultFinish();
    }
    /**
     * Rejects blank or whitespace-only input with a toast before any request is made.
     */
    @OnClick(R.id.log_out)
    public void onClick_log_out(View v){
        if (et_center.getText().toString().trim().equals("")){
            ToastUtil.showToast(this,"请输入投诉内容");
        }else{
            postGetWords();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opption_feed_back);
        ViewUtils.inject(this);
        et_center = (EditText) getViewById(R.id.tv_opinion_center);
        initData();
        initView();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        title.setText(getResources().getString(R.string.opinion_feed_back));

    }

    /**
     * Sends the trimmed text, the current user's id and userType "0" as a UTF-8 JSON body. Any
     * exception while building the body is only printed, and the request goes out anyway. On
     * success a thank-you toast shows and the screen closes. On failure the server's message is
     * shown and the typed text stays for another try.
     */
    private void postGetWords(){
        String url = UrlConfiger.feedBack;
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("content",et_center.getText().toString().trim());
            object.put("userId", User.getInstance().getId());
            object.put("userType","0");
            params.setHeader("content-type", "application/json;charset=UTF-8");
            params.setBodyEntity(new StringEntity(object.toString(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtilsManager.getInstance().doPostNoDTO(this, "建议反馈", true, url, params, new ObjectCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                showToast("感谢你宝贵的意见");
                defaultFinish();
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                ToastUtil.showToast(OpinionFeedBackActivity.this,errorString);
            }
        });
    }
}
