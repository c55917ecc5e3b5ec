/*
 * Read-only update info. versionCode is a String, so a numeric comparison needs parsing first;
 * compared as text, "10" sorts before "9".
 */
package com.elvanix.patient.entity.dto;

/**
 * 版本更新信息；isForced 为强制更新
 */
public class UpdataBean {
    private String versionCode;
    private String description;
    private String downloadUrl;
    private boolean isForced;

    public String getVersionCode() {
        return versionCode;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isIsForced() {
        return isForced;
    }
}
