/*
 * Holds one training plan for a joint, mostly as strings with two boolean flags and one int
 * status, and passes it between Android components as a Parcelable. writeToParcel writes the
 * twenty fields in declaration order, and the Parcel constructor reads them back in that same
 * order. Booleans are encoded as a byte value of 1 or 0 through writeByte. Counts and durations
 * are kept as strings, so any arithmetic on them needs parsing by the caller.
 */
package com.elvanix.patient.entity.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class TrainDTO implements Parcelable {

    private String id;
    private String name;
    private String createDt;//创建时间
    private String period;//周期
    /**
     * A string rather than a number, so parsing it, for example "3" with Integer.parseInt, is left
     * to callers, and that call throws on null or non-numeric text.
     */
    private String doneCount;//完成个数
    private String countOfDay;//每天次数
    private String durationTimeOfBend;//屈曲保持时间
    private String requirationOfBend;//屈曲个数
    private String durationTimeOfStretch;//伸直保持时间
    private String requirationOfStretch;//伸直个数
    private String description;//描述
    /**
     * A primitive boolean, so it defaults to false when never set.
     */
    private boolean flagOfEvaluate;//评估状态
    /**
     * An int rather than a boolean, so it may hold values other than 0 and 1; it is written with
     * writeInt between the two boolean bytes.
     */
    private int planIsCompleted;//训练状态
    private boolean evaluateIsCompleted;//评估状态
    private String jointId;
    private String jointName;
    private String doneCountOfToday;//已完成的个数
    private String restCountOfToday;//剩余次数
    //主被动  活动范围
    private String activeMovement;
    /**
     * A plain string with no meaning fixed by this class; it is written and read last.
     */
    private String flag;

    /**
     * Returned as stored; null when no value was set, or when it was read from a Parcel that
     * carried null.
     */
    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * Reads the twenty fields in exactly the order writeToParcel writes them. The Parcel has no
     * field tags, so adding or moving a field on only one side shifts every later value.
     */
    protected TrainDTO(Parcel in) {
        id = in.readString();
        name = in.readString();
        createDt = in.readString();
        period = in.readString();
        doneCount = in.readString();
        countOfDay = in.readString();
        durationTimeOfBend = in.readString();
        requirationOfBend = in.readString();
        durationTimeOfStretch = in.readString();
        requirationOfStretch = in.readString();
        description = in.readString();
        // Decodes the boolean: any nonzero byte counts as true, so the byte 1 written for true
        // gives true and the byte 0 gives false.
        flagOfEvaluate = in.readByte() != 0;
        // Read as an int between the two byte reads, mirroring writeInt(planIsCompleted) in
        // writeToParcel.
        planIsCompleted = in.readInt();
        evaluateIsCompleted = in.readByte() != 0;
        jointId = in.readString();
        jointName = in.readString();
        doneCountOfToday = in.readString();
        restCountOfToday = in.readString();
        activeMovement = in.readString();
        flag = in.readString();
    }

    /**
     * CREATOR is the only route for rebuilding a TrainDTO from a Parcel, since the class has no
     * other constructor.
     */
    public static final Creator<TrainDTO> CREATOR = new Creator<TrainDTO>() {
        @Override
        public TrainDTO createFromParcel(Parcel in) {
            return new TrainDTO(in);
        }

        @Override
        public TrainDTO[] newArray(int size) {
            return new TrainDTO[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateDt() {
        return createDt;
    }

    public void setCreateDt(String createDt) {
        this.createDt = createDt;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(String doneCount) {
        this.doneCount = doneCount;
    }

    public String getCountOfDay() {
        return countOfDay;
    }

    public void setCountOfDay(String countOfDay) {
        this.countOfDay = countOfDay;
    }

    public String getDurationTimeOfBend() {
        return durationTimeOfBend;
    }

    public void setDurationTimeOfBend(String durationTimeOfBend) {
        this.durationTimeOfBend = durationTimeOfBend;
    }

    public String getRequirationOfBend() {
        return requirationOfBend;
    }

    public void setRequirationOfBend(String requirationOfBend) {
        this.requirationOfBend = requirationOfBend;
    }

    public String getDurationTimeOfStretch() {
        return durationTimeOfStretch;
    }

    public void setDurationTimeOfStretch(String durationTimeOfStretch) {
        this.durationTimeOfStretch = durationTimeOfStretch;
    }

    public String getRequirationOfStretch() {
        return requirationOfStretch;
    }

    public void setRequirationOfStretch(String requirationOfStretch) {
        this.requirationOfStretch = requirationOfStretch;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isFlagOfEvaluate() {
        return flagOfEvaluate;
    }

    public void setFlagOfEvaluate(boolean flagOfEvaluate) {
        this.flagOfEvaluate = flagOfEvaluate;
    }

    public void setPlanIsCompleted(int planIsCompleted) {
        this.planIsCompleted = planIsCompleted;
    }

    public boolean isEvaluateIsCompleted() {
        return evaluateIsCompleted;
    }

    public void setEvaluateIsCompleted(boolean evaluateIsCompleted) {
        this.evaluateIsCompleted = evaluateIsCompleted;
    }

    public String getJointId() {
        return jointId;
    }

    public void setJointId(String jointId) {
        this.jointId = jointId;
    }

    public String getJointName() {
        return jointName;
    }

    public void setJointName(String jointName) {
        this.jointName = jointName;
    }

    public String getDoneCountOfToday() {
        return doneCountOfToday;
    }

    public void setDoneCountOfToday(String doneCountOfToday) {
        this.doneCountOfToday = doneCountOfToday;
    }

    public String getRestCountOfToday() {
        return restCountOfToday;
    }

    public void setRestCountOfToday(String restCountOfToday) {
        this.restCountOfToday = restCountOfToday;
    }

    public int getPlanIsCompleted() {
        return planIsCompleted;
    }

    public String getActiveMovement() {
        return activeMovement;
    }

    public void setActiveMovement(String activeMovement) {
        this.activeMovement = activeMovement;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(createDt);
        dest.writeString(period);
        dest.writeString(doneCount);
        dest.writeString(countOfDay);
        dest.writeString(durationTimeOfBend);
        dest.writeString(requirationOfBend);
        dest.writeString(durationTimeOfStretch);
        dest.writeString(requirationOfStretch);
        dest.writeString(description);
        // Encodes the boolean as 1 or 0; for flagOfEvaluate true this writes 1, which the
        // constructor turns back into true with != 0.
        dest.writeByte((byte) (flagOfEvaluate ? 1 : 0));
        dest.writeInt(planIsCompleted);
        dest.writeByte((byte) (evaluateIsCompleted ? 1 : 0));
        dest.writeString(jointId);
        dest.writeString(jointName);
        dest.writeString(doneCountOfToday);
        dest.writeString(restCountOfToday);
        dest.writeString(activeMovement);
        dest.writeString(flag);
    }
}
