/*
 * Registration model with two posts that report to one listener through separate callbacks. One
 * submits registration params and yields a UserCenterDTO. The other requests an SMS code and
 * yields its data as a String.
 */
package com.elvanix.patient.model;

import android.content.Context;

import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.contract.UserCenterRegisterContract;
import com.elvanix.patient.entity.dto.UserCenterDTO;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.lidroid.xutils.http.RequestParams;

public class UserCenterRegisterModelImpl implements UserCenterRegisterContract.IuserCenterModel {

    @Override
    public void loadUserCenterData(Context context, RequestParams params, final UserCenterRegisterContract.onUserCenterListener listener) {
        final String url = UrlConfiger.userRegister;
        HttpUtilsManager.getInstance().doPostData(context, "用户注册", true, url, params, new ObjectCallback<UserCenterDTO>() {
            @Override
            public void onSuccess(UserCenterDTO model) {
                listener.onSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only the message reaches onError here, while the SMS path passes both code and
                // message.
                listener.onError(msg);
            }
        });
    }

    @Override
    public void loadUserCenterSMSCode(Context context, RequestParams params, final UserCenterRegisterContract.onUserCenterListener listener) {
        final String url = UrlConfiger.getSMSCode;
        // Reuses the registration label. The String type argument makes onSuccess receive the
        // returned data as text.
        HttpUtilsManager.getInstance().doPostData(context, "用户注册", true, url, params, new ObjectCallback<String>() {
            @Override
            public void onSuccess(String data) {
                listener.onSuccessSMS(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // SMS failures go to onErrorSMS with their code, kept apart from registration
                // errors.
                listener.onErrorSMS(code, msg);
            }
        });
    }
}
