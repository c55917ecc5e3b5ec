package com.elvanix.patient.entity;

import com.elvanix.patient.entity.dto.FeedBackDTO;

import java.util.List;

/**
 * 问卷题目列表（整个返回体）
 */
public class FeedBackModel {
    /**
     * getData hands back the stored question list itself, not a copy.
     */
    private List<FeedBackDTO> data;

    public List<FeedBackDTO> getData() {
        return data;
    }
}
