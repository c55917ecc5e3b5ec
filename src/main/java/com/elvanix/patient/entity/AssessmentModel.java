/*
 * Response holder for the assessment list. data wraps one page of AssessmentAllDTO entries
 * together with the total page count.
 */
package com.elvanix.patient.entity;

import com.elvanix.patient.entity.dto.AssessmentAllDTO;

import java.util.List;

/**
 * 评定列表（整个返回体）
 */
public class AssessmentModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public List<AssessmentAllDTO> list;
        public int totalPage;
    }
}
