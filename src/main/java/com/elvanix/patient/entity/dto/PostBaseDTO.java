package com.elvanix.patient.entity.dto;

/**
 * 只有 status 和 msg 的返回体
 */
public class PostBaseDTO {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
