/*
 * Bundles a training plan's id, name and counts with its list of TrainingResultBean records, and
 * makes the whole bundle Parcelable. The seven scalars are written first and the record list last,
 * and on reading each record is rebuilt by TrainingResultBean.CREATOR. The field order in the
 * constructor and in writeToParcel must stay in step.
 */
package com.elvanix.patient.entity.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TrainingResultDataBean implements Parcelable {

    private int trainningPlanId;
    private String trainningPlanName;
    private int levelOf5count;
    private int totalCount;
    private int doneCount;
    private int countOfDay;
    private int doneCountOfToday;
    /**
     * This stays null until it is set or unparcelled, and a null list round-trips as null, not as
     * an empty list.
     */
    private List<TrainingResultBean> recordList;

    /**
     * The seven scalars are read before the list, in writeToParcel's order. If the list were moved
     * earlier on only one side, the int reads would consume list data.
     */
    protected TrainingResultDataBean(Parcel in) {
        trainningPlanId = in.readInt();
        trainningPlanName = in.readString();
        levelOf5count = in.readInt();
        totalCount = in.readInt();
        doneCount = in.readInt();
        countOfDay = in.readInt();
        doneCountOfToday = in.readInt();
        // This relies on TrainingResultBean writing and reading its own fields symmetrically.
        recordList = in.createTypedArrayList(TrainingResultBean.CREATOR);
    }

    public static final Creator<TrainingResultDataBean> CREATOR = new Creator<TrainingResultDataBean>() {
        @Override
        public TrainingResultDataBean createFromParcel(Parcel in) {
            return new TrainingResultDataBean(in);
        }

        @Override
        public TrainingResultDataBean[] newArray(int size) {
            return new TrainingResultDataBean[size];
        }
    };

    public int getTrainningPlanId() {
        return trainningPlanId;
    }

    public void setTrainningPlanId(int trainningPlanId) {
        this.trainningPlanId = trainningPlanId;
    }

    public String getTrainningPlanName() {
        return trainningPlanName;
    }

    public void setTrainningPlanName(String trainningPlanName) {
        this.trainningPlanName = trainningPlanName;
    }

    public int getLevelOf5count() {
        return levelOf5count;
    }

    public void setLevelOf5count(int levelOf5count) {
        this.levelOf5count = levelOf5count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }

    public int getCountOfDay() {
        return countOfDay;
    }

    public void setCountOfDay(int countOfDay) {
        this.countOfDay = countOfDay;
    }

    public int getDoneCountOfToday() {
        return doneCountOfToday;
    }

    public void setDoneCountOfToday(int doneCountOfToday) {
        this.doneCountOfToday = doneCountOfToday;
    }

    /**
     * This returns the stored list itself, not a copy, so any change a caller makes to it shows up
     * in this bean.
     */
    public List<TrainingResultBean> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<TrainingResultBean> recordList) {
        this.recordList = recordList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(trainningPlanId);
        dest.writeString(trainningPlanName);
        dest.writeInt(levelOf5count);
        dest.writeInt(totalCount);
        dest.writeInt(doneCount);
        dest.writeInt(countOfDay);
        dest.writeInt(doneCountOfToday);
        // This writes a length prefix followed by each record, or -1 when recordList is null,
        // which createTypedArrayList turns back into null.
        dest.writeTypedList(recordList);
    }
}
