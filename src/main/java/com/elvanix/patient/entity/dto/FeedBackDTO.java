package com.elvanix.patient.entity.dto;

/**
 * 问卷的一道题
 */
public class FeedBackDTO {
    /**
     * Read-only: with no setters or constructor arguments, the fields are filled only by
     * deserialization.
     */
    private int id;
    private String content;
    private int number;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getNumber() {
        return number;
    }
}
