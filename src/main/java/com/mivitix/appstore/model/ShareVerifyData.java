/*
 * Share code check result: an apps list and a message, filled by KitKatJson.parseShareVerify.
 */
package com.mivitix.appstore.model;

import java.util.List;

/** 分享码验证结果 */
public class ShareVerifyData {
    public List<AppInfo> apps;
    public String message;
}
