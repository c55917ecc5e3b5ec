/*
 * Shows the patient's value-added service status. On create it asks the server whether the patient
 * is linked to a doctor. "0" switches the page to the non-member layout and "1" to the member
 * layout, and each then calls getPatinetPackage with that same flag. Any other result changes
 * nothing and makes no second request. The package response fills in price, content, name and
 * expiry only for "1"; the patient name is shown in both cases. Both requests show the shared
 * ProgressDialogUtil dialog, and their failure callbacks dismiss it and show the server's error
 * text.
 */
package com.elvanix.patient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.dto.VipDTO;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 增值服务页面
 */
public class VipServiceActivity extends BaseActivity {

    @ViewInject(R.id.tv_title_center)
    TextView title;
    @ViewInject(R.id.no_vip_bg)
    RelativeLayout no_vip_bg;
    @ViewInject(R.id.img_vip_icon)
    ImageView vip_icon;
    @ViewInject(R.id.vip_end_time)
    TextView vip_end_time;
    @ViewInject(R.id.tv_vip_h1)
    TextView tv_vip_h1;
    @ViewInject(R.id.vip_content1)
    TextView tv_vip_content1;
    @ViewInject(R.id.vip_content2)
    TextView tv_vip_content2;
    /**
     * Injected from the same ids as tv_vip_content1 and tv_vip_content2, so each pair refers to
     * one TextView.
     */
    @ViewInject(R.id.vip_content1)
    TextView vip_content1;
    @ViewInject(R.id.vip_content2)
    TextView vip_content2;
    @ViewInject(R.id.vip_service_1)
    TextView vip_service_1;
    @ViewInject(R.id.vip_service_time)
    TextView vip_service_time;
    @ViewInject(R.id.vip_service_money)
    TextView vip_service_money;
    @ViewInject(R.id.vip_store_phone)
    TextView vip_store_phone;
    @ViewInject(R.id.vip_store_phone1)
    TextView vip_store_phone1;
    @ViewInject(R.id.view_line)
    View view_line;
    @ViewInject(R.id.img_line)
    ImageView img_line;
    @ViewInject(R.id.now_id)
    TextView now_id;
    @ViewInject(R.id.ll_service1)
    LinearLayout ll_service1;
    @ViewInject(R.id.ll_service2)
    LinearLayout ll_service2;

    boolean relationDoctor;

    /**
     * 返回
     *
     * @param view
     */
    @OnClick(R.id.ll_title_left)
    public void back(View view) {
        defaultFinish();
    }

    /**
     * 拨打电话
     *
     * @param view
     */
    @OnClick(R.id.vip_store_phone)
    public void cell_phone(View view) {
        // Both phone views dial the same R.string.tell number. patientIsRelateDoctor makes exactly
        // one of them visible.
        systemCall(this, getResources().getString(R.string.tell));
    }

    @OnClick(R.id.vip_store_phone1)
    public void cell_phone1(View view) {
        systemCall(this, getResources().getString(R.string.tell));
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_service);
        // Injection must come before initData, because the request callbacks write to the injected
        // views.
        ViewUtils.inject(this);
        initData();
        initView();
    }

    @Override
    public void initData() {
        patientIsRelateDoctor();
    }

    @Override
    public void initView() {
        title.setText(R.string.add_service);
    }

    /**
     * 患者是否关联医生
     */
    private void patientIsRelateDoctor() {
        String url = UrlConfiger.patientIsRelateDoctor;
        RequestParams params = new RequestParams();
        // The patient id comes from the User singleton and is sent as a form field, not as JSON.
        params.addBodyParameter("patientId", User.getInstance().getId());
        ProgressDialogUtil.getInstance().showPD(VipServiceActivity.this);
        HttpUtilsManager.getInstance().doPostData(VipServiceActivity.this, "是否关联医生接口", true, url, params, new ObjectCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The result is compared as an exact string, so "0" and "1" are the only values
                // that update the page.
                if (result.equals("0")) {
                    no_vip_bg.setBackgroundResource(R.drawable.no_vip_bg);
                    vip_icon.setImageResource(R.drawable.no_vip_icon);
                    vip_end_time.setVisibility(View.GONE);
                    tv_vip_h1.setText(R.string.no_vip);
                    tv_vip_h1.setTextColor(getResources().getColor(R.color.color_bg_app));
                    tv_vip_content1.setVisibility(View.GONE);
                    tv_vip_content2.setVisibility(View.GONE);
                    // Non-members see neither service block nor divider, and vip_store_phone is
                    // the visible call button.
                    ll_service1.setVisibility(View.GONE);
                    ll_service2.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);
                    img_line.setVisibility(View.GONE);
                    vip_store_phone1.setVisibility(View.GONE);
                    vip_store_phone.setVisibility(View.VISIBLE);
                    getPatinetPackage("0");
                } else if (result.equals("1")) {
                    no_vip_bg.setBackgroundResource(R.drawable.vip_bg);
                    vip_icon.setImageResource(R.drawable.is_vip_icon);
                    tv_vip_h1.setText(R.string.is_vip);
                    tv_vip_h1.setTextColor(getResources().getColor(R.color.color_vip));
                    tv_vip_content1.setBackgroundResource(R.drawable.is_vip_content_icon);
                    tv_vip_content2.setBackgroundResource(R.drawable.is_vip_content_icon);
                    // Members get vip_store_phone1 as the call button.
                    vip_store_phone1.setVisibility(View.VISIBLE);
                    vip_store_phone.setVisibility(View.GONE);
                    getPatinetPackage("1");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                ProgressDialogUtil.getInstance().dismiss();
                ToastUtil.showToast(VipServiceActivity.this, errorString);
            }
        });

    }

    private void getPatinetPackage(final String vip) {
        String url = UrlConfiger.getPatinetPackage;
        RequestParams params = new RequestParams();
        params.addBodyParameter("patientId", User.getInstance().getId());
        ProgressDialogUtil.getInstance().showPD(VipServiceActivity.this);
        HttpUtilsManager.getInstance().doPostData(this, "获取患者增值服务", true, url, params, new ObjectCallback<VipDTO>() {
            @Override
            public void onSuccess(final VipDTO dto) {
                // vip is final so the callback can read it. Details are filled in only for "1", so
                // a "0" call updates just the patient name.
                if (vip.equals("1")) {
                    vip_service_money.setText(dto.getPrice() + "￥");
                    vip_service_time.setText(dto.getIncrementContent());
                    vip_content1.setText(dto.getGiftServiceContent1());
                    vip_content2.setText(dto.getGiftServiceContent2());
                    vip_service_1.setText(dto.getName());
                    // Status 0 switches to the expired look with grey backgrounds. Any other
                    // status shows the days left; for example, getExpireDay 12 gives "距离套餐到期12天".
                    if (dto.getStatus() == 0) {
                        vip_end_time.setText("您的服务已过期");
                        no_vip_bg.setBackgroundResource(R.drawable.service_end_bg);
                        tv_vip_content1.setBackgroundResource(R.drawable.service_hui_bg);
                        tv_vip_content2.setBackgroundResource(R.drawable.service_hui_bg);
                        img_line.setImageResource(R.drawable.service_end_line);
                    } else {
                        vip_end_time.setText("距离套餐到期" + dto.getExpireDay() + "天");
                    }
                }
                // Set whatever the flag, so non-members also see their name.
                now_id.setText(dto.getPatientName());
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                ProgressDialogUtil.getInstance().dismiss();
                ToastUtil.showToast(VipServiceActivity.this, errorString);
            }
        });
    }


}
