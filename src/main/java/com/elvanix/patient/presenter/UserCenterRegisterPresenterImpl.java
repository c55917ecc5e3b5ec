/*
 * Connects a registration view to its model for two requests: the registration itself and an SMS
 * code. Each get method passes the context, params and this presenter as the listener to the
 * model. Success or failure comes back through the matching callback and is forwarded to the view.
 */
package com.elvanix.patient.presenter;

import android.content.Context;

import com.elvanix.patient.contract.UserCenterRegisterContract;
import com.elvanix.patient.entity.dto.UserCenterDTO;
import com.elvanix.patient.model.UserCenterRegisterModelImpl;
import com.lidroid.xutils.http.RequestParams;

public class UserCenterRegisterPresenterImpl implements UserCenterRegisterContract.IuserCenterPresenter, UserCenterRegisterContract.onUserCenterListener {
   private UserCenterRegisterContract.IuserCenterView mUserCenterView;
   private UserCenterRegisterContract.IuserCenterModel mUserCenterModel;
    public UserCenterRegisterPresenterImpl(UserCenterRegisterContract.IuserCenterView mUserCenterView) {
        this.mUserCenterView = mUserCenterView;
        mUserCenterModel=new UserCenterRegisterModelImpl();
    }

    /**
     * A registration failure carries only a message, while the SMS failure below also passes a
     * numeric code to the view.
     */
    @Override
    public void onError(String errorString) {
        mUserCenterView.showError(errorString);

    }

    @Override
    public void onSuccess(UserCenterDTO userCenterDTO) {
        mUserCenterView.setuserCenterData(userCenterDTO);
    }

    @Override
    public void onErrorSMS(int code, String errorString) {
        mUserCenterView.showSMSError(code,errorString);
    }

    /**
     * The SMS result is a plain string and is handed to the view as is.
     */
    @Override
    public void onSuccessSMS(String s) {
        mUserCenterView.setuserCenterSMSData(s);
    }

    @Override
    public void getuserCenterData(Context context,RequestParams params) {
        mUserCenterModel.loadUserCenterData(context,params,this);

    }

    @Override
    public void getuserCenterSMSData(Context context,RequestParams params) {
        mUserCenterModel.loadUserCenterSMSCode(context,params,this);
    }


}
