package com.elvanix.patient.entity.dto;

/**
 * 完善个人信息的返回 data，内容不被读取
 */
public class InformationDTO {
}
