/*
 * Config values from the config call, named after their JSON keys.
 */
package com.mivitix.appstore.model;

/** 配置数据 */
public class ConfigData {
    public String site_name;
    public String app_id;
    public String notice;
}
