/*
 * Declares the four interfaces that pass a basic-information request from view to presenter to
 * model and pass the result back. Contact, information and joint data each have a matching
 * request, load, success and error method, so adding a fourth kind means adding one method to
 * every interface. A model load receives the request parameters plus a listener, and reports back
 * through that listener's success or error callback for the same kind.
 */
package com.elvanix.patient.contract;

import android.content.Context;

import com.elvanix.patient.entity.JointModel;
import com.elvanix.patient.entity.dto.ContactDTO;
import com.elvanix.patient.entity.dto.InformationDTO;
import com.lidroid.xutils.http.RequestParams;

public class BasicInfoContract {

    // ********************
    // 管道，用来通信交互
    // ********************

    /**
     * 功能：获取数据
     * View-->Presenter
     *
     */
    public interface IBasicInfoPresenter {
        void getContactDtoData(Context context, RequestParams params);
        void getInformationDtoData(Context context, RequestParams params);
        void getJointModelData(Context context, RequestParams params);
    }

    /**
     * 功能：把获取的数据返回给View层
     * */
    public interface IBasicInfoView {
        void setContactDtoData(ContactDTO contact);
        void setInformationDtoData(InformationDTO information);
        void setJointModelData(JointModel joint);

        void showContactDtoError(int code, String msg);
        void showInformationDtoError(int code, String msg);
        void showJointModelError(int code, String msg);
    }

    /**
     * 功能：获取数据的上下文接口
     * Presenter-->Model
     */
    public interface IBasicInfoModel {
        /**
         * One listener type serves all three loads, so its implementation tells the results apart
         * only by which callback fires.
         */
        void loadContactDtoCode(Context context, RequestParams params,  onBasicInfoListener listener);
        void loadInformationDtoData(Context context, RequestParams params,  onBasicInfoListener listener);
        void loadJointModelDtoData(Context context, RequestParams params,  onBasicInfoListener listener);
    }

    /**
     * Model里面的操作表现形式，命令模式中Command
     */
    public interface onBasicInfoListener {
        void onContactDtoSuccess(ContactDTO contact);

        void onInformationDtoSuccess(InformationDTO information);

        void onJointModelSuccess(JointModel joint);

        void onContactDtoError(int code, String msg);

        void onInformationDtoError(int code, String msg);

        void onJointModelError(int code, String msg);
    }

}
