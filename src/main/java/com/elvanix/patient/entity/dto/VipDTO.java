/*
 * Read-only service package record with no setters. price is text, while status and expireDay are
 * ints. An int field that is never assigned stays 0, which for status means expired.
 */
package com.elvanix.patient.entity.dto;

/**
 * 患者的服务套餐；status 0 为已过期
 */
public class VipDTO {
    private String name;
    private String price;
    private String incrementContent;
    private String giftServiceContent1;
    private String giftServiceContent2;
    private int status;
    private int expireDay;
    private String patientName;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getIncrementContent() {
        return incrementContent;
    }

    public String getGiftServiceContent1() {
        return giftServiceContent1;
    }

    public String getGiftServiceContent2() {
        return giftServiceContent2;
    }

    public int getStatus() {
        return status;
    }

    public int getExpireDay() {
        return expireDay;
    }

    public String getPatientName() {
        return patientName;
    }
}
