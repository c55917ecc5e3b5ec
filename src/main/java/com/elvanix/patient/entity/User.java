/*
 * Holds the logged-in patient's id, token, mobile and doctor-relation flag in one lazily created
 * instance shared across the process. A user counts as logged in exactly when id is non-null.
 * setNull clears id and token and asks SharedPreUtil to delete its stored user, while
 * setNullNotDelete also clears mobile but leaves stored data alone. Neither resets relationDoctor.
 */
package com.elvanix.patient.entity;

import com.elvanix.patient.util.SharedPreUtil;

import java.io.Serializable;

public class User implements Serializable{

    private String id;
    private String tokenPatient;
    private String mobile;
    private boolean relationDoctor;

    private static User instance = null;

    private User() {

    }

    /**
     * Synchronized so two threads cannot each create an instance on first use.
     */
    public static synchronized User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    public void setNull() {
        id = null;
        tokenPatient = null;
        SharedPreUtil.getInstance().DeleteUser();
    }
    public void setNullNotDelete() {
        id = null;
        tokenPatient = null;
        mobile=null;
    }

    public void setUserInfo(String id, String token,String userMobile) {
        this.id = id;
        this.tokenPatient = token;
        this.mobile=userMobile;
    }
    public void setUserInfo(boolean relationDoctor) {
        this.relationDoctor = relationDoctor;
    }
    public boolean isNull() {
        return id == null;
    }
    public boolean isLogin(){
        return !isNull();
    }

    /**
     * Replaces the shared instance; references taken earlier from getInstance still point at the
     * old object.
     */
    public void setUser(User u) {
        instance = u;
    }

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

  public boolean isRelationDoctor() {
        return relationDoctor;
    }

    public void setRelationDoctor(boolean relationDoctor) {
        this.relationDoctor = relationDoctor;
    }
}
