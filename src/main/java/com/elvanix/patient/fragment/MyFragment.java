/*
 * Builds the "my" tab: a titled page of rows, each of which opens one screen when clicked, namely
 * basic information, rehabilitation progress, devices, service and settings. The layout is
 * inflated and injected once and reused, as on the home tab.
 */
package com.elvanix.patient.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.activity.BasicInformationActivity;
import com.elvanix.patient.activity.LookOrAddDeviceActivity;
import com.elvanix.patient.activity.RehabilitationProgressActivity;
import com.elvanix.patient.activity.SystemSetActivity;
import com.elvanix.patient.activity.VipServiceActivity;
import com.elvanix.patient.util.IntentUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MyFragment extends Fragment{

    @ViewInject(R.id.tv_title_center)
    TextView title;
    @OnClick(R.id.ll_my_user_name)
    public void user_name(View v){
        Bundle b=new Bundle();
        // Passes "save" as "-5" to the basic-information screen, which reads that key.
        b.putString("save","-5");
        IntentUtil.openActivity(getActivity(), BasicInformationActivity.class,b);
    }
    @OnClick(R.id.ll_my_memger_rate)
    public void standard_progress(View v){
        IntentUtil.openActivity(getActivity(), RehabilitationProgressActivity.class);
    }
    @OnClick(R.id.ll_my_unkonw)
    public void device_manager(View v){
        IntentUtil.openActivity(getActivity(), LookOrAddDeviceActivity.class);
    }
    @OnClick(R.id.ll_my_about)
    public void add_service(View v){
        IntentUtil.openActivity(getActivity(), VipServiceActivity.class);
    }
    @OnClick(R.id.ll_my_set)
    public void system(View v){
        IntentUtil.openActivity(getActivity(), SystemSetActivity.class);
    }
    private View rootView;
    /**
     * The view is created once per fragment instance; later calls return the cached view after
     * detaching it, since a view can have only one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Logs the same tag as the home fragment, so log lines from the two tabs look alike.
        LogUtils.d("HomeFragment_onCreateView");
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my, null);
            ViewUtils.inject(this, rootView);
            setUserVisibleHint(true);
            initView();

        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Runs only when the view is first created, after injection has filled the title field.
     */
    private void initView() {
        title.setText(getResources().getString(R.string.my));

    }
}
