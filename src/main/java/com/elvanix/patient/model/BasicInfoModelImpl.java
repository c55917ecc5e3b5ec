/*
 * This model layer for the basic-info screen has three load methods. Each posts the caller's
 * params to a fixed UrlConfiger endpoint through the shared HttpUtilsManager instance. It then
 * forwards either the typed result or the failure code and message to its own pair of callbacks on
 * the listener. The methods keep no fields, so they can be called in any order.
 */
package com.elvanix.patient.model;

import android.content.Context;

import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.contract.BasicInfoContract;
import com.elvanix.patient.entity.JointModel;
import com.elvanix.patient.entity.dto.ContactDTO;
import com.elvanix.patient.entity.dto.InformationDTO;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.lidroid.xutils.http.RequestParams;

public class BasicInfoModelImpl implements BasicInfoContract.IBasicInfoModel {



    @Override
    public void loadInformationDtoData(Context context, RequestParams params, final BasicInfoContract.onBasicInfoListener listener) {
        final String url = UrlConfiger.PatientInfo;
        // The ObjectCallback type argument sets the object handed to onSuccess, here an
        // InformationDTO.
        HttpUtilsManager.getInstance().doPostData(context, "完善个人信息", true, url, params, new ObjectCallback<InformationDTO>() {
            @Override
            public void onSuccess(InformationDTO model) {
                listener.onInformationDtoSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onInformationDtoError(code, msg);
            }
        });
    }

    @Override
    public void loadJointModelDtoData(Context context, RequestParams params, final BasicInfoContract.onBasicInfoListener listener) {
        final String url = UrlConfiger.joint;
        // Unlike the other two loads, this one calls doPost rather than doPostData, and the type
        // argument gives onSuccess a JointModel.
        HttpUtilsManager.getInstance().doPost(context, "获取患肢关节", true, url, params, new ObjectCallback<JointModel>() {
            @Override
            public void onSuccess(JointModel model) {
                listener.onJointModelSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onJointModelError(code,msg);
            }
        });
    }

    @Override
    public void loadContactDtoCode(Context context, RequestParams params, final BasicInfoContract.onBasicInfoListener listener) {
        final String url = UrlConfiger.getPatientInfo;
        // The endpoint here is getPatientInfo, not the PatientInfo used by loadInformationDtoData.
        // The result arrives as a ContactDTO.
        HttpUtilsManager.getInstance().doPostData(context, "获取个人信息", true, url, params, new ObjectCallback<ContactDTO>() {
            @Override
            public void onSuccess(ContactDTO model) {
                listener.onContactDtoSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onContactDtoError(code, msg);
            }
        });
    }


}
