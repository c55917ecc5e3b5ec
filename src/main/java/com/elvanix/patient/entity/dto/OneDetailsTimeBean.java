package com.elvanix.patient.entity.dto;

import java.util.List;

/**
 * 有训练记录的日期 yyyy-MM-dd（整个返回体）
 */
public class OneDetailsTimeBean {
    /**
     * The date list exactly as parsed; getData returns it without copying.
     */
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
