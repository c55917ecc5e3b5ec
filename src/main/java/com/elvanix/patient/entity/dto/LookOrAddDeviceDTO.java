/*
 * Holds four device-related strings and moves them between Android components as a Parcelable.
 * Unlike the other DTOs here, CREATOR builds an empty object with the public constructor and fills
 * its private fields directly. The anonymous class may do this because it is nested in this class.
 */
package com.elvanix.patient.entity.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class LookOrAddDeviceDTO implements Parcelable {

    private String device_id;
    private String recovery_joint;
    private String start_date;
    private String joint_url;

    public static final Creator<LookOrAddDeviceDTO> CREATOR = new Creator<LookOrAddDeviceDTO>() {
        @Override
        public LookOrAddDeviceDTO createFromParcel(Parcel parcel) {
            // Reads the four strings in the same order writeToParcel writes them: device_id,
            // recovery_joint, start_date, joint_url.
            LookOrAddDeviceDTO lookOrAddDeviceDTO = new LookOrAddDeviceDTO();
            lookOrAddDeviceDTO.device_id = parcel.readString();
            lookOrAddDeviceDTO.recovery_joint = parcel.readString();
            lookOrAddDeviceDTO.start_date = parcel.readString();
            lookOrAddDeviceDTO.joint_url = parcel.readString();
            return lookOrAddDeviceDTO;
        }

        @Override
        public LookOrAddDeviceDTO[] newArray(int size) {
            return new LookOrAddDeviceDTO[size];
        }
    };

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getRecovery_joint() {
        return recovery_joint;
    }

    public void setRecovery_joint(String recovery_joint) {
        this.recovery_joint = recovery_joint;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getJoint_url() {
        return joint_url;
    }

    public void setJoint_url(String joint_url) {
        this.joint_url = joint_url;
    }

    /**
     * Needed by CREATOR as well as by callers that fill the fields through setters; every field
     * starts as null.
     */
    public LookOrAddDeviceDTO(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Any change to this sequence must be mirrored in createFromParcel.
        parcel.writeString(device_id);
        parcel.writeString(recovery_joint);
        parcel.writeString(start_date);
        parcel.writeString(joint_url);
    }
}
