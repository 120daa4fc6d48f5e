/*
 * Device authorisation state from deviceAuth, with times kept as the strings the server sends.
 */
package com.mivitix.appstore.model;

/** 设备授权状态 */
public class DeviceAuthData {
    public String device_id;
    public String auth_status;
    public String auth_status_label;
    public String expire_at;
    public String authorized_at;
    public String last_seen_at;
    public boolean online;
}
