/*
 * Wraps a list of RehabilitationBean items so the whole list can travel as one Parcelable; the
 * single field is written with writeTypedList and read back with createTypedArrayList.
 */
package com.elvanix.patient.entity.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RehabilitationDataBean implements Parcelable {

    private List<RehabilitationBean> data;

    protected RehabilitationDataBean(Parcel in) {
        // Depends on RehabilitationBean.CREATOR; a null list stays null, and an empty one becomes
        // a new ArrayList.
        data = in.createTypedArrayList(RehabilitationBean.CREATOR);
    }

    public static final Creator<RehabilitationDataBean> CREATOR = new Creator<RehabilitationDataBean>() {
        @Override
        public RehabilitationDataBean createFromParcel(Parcel in) {
            return new RehabilitationDataBean(in);
        }

        @Override
        public RehabilitationDataBean[] newArray(int size) {
            return new RehabilitationDataBean[size];
        }
    };

    public List<RehabilitationBean> getData() {
        return data;
    }

    public void setData(List<RehabilitationBean> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element writes itself; the constructor reads the same layout back.
        dest.writeTypedList(data);
    }
}
