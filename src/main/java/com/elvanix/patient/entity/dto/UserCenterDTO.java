/*
 * Holds a patient account's id, tokenPatient and mobile as strings and makes them Parcelable.
 * writeToParcel and CREATOR handle the three values in the same fixed order.
 */
package com.elvanix.patient.entity.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户中心
 */
public class UserCenterDTO implements Parcelable {
	/**
	 * The fields are public, so code can set them directly, as CREATOR does, without going through
	 * the setters.
	 */
	public String id;
	public String tokenPatient;
	public String mobile;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTokenPatient() {
		return tokenPatient;
	}

	public void setTokenPatient(String tokenPatient) {
		this.tokenPatient = tokenPatient;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.id);
		parcel.writeString(this.tokenPatient);
		parcel.writeString(this.mobile);
	}

	/**
	 * This builds a bean with the implicit no-argument constructor, then fills the public fields
	 * in the order they were written. Any string written as null comes back as null.
	 */
	public static final Parcelable.Creator<UserCenterDTO> CREATOR = new Creator<UserCenterDTO>() {
		@Override
		public UserCenterDTO createFromParcel(Parcel source) {
			UserCenterDTO user = new UserCenterDTO();
			user.id = source.readString();
			user.tokenPatient = source.readString();
			user.mobile = source.readString();
			return user;
		}

		@Override
		public UserCenterDTO[] newArray(int i) {
			return new UserCenterDTO[i];
		}
	};
	
	
}
