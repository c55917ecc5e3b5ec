/*
 * A plain holder of four strings (name, time, sum_action and complete_action) that is built
 * through one of three constructors and read back through getters. Unlike the other beans in this
 * package, it is not Parcelable.
 */
package com.elvanix.patient.entity.dto;

public class TrainingMsgDTO {
    private String name;
    private String time;
    private String sum_action;
    private String complete_action;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSum_action() {
        return sum_action;
    }

    public void setSum_action(String sum_action) {
        this.sum_action = sum_action;
    }

    public String getComplete_action() {
        return complete_action;
    }

    public void setComplete_action(String complete_action) {
        this.complete_action = complete_action;
    }

    public TrainingMsgDTO(String name, String time, String sum_action, String complete_action) {
        super();
        this.name = name;
        this.time = time;
        this.sum_action = sum_action;
        this.complete_action = complete_action;
    }

    /**
     * This leaves sum_action and complete_action null, so anything reading them must handle null.
     */
    public TrainingMsgDTO(String name, String time) {
        super();
        this.name = name;
        this.time = time;
    }

    /**
     * All four fields start as null.
     */
    public TrainingMsgDTO() {
    }
}
