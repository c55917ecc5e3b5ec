/*
 * Mutable record of one hold, with every value kept as a String: a 30-minute hold is stored as
 * "30" and must be parsed before any arithmetic.
 */
package com.elvanix.patient.entity.dto;

/**
 * 一次保持训练的记录：分钟（"5".."60"）、角度、方向（"0" 屈 / "1" 伸）、5 级疼痛次数
 */
public class TrainDataDTO {
    private String minute;
    private String angle;
    private String direction;
    private String levelOf5Count;

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getLevelOf5Count() {
        return levelOf5Count;
    }

    public void setLevelOf5Count(String levelOf5Count) {
        this.levelOf5Count = levelOf5Count;
    }
}
