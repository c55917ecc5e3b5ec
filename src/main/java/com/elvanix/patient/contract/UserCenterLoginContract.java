/*
 * Declares the login wiring: the presenter takes the request parameters and a context, and the
 * model loads with them and a listener. The listener's success or error callback carries either
 * the user-center result or an error code and message, which the view methods mirror.
 */
package com.elvanix.patient.contract;

import android.content.Context;

import com.elvanix.patient.entity.dto.UserCenterDTO;
import com.lidroid.xutils.http.RequestParams;

public class UserCenterLoginContract {

    // ********************
    // 管道，用来通信交互
    // ********************

    /**
     * 功能：把获取的数据返回给View层
     * */
    public interface IUserCenterLoginView {
        void setUserCenterLoginData(UserCenterDTO rz);
        void showError(int code,String msg);
    }

    /**
     * 功能：获取数据的上下文接口
     * Presenter-->Model
     */
    public interface IUserCenterLoginModel {
        void loadLoginData(Context context,RequestParams json, onLoginListener listener);
    }

    /**
     * Model里面的操作表现形式，命令模式中Command
     */
     public interface onLoginListener {
        void onLoginSuccess(UserCenterDTO rz);
        void onError(int code,String msg);
    }

    /**
     * 功能：获取数据
     * View-->Presenter
     *   Controller
     */
    public interface IUserCenterLoginPresenter {
        /**
         * Parameters come before the context here, the reverse of the model's argument order.
         */
        void getUserCenterLoginData(RequestParams json ,Context context);

    }
}
