/*
 * Describes one joint and its paired device as seven strings and three ints, passed between
 * Android components as a Parcelable. writeToParcel writes all the strings first and then type,
 * flag and trainningId, and the Parcel constructor reads them back in that same sequence. CREATOR
 * ties the constructor to the platform.
 */
package com.elvanix.patient.entity.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class JointDTO implements Parcelable {

    private String id;
    private String name;
    private String jointNo;
    private String jointName;
    private String devNo;
    private String activeDt;
    private String bleMac;
    /**
     * The three int fields default to 0 and are always written, so a receiver cannot tell an unset
     * value from a real 0.
     */
    private int type;
    private int flag;
    private int trainningId;

    /**
     * The only constructor reads from a Parcel, so instances are created through CREATOR. A field
     * added later needs a matching read here and a matching write in writeToParcel, at the same
     * position.
     */
    protected JointDTO(Parcel in) {
        id = in.readString();
        name = in.readString();
        jointNo = in.readString();
        jointName = in.readString();
        devNo = in.readString();
        activeDt = in.readString();
        bleMac = in.readString();
        type = in.readInt();
        flag = in.readInt();
        trainningId = in.readInt();
    }

    public static final Creator<JointDTO> CREATOR = new Creator<JointDTO>() {
        @Override
        public JointDTO createFromParcel(Parcel in) {
            return new JointDTO(in);
        }

        @Override
        public JointDTO[] newArray(int size) {
            return new JointDTO[size];
        }
    };

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTrainningId() {
        return trainningId;
    }

    public void setTrainningId(int trainningId) {
        this.trainningId = trainningId;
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

    public String getJointNo() {
        return jointNo;
    }

    public void setJointNo(String jointNo) {
        this.jointNo = jointNo;
    }

    public String getJointName() {
        return jointName;
    }

    public void setJointName(String jointName) {
        this.jointName = jointName;
    }

    public String getDevNo() {
        return devNo;
    }

    public void setDevNo(String devNo) {
        this.devNo = devNo;
    }

    public String getActiveDt() {
        return activeDt;
    }

    public void setActiveDt(String activeDt) {
        this.activeDt = activeDt;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order matters because the Parcel carries no field names. For example, moving writeInt(type)
     * before writeString(bleMac) would make the constructor read bleMac from the slot holding
     * type, and every later field from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(jointNo);
        dest.writeString(jointName);
        dest.writeString(devNo);
        dest.writeString(activeDt);
        dest.writeString(bleMac);
        dest.writeInt(type);
        dest.writeInt(flag);
        dest.writeInt(trainningId);
    }
}
