package com.elvanix.patient.entity;

import com.elvanix.patient.entity.dto.OneDetailsDataBean;

import java.util.List;

/**
 * 一个训练计划的单次训练记录（整个返回体）
 */
public class DetailsBean {
    /**
     * One plan's single-session records. getData returns this list itself, without copying it.
     */
    private List<OneDetailsDataBean> data;

    public List<OneDetailsDataBean> getData() {
        return data;
    }
}
