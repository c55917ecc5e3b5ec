package com.elvanix.patient.entity;

import com.elvanix.patient.entity.dto.WordsDTO;

import java.util.List;

/**
 * 一页留言或系统消息
 */
public class WordsDataModel {
    /**
     * getList returns the stored message list itself, without copying it.
     */
    private List<WordsDTO> list;

    public List<WordsDTO> getList() {
        return list;
    }
}
