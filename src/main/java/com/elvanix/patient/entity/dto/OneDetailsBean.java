/*
 * Parcelable record of one hold, so it can travel in an Intent or Bundle. The constructor is
 * protected and there are no setters, so it is rebuilt only from a Parcel.
 */
package com.elvanix.patient.entity.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单次训练中一次保持的记录：方向（0 屈 / 1 伸）、角度、分钟
 */
public class OneDetailsBean implements Parcelable {
    private int direction;
    private int angle;
    private int minute;

    /**
     * Reads direction, angle and minute in exactly the order writeToParcel writes them; reordering
     * either side swaps the values silently.
     */
    protected OneDetailsBean(Parcel in) {
        direction = in.readInt();
        angle = in.readInt();
        minute = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<OneDetailsBean> CREATOR = new Creator<OneDetailsBean>() {
        @Override
        public OneDetailsBean createFromParcel(Parcel in) {
            return new OneDetailsBean(in);
        }

        @Override
        public OneDetailsBean[] newArray(int size) {
            return new OneDetailsBean[size];
        }
    };

    public int getDirection() {
        return direction;
    }

    public int getAngle() {
        return angle;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(direction);
        dest.writeInt(angle);
        dest.writeInt(minute);
    }
}
