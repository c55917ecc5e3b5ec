/*
 * Wraps a list of TrainingMsgBean so that the whole list can be parcelled as one object. Each
 * element is written by writeTypedList and rebuilt by TrainingMsgBean.CREATOR.
 */
package com.elvanix.patient.entity.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TrainingMsgDataBean implements Parcelable {

    /**
     * This field is package-private and has no initial value, so it stays null until it is set or
     * read from a parcel.
     */
    List<TrainingMsgBean> list;

    protected TrainingMsgDataBean(Parcel in) {
        // A null list written by writeTypedList comes back as null here, and an empty list comes
        // back as an empty ArrayList.
        list = in.createTypedArrayList(TrainingMsgBean.CREATOR);
    }

    public static final Creator<TrainingMsgDataBean> CREATOR = new Creator<TrainingMsgDataBean>() {
        @Override
        public TrainingMsgDataBean createFromParcel(Parcel in) {
            return new TrainingMsgDataBean(in);
        }

        @Override
        public TrainingMsgDataBean[] newArray(int size) {
            return new TrainingMsgDataBean[size];
        }
    };

    public List<TrainingMsgBean> getList() {
        return list;
    }

    public void setList(List<TrainingMsgBean> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }
}
