/*
 * Share upload result. shareCode is read from share_code or from code, and displayCode never
 * returns null.
 */
package com.mivitix.appstore.model;

import com.google.gson.annotations.SerializedName;

/** 分享上传结果 */
public class ShareUploadResult {
    @SerializedName(value = "share_code", alternate = {"code"})
    public String shareCode;
    @SerializedName("app_id")
    public int appId;
    public String message;

    public String displayCode() {
        return shareCode != null ? shareCode : "";
    }
}
