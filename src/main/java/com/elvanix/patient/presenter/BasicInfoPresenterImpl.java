/*
 * Bridges a basic-info view and its model for three kinds of data: information, contact and
 * joint-model records. Each get method passes the request context and params to the model, with
 * this presenter as the listener. The model answers through the matching success or error
 * callback, which hands the result, or the code and message, straight to the view. The model is
 * built in the constructor, so a view only creates the presenter and calls the get methods.
 */
package com.elvanix.patient.presenter;

import android.content.Context;

import com.elvanix.patient.contract.BasicInfoContract;
import com.elvanix.patient.entity.JointModel;
import com.elvanix.patient.entity.dto.ContactDTO;
import com.elvanix.patient.entity.dto.InformationDTO;
import com.elvanix.patient.model.BasicInfoModelImpl;
import com.lidroid.xutils.http.RequestParams;

public class BasicInfoPresenterImpl implements BasicInfoContract.IBasicInfoPresenter, BasicInfoContract.onBasicInfoListener{
    private BasicInfoContract.IBasicInfoView mBasicInfoView;
    private BasicInfoContract.IBasicInfoModel mBasicInfoModel;

    /**
     * The view is kept for the presenter's whole lifetime, and every callback calls it without a
     * null check, so it must not be null.
     */
    public BasicInfoPresenterImpl(BasicInfoContract.IBasicInfoView mBasicInfoView) {
        this.mBasicInfoView = mBasicInfoView;
        mBasicInfoModel=new BasicInfoModelImpl();
    }

    @Override
    public void onInformationDtoError(int code, String errorString) {
        mBasicInfoView.showInformationDtoError(code,errorString);

    }

    @Override
    public void onInformationDtoSuccess(InformationDTO informationDTO) {
        mBasicInfoView.setInformationDtoData(informationDTO);
    }

    @Override
    public void onContactDtoError(int code, String errorString) {
        mBasicInfoView.showContactDtoError(code,errorString);
    }

    @Override
    public void onContactDtoSuccess(ContactDTO contactDTO) {
        mBasicInfoView.setContactDtoData(contactDTO);
    }

    @Override
    public void onJointModelError(int code, String errorString) {
        mBasicInfoView.showJointModelError(code,errorString);
    }

    @Override
    public void onJointModelSuccess(JointModel jointModel) {
        mBasicInfoView.setJointModelData( jointModel);
    }

    @Override
    public void getInformationDtoData(Context context, RequestParams params) {
        mBasicInfoModel.loadInformationDtoData(context,params,this);
    }

    @Override
    public void getContactDtoData(Context context, RequestParams params) {
        mBasicInfoModel.loadContactDtoCode(context,params,this);
    }

    @Override
    public void getJointModelData(Context context, RequestParams params) {
        mBasicInfoModel.loadJointModelDtoData(context,params,this);
    }


}
