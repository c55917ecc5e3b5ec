/*
 * Holds one training plan's details, including its counts, bend and stretch durations and
 * requirements, evaluation flags and joint, and lets Android pass it between components as a
 * Parcel. writeToParcel writes each field in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. A Parcel carries no field names, so the two
 * sequences must always change together. Booleans travel as single bytes, and every other value is
 * an int or a string.
 */
package com.elvanix.patient.entity.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class TrainingDetailsBean  implements Parcelable {

    private int id;
    private String name;
    private String createDt;
    private int period;
    private int doneCount;
    private int countOfDay;
    private int durationTimeOfBend;
    private String requirationOfBend;
    private int durationTimeOfStretch;
    private String requirationOfStretch;
    private String description;
    private boolean flagOfEvaluate;
    private int planIsCompleted;
    private boolean evaluateIsCompleted;
    private int jointId;
    private String jointName;
    private int doneCountOfToday;
    private int restCountOfToday;

    /**
     * This is the only constructor, so outside this package and its subclasses new instances come
     * through CREATOR. It reads strictly in writeToParcel's order, because a Parcel is a flat
     * stream. If one int read were dropped here, name would be read from bytes written as an int,
     * and every later field would shift without any error being raised.
     */
    protected TrainingDetailsBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        createDt = in.readString();
        period = in.readInt();
        doneCount = in.readInt();
        countOfDay = in.readInt();
        durationTimeOfBend = in.readInt();
        requirationOfBend = in.readString();
        durationTimeOfStretch = in.readInt();
        requirationOfStretch = in.readString();
        description = in.readString();
        // Any nonzero byte is read as true. writeToParcel only ever writes 1 or 0, so the round
        // trip keeps the value.
        flagOfEvaluate = in.readByte() != 0;
        planIsCompleted = in.readInt();
        // This uses the same byte encoding as flagOfEvaluate, and it has to sit between the
        // planIsCompleted and jointId reads to match the write side.
        evaluateIsCompleted = in.readByte() != 0;
        jointId = in.readInt();
        jointName = in.readString();
        doneCountOfToday = in.readInt();
        restCountOfToday = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild a bean from a parcel, and newArray to allocate
     * arrays when a parcel holds several beans. Both simply delegate, so all decoding logic lives
     * in the protected constructor.
     */
    public static final Creator<TrainingDetailsBean> CREATOR = new Creator<TrainingDetailsBean>() {
        @Override
        public TrainingDetailsBean createFromParcel(Parcel in) {
            return new TrainingDetailsBean(in);
        }

        @Override
        public TrainingDetailsBean[] newArray(int size) {
            return new TrainingDetailsBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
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

    public int getDurationTimeOfBend() {
        return durationTimeOfBend;
    }

    public void setDurationTimeOfBend(int durationTimeOfBend) {
        this.durationTimeOfBend = durationTimeOfBend;
    }

    public String getRequirationOfBend() {
        return requirationOfBend;
    }

    public void setRequirationOfBend(String requirationOfBend) {
        this.requirationOfBend = requirationOfBend;
    }

    public int getDurationTimeOfStretch() {
        return durationTimeOfStretch;
    }

    public void setDurationTimeOfStretch(int durationTimeOfStretch) {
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

    public int getPlanIsCompleted() {
        return planIsCompleted;
    }

    /**
     * planIsCompleted is an int, unlike the two boolean flags, and this setter stores any value
     * without a range check.
     */
    public void setPlanIsCompleted(int planIsCompleted) {
        this.planIsCompleted = planIsCompleted;
    }

    public boolean isEvaluateIsCompleted() {
        return evaluateIsCompleted;
    }

    public void setEvaluateIsCompleted(boolean evaluateIsCompleted) {
        this.evaluateIsCompleted = evaluateIsCompleted;
    }

    public int getJointId() {
        return jointId;
    }

    public void setJointId(int jointId) {
        this.jointId = jointId;
    }

    public String getJointName() {
        return jointName;
    }

    public void setJointName(String jointName) {
        this.jointName = jointName;
    }

    public int getDoneCountOfToday() {
        return doneCountOfToday;
    }

    public void setDoneCountOfToday(int doneCountOfToday) {
        this.doneCountOfToday = doneCountOfToday;
    }

    public int getRestCountOfToday() {
        return restCountOfToday;
    }

    public void setRestCountOfToday(int restCountOfToday) {
        this.restCountOfToday = restCountOfToday;
    }

    /**
     * This returns 0 because no field is a file descriptor, which is the only special content this
     * bitmask reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null string is written so that readString gives back null, and flags is never consulted.
     * Adding a field means adding a write here and a read at the same position in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(createDt);
        dest.writeInt(period);
        dest.writeInt(doneCount);
        dest.writeInt(countOfDay);
        dest.writeInt(durationTimeOfBend);
        dest.writeString(requirationOfBend);
        dest.writeInt(durationTimeOfStretch);
        dest.writeString(requirationOfStretch);
        dest.writeString(description);
        // True becomes byte 1 and false becomes byte 0. The constructor decodes the byte by
        // comparing it with 0.
        dest.writeByte((byte) (flagOfEvaluate ? 1 : 0));
        dest.writeInt(planIsCompleted);
        dest.writeByte((byte) (evaluateIsCompleted ? 1 : 0));
        dest.writeInt(jointId);
        dest.writeString(jointName);
        dest.writeInt(doneCountOfToday);
        dest.writeInt(restCountOfToday);
    }
}
