/*
 * Parcelable pair of peak angles from one session. The constructor is protected and there are no
 * setters, so it is rebuilt only from a Parcel.
 */
package com.elvanix.patient.entity.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一次训练的最大屈、伸角度
 */
public class TrainingResultBean implements Parcelable {
    private int angleOfMaxBend;
    private int angleOfMaxStretch;

    /**
     * Reads bend, then stretch, the order writeToParcel writes them. Reordering one side would
     * exchange the angles, so 90 and 5 would come back as 5 and 90.
     */
    protected TrainingResultBean(Parcel in) {
        angleOfMaxBend = in.readInt();
        angleOfMaxStretch = in.readInt();
    }

    public static final Creator<TrainingResultBean> CREATOR = new Creator<TrainingResultBean>() {
        @Override
        public TrainingResultBean createFromParcel(Parcel in) {
            return new TrainingResultBean(in);
        }

        @Override
        public TrainingResultBean[] newArray(int size) {
            return new TrainingResultBean[size];
        }
    };

    public int getAngleOfMaxBend() {
        return angleOfMaxBend;
    }

    public int getAngleOfMaxStretch() {
        return angleOfMaxStretch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(angleOfMaxBend);
        dest.writeInt(angleOfMaxStretch);
    }
}
