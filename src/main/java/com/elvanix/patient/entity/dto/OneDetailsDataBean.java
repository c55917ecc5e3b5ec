/*
 * Holds a detail record of three int measurements, a creation time string and a list of
 * OneDetailsBean items, passed as a Parcelable. The list travels inside the same Parcel:
 * writeTypedList writes it and createTypedArrayList rebuilds it. For this to work, OneDetailsBean
 * must be Parcelable with its own CREATOR.
 */
package com.elvanix.patient.entity.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OneDetailsDataBean implements Parcelable{

    private int angleOfMaxBend;
    private int angleOfMaxStretch;
    private int levelOf5count;
    private String createDt;
    /**
     * Nullable; getPerOfPlanList returns this reference itself, so callers that modify it change
     * the bean.
     */
    private List<OneDetailsBean> perOfPlanList;

    protected OneDetailsDataBean(Parcel in) {
        angleOfMaxBend = in.readInt();
        angleOfMaxStretch = in.readInt();
        levelOf5count = in.readInt();
        createDt = in.readString();
        // Uses OneDetailsBean.CREATOR to rebuild each element; a list written as null comes back
        // as null, and an empty list comes back as a new empty ArrayList.
        perOfPlanList = in.createTypedArrayList(OneDetailsBean.CREATOR);
    }

    public static final Creator<OneDetailsDataBean> CREATOR = new Creator<OneDetailsDataBean>() {
        @Override
        public OneDetailsDataBean createFromParcel(Parcel in) {
            return new OneDetailsDataBean(in);
        }

        @Override
        public OneDetailsDataBean[] newArray(int size) {
            return new OneDetailsDataBean[size];
        }
    };

    public int getAngleOfMaxBend() {
        return angleOfMaxBend;
    }

    public void setAngleOfMaxBend(int angleOfMaxBend) {
        this.angleOfMaxBend = angleOfMaxBend;
    }

    public int getAngleOfMaxStretch() {
        return angleOfMaxStretch;
    }

    public void setAngleOfMaxStretch(int angleOfMaxStretch) {
        this.angleOfMaxStretch = angleOfMaxStretch;
    }

    public int getLevelOf5count() {
        return levelOf5count;
    }

    public void setLevelOf5count(int levelOf5count) {
        this.levelOf5count = levelOf5count;
    }

    public String getCreateDt() {
        return createDt;
    }

    public void setCreateDt(String createDt) {
        this.createDt = createDt;
    }

    public List<OneDetailsBean> getPerOfPlanList() {
        return perOfPlanList;
    }

    public void setPerOfPlanList(List<OneDetailsBean> perOfPlanList) {
        this.perOfPlanList = perOfPlanList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(angleOfMaxBend);
        dest.writeInt(angleOfMaxStretch);
        dest.writeInt(levelOf5count);
        dest.writeString(createDt);
        // Written last, after the ints and the string, to match the constructor's read order; each
        // element is flattened with its own writeToParcel.
        dest.writeTypedList(perOfPlanList);
    }
}
