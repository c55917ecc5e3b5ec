/*
 * Wraps a linked list of joint records and implements Parcelable, with CREATOR building instances
 * through the Parcel constructor.
 */
package com.elvanix.patient.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvanix.patient.entity.dto.JointDTO;

import java.util.LinkedList;

public class JointModel implements Parcelable {

    /**
     * Public and also exposed through a getter and setter; setData stores the list by reference
     * rather than copying it.
     */
    public LinkedList<JointDTO> data;

    public LinkedList<JointDTO> getData() {
        return data;
    }

    public void setData(LinkedList<JointDTO> data) {
        this.data = data;
    }

    protected JointModel(Parcel in) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<JointModel> CREATOR = new Creator<JointModel>() {
        @Override
        public JointModel createFromParcel(Parcel in) {
            return new JointModel(in);
        }

        @Override
        public JointModel[] newArray(int size) {
            return new JointModel[size];
        }
    };
}
