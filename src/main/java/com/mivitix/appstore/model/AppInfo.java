/*
 * Carries one app's data as Gson decodes it in KitKatJson. Field names must match the JSON keys
 * exactly because no @SerializedName is used. screenshots is read from a JSON array of strings.
 */
package com.mivitix.appstore.model;

import java.util.List;

/** App 信息 */
public class AppInfo {
    public int id;
    public int category_id;
    public String name;
    public String icon;
    public String cover;
    public String description;
    public String package_name;
    public String version_name;
    public int version_code;
    public String apk_url;
    public String size;
    public int require_share_code;
    public int download_count;
    public int is_recommend;
    public int is_latest;
    public int is_push;
    public int is_home_featured;
    public List<String> screenshots; // JSON 数组
    public long size_bytes;
    /** 是否已解锁 */
    public boolean unlocked;
}
