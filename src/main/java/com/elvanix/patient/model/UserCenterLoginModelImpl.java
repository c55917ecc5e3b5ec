/*
 * Posts login params to the user-login endpoint and relays the UserCenterDTO result, or the
 * failure code and message, to the login listener.
 */
package com.elvanix.patient.model;

import android.content.Context;
import android.util.Log;

import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.contract.UserCenterLoginContract;
import com.elvanix.patient.entity.dto.UserCenterDTO;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.lidroid.xutils.http.RequestParams;

public class UserCenterLoginModelImpl implements UserCenterLoginContract.IUserCenterLoginModel {
    /**
     * Read from UrlConfiger once per instance, when the field initializer runs at construction.
     */
    String url = UrlConfiger.userLogin;

    @Override
    public void loadLoginData(Context context, RequestParams params, final UserCenterLoginContract.onLoginListener listener) {
        HttpUtilsManager.getInstance().doPostData(context, "账号登录", true, url, params, new ObjectCallback<UserCenterDTO>() {
            @Override
            public void onSuccess(UserCenterDTO model) {
                listener.onLoginSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onError(code, msg);
                // The failure message is also logged at info level after the listener has been
                // called.
                Log.i("===", "onFailure: "+msg);
            }
        });

    }
}
