/*
 * Declares the registration wiring, with two requests on every layer: the user-center registration
 * itself and an SMS code request. The model reports both through one listener, where registration
 * success carries a user-center object and SMS success carries a string.
 */
package com.elvanix.patient.contract;

import android.content.Context;

import com.elvanix.patient.entity.dto.UserCenterDTO;
import com.lidroid.xutils.http.RequestParams;

public class UserCenterRegisterContract {

    // ********************
    // 管道，用来通信交互
    // ********************

    /**
     * 功能：把获取的数据返回给View层
     * */
    public interface IuserCenterView {
        void setuserCenterData(UserCenterDTO rz);
        void setuserCenterSMSData(String rz);
        void showError(String msg);
        void showSMSError(int code, String msg);
    }

    /**
     * 功能：获取数据的上下文接口
     * Presenter-->Model
     */
    public interface IuserCenterModel {
        void loadUserCenterData(Context context, RequestParams json, onUserCenterListener listener);
        void loadUserCenterSMSCode(Context context, RequestParams json, onUserCenterListener listener);

    }

    /**
     * Model里面的操作表现形式，命令模式中Command
     */
     public interface onUserCenterListener {
        void onSuccess(UserCenterDTO rz);
        void onSuccessSMS(String rz);
        /**
         * Registration errors carry only a message, while SMS errors also carry a numeric code, so
         * the two failure paths need separate handling.
         */
        void onError(String msg);
        void onErrorSMS(int code, String msg);
    }

    /**
     * 功能：获取数据
     * View-->Presenter
     *   Controller
     */
    public interface IuserCenterPresenter {
        void getuserCenterData(Context context, RequestParams json);
        void getuserCenterSMSData(Context context, RequestParams json);

    }
}
