/*
 * Provides a base fragment whose content view is built once by the subclass and then reused
 * whenever the framework asks for the view again. onAttach records the class name, the application
 * instance and the host activity. onCreateView calls the abstract initView only while mContentView
 * is null; initView must call setContentView, since onCreateView returns mContentView and
 * getViewById reads it. setUserVisibleHint forwards visibility changes to the empty onUserVisible
 * and onUserInVisible hooks. getToken posts the stored token and, when the server answers "no",
 * shows a dialog that leads back to the login screen.
 */
package com.elvanix.patient.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvanix.patient.MyApplication;
import com.elvanix.patient.R;
import com.elvanix.patient.activity.LoginActivity;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.dto.TokenBean;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.ActivityCollector;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.SPUtils;
import com.lidroid.xutils.http.RequestParams;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{
    protected String TAG;
    protected BaseActivity mActivity;
    protected MyApplication mApp;
    protected View mContentView;
    private Dialog KeyDown;

    /**
     * Turns false once the login button in the relogin dialog is tapped; after that, later "no"
     * replies build no dialog.
     */
    private boolean isshow = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        TAG = getClass().getSimpleName();
        mApp = MyApplication.getsInstance();
        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException on attach.
        mActivity= (BaseActivity) activity;
    }

    /**
     * 设置Fragment要显示的布局
     *
     * @param layoutResID 布局 id
     */
    protected void setContentView(@LayoutRes int layoutResID) {
        // Inflates with the application context and no parent, so the root's layout attributes are
        // not resolved against a container; the result is kept in mContentView.
        mContentView = LayoutInflater.from(mApp).inflate(layoutResID, null);
    }

    /**
     * 替代findViewById方法
     */
    protected <VT extends View> VT getViewById(@IdRes int id) {
        // Unchecked cast: the caller's target type decides VT, so a mismatched id fails with
        // ClassCastException at the assignment. Calling this before setContentView fails because
        // mContentView is still null.
        return (VT) mContentView.findViewById(id);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each call, true or false, goes to one of the two hooks, so subclasses can react to
        // visibility changes by overriding only the hooks.
        if (isVisibleToUser) {
            onUserVisible();
        } else {
            onUserInVisible();
        }
    }

    public void onUserVisible() {
    }

    public void onUserInVisible() {
    }

    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs only on the first creation. Later creations reuse the view and its state,
        // so whatever initView starts is not repeated.
        if (mContentView == null) {
            initView(savedInstanceState);
        } else {
            // The reused view is removed from its previous parent because a view can only have one
            // parent.
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    /**
     * 获取token值
     */
    private void getToken() {
        String url = UrlConfiger.getTokenvalue;
        RequestParams params = new RequestParams();
        // The token is read from shared preferences with an empty default.
        params.addBodyParameter("token", SPUtils.get(getActivity(), "token", "").toString());
            params.addBodyParameter("type", "1");

        params.addBodyParameter("userId", User.getInstance().getId());
        ProgressDialogUtil.getInstance().showPD(getActivity());
        HttpUtilsManager.getInstance().doPost(getActivity(), "获取token值",
                true, url, params, new ObjectCallback<TokenBean>() {
                    @Override
                    public void onSuccess(TokenBean model) {
                        if (model != null) {
                            // Only a data value of "no" leads to the dialog; any other value does
                            // nothing.
                            if (model.getData().equals("no")) {
                                if (isshow) {
                                    KeyDown = new Dialog(getActivity(), R.style.DrakDialogStyle);
                                    View view_Staff = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_relogin, null);
                                    TextView login = (TextView) view_Staff.findViewById(R.id.login);
                                    login.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            KeyDown.dismiss();
                                            // After the dialog is dismissed, exitAll is called on
                                            // ActivityCollector, the login screen is opened, and
                                            // isshow is cleared so no further relogin dialog is
                                            // built.
                                            ActivityCollector.getInstance().exitAll();
                                            IntentUtil.openActivity(getActivity(), LoginActivity.class);
                                            isshow =false;
                                        }
                                    });
                                    KeyDown.setContentView(view_Staff);
                                    // Touches outside the dialog do not close it.
                                    KeyDown.setCanceledOnTouchOutside(false);
                                    // Any exception from show is swallowed, so in that case the
                                    // dialog simply does not appear.
                                    try {
                                        KeyDown.show();
                                    } catch (Exception e) {
                                    }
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
    /**
     * Builds the content view on first creation. It must call setContentView, because onCreateView
     * returns mContentView and would otherwise return null.
     */
    protected abstract void initView(Bundle savedInstanceState);
}
