/*
 * Carries one training message entry and makes it Parcelable, so a list of these entries can
 * travel inside TrainingMsgDataBean. The entry holds a name, a last training date, total and done
 * counts, questToPatId, result, planIsCompleted and flag. The Parcel constructor and writeToParcel
 * mirror each other field for field, and result is sent as a single byte.
 */
package com.elvanix.patient.entity.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class TrainingMsgBean implements Parcelable {

    private int id;
    private String name;
    private String lastTrainningDt;
    private int totalCount;
    private int doneCount;
    private String createDt;
    private int questToPatId;
    private boolean result;
    private int planIsCompleted;
    private int flag;

    /**
     * Fields are read in writeToParcel's order: int, string, string, int, int, string, int, byte,
     * int, int. A mismatch here fails silently: the wrong values go into the later fields instead
     * of raising an error.
     */
    protected TrainingMsgBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        lastTrainningDt = in.readString();
        totalCount = in.readInt();
        doneCount = in.readInt();
        createDt = in.readString();
        questToPatId = in.readInt();
        // A nonzero byte becomes true, which matches the 1 or 0 that writeToParcel writes.
        result = in.readByte() != 0;
        planIsCompleted = in.readInt();
        flag = in.readInt();
    }

    /**
     * TrainingMsgDataBean also uses this to rebuild each element of its typed list.
     */
    public static final Creator<TrainingMsgBean> CREATOR = new Creator<TrainingMsgBean>() {
        @Override
        public TrainingMsgBean createFromParcel(Parcel in) {
            return new TrainingMsgBean(in);
        }

        @Override
        public TrainingMsgBean[] newArray(int size) {
            return new TrainingMsgBean[size];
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

    public String getLastTrainningDt() {
        return lastTrainningDt;
    }

    public void setLastTrainningDt(String lastTrainningDt) {
        this.lastTrainningDt = lastTrainningDt;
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

    public String getCreateDt() {
        return createDt;
    }

    public void setCreateDt(String createDt) {
        this.createDt = createDt;
    }

    public int getQuestToPatId() {
        return questToPatId;
    }

    public void setQuestToPatId(int questToPatId) {
        this.questToPatId = questToPatId;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public int getPlanIsCompleted() {
        return planIsCompleted;
    }

    public void setPlanIsCompleted(int planIsCompleted) {
        this.planIsCompleted = planIsCompleted;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings survive the round trip as null. flags is ignored, so the output is the same in
     * every context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(lastTrainningDt);
        dest.writeInt(totalCount);
        dest.writeInt(doneCount);
        dest.writeString(createDt);
        dest.writeInt(questToPatId);
        dest.writeByte((byte) (result ? 1 : 0));
        dest.writeInt(planIsCompleted);
        dest.writeInt(flag);
    }
}
