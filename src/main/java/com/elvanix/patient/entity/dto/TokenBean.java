package com.elvanix.patient.entity.dto;

/**
 * token 校验结果（整个返回体）：data 为 "yes" 或 "no"
 */
public class TokenBean {
    private String data;

    public String getData() {
        return data;
    }
}
