/*
 * Parcelable holder of one progress value, so it can pass between screens in a Bundle. Only a
 * Parcel or a parser sets it.
 */
package com.elvanix.patient.entity.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一次评定的康复进度，0 到 1 的比例
 */
public class RehabilitationBean implements Parcelable {
    private double rehProgress;

    /**
     * Must read exactly one double to match writeToParcel; a progress of 0.75 written as a double
     * comes back as 0.75.
     */
    protected RehabilitationBean(Parcel in) {
        rehProgress = in.readDouble();
    }

    public static final Creator<RehabilitationBean> CREATOR = new Creator<RehabilitationBean>() {
        @Override
        public RehabilitationBean createFromParcel(Parcel in) {
            return new RehabilitationBean(in);
        }

        @Override
        public RehabilitationBean[] newArray(int size) {
            return new RehabilitationBean[size];
        }
    };

    public double getRehProgress() {
        return rehProgress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(rehProgress);
    }
}
