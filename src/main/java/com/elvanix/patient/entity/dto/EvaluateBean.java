/*
 * Read-only assessment result with no setters, so a parser or reflection is the only way its
 * fields get filled.
 */
package com.elvanix.patient.entity.dto;

/**
 * 评定详情；createDt 为毫秒时间戳字符串
 */
public class EvaluateBean {
    private String name;
    private String createDt;
    private int angleOfMaxBend;
    private int angleOfMaxStretch;

    public String getName() {
        return name;
    }

    public String getCreateDt() {
        return createDt;
    }

    public int getAngleOfMaxBend() {
        return angleOfMaxBend;
    }

    public int getAngleOfMaxStretch() {
        return angleOfMaxStretch;
    }
}
