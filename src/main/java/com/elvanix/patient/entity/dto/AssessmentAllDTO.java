/*
 * Holds one assessment entry as six nullable strings and lets Android pass it between components
 * as a Parcelable. The Parcel constructor and writeToParcel form a pair: writeToParcel writes the
 * six strings in one fixed order, and the constructor reads them back in that same order. CREATOR
 * is the hook the platform calls to rebuild instances.
 */
package com.elvanix.patient.entity.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class AssessmentAllDTO implements Parcelable {

    private String elbow_text;
    private String elbow_url;
    private String id;
    private String name;
    private String createDt;
    private String evaluateID;

    /**
     * Empty constructor for building an instance by hand and filling it through the setters; every
     * field then starts as null.
     */
    public AssessmentAllDTO() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The Parcel carries no field
     * names, so swapping two reads would silently put one string into the other field.
     */
    protected AssessmentAllDTO(Parcel in) {
        elbow_text = in.readString();
        elbow_url = in.readString();
        id = in.readString();
        name = in.readString();
        createDt = in.readString();
        evaluateID = in.readString();
    }

    public static final Creator<AssessmentAllDTO> CREATOR = new Creator<AssessmentAllDTO>() {
        @Override
        public AssessmentAllDTO createFromParcel(Parcel in) {
            return new AssessmentAllDTO(in);
        }

        @Override
        public AssessmentAllDTO[] newArray(int size) {
            return new AssessmentAllDTO[size];
        }
    };

    public String getElbow_text() {
        return elbow_text;
    }

    public void setElbow_text(String elbow_text) {
        this.elbow_text = elbow_text;
    }

    public String getElbow_url() {
        return elbow_url;
    }

    public void setElbow_url(String elbow_url) {
        this.elbow_url = elbow_url;
    }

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

    public String getEvaluateID() {
        return evaluateID;
    }

    public void setEvaluateID(String evaluateID) {
        this.evaluateID = evaluateID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(elbow_text);
        dest.writeString(elbow_url);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(createDt);
        dest.writeString(evaluateID);
    }

}
