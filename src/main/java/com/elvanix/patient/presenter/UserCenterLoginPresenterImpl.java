/*
 * Connects a login view to its model. getUserCenterLoginData passes the request to the model with
 * this presenter as the listener, and the model's success or error callback is forwarded unchanged
 * to the view.
 */
package com.elvanix.patient.presenter;

import android.content.Context;

import com.elvanix.patient.contract.UserCenterLoginContract;
import com.elvanix.patient.entity.dto.UserCenterDTO;
import com.elvanix.patient.model.UserCenterLoginModelImpl;
import com.lidroid.xutils.http.RequestParams;

public class UserCenterLoginPresenterImpl implements UserCenterLoginContract.IUserCenterLoginPresenter, UserCenterLoginContract.onLoginListener {
    private UserCenterLoginContract.IUserCenterLoginView mUserCenterLoginView;
    private UserCenterLoginContract.IUserCenterLoginModel mUserCenterLoginModel;

    public UserCenterLoginPresenterImpl(UserCenterLoginContract.IUserCenterLoginView mUserCenterLoginView) {
        this.mUserCenterLoginView = mUserCenterLoginView;
        this.mUserCenterLoginModel =new UserCenterLoginModelImpl();
    }

    @Override
    public void onError(int code, String errorString) {
        mUserCenterLoginView.showError(code,errorString);

    }

    @Override
    public void onLoginSuccess(UserCenterDTO userCenterDTO) {
        mUserCenterLoginView.setUserCenterLoginData(userCenterDTO);

    }

    /**
     * The arguments arrive as params then context, but the model takes context first, so their
     * order is swapped on the way through.
     */
    @Override
    public void getUserCenterLoginData(RequestParams params,Context context) {
        mUserCenterLoginModel.loadLoginData(context,params,this);
    }


}
