package com.elvanix.patient.entity;

import com.elvanix.patient.entity.dto.UserCenterDTO;

/**
 * 注册返回的 data：与登录返回相同的 id、tokenPatient、mobile
 */
public class CallbackRegisterBean extends UserCenterDTO {
}
