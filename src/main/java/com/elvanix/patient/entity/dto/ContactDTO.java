/*
 * Carries a patient's profile between screens and requests. After construction only name,
 * birthday, city and illness date can change. id, gender, disease and description are set once,
 * either by the full constructor or by a parser through the empty one.
 */
package com.elvanix.patient.entity.dto;

/**
 * 患者个人信息：gender 0 女、其他男；disease 0-3；birthday、illDate 为 yyyy-MM-dd
 */
public class ContactDTO {
    private String id;
    private String name;
    private int gender;
    private String birthday;
    private String cityName;
    private int disease;
    private String illDate;
    private String description;

    /**
     * The no-argument constructor lets a reflection-based parser create the object and then fill
     * its fields directly.
     */
    public ContactDTO() {
    }

    /**
     * Argument order matters: several parameters are Strings, so swapping birthday and illDate
     * would still compile.
     */
    public ContactDTO(String id, String name, int gender, String birthday, String cityName, int disease,
                      String illDate, String description) {
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.birthday = birthday;
        this.cityName = cityName;
        this.disease = disease;
        this.illDate = illDate;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getDisease() {
        return disease;
    }

    public String getIllDate() {
        return illDate;
    }

    public void setIllDate(String illDate) {
        this.illDate = illDate;
    }

    public String getDescription() {
        return description;
    }
}
