/*
 * Version check reply comparing the sent version with the newest one, plus whether updating is
 * forced and where to download it.
 */
package com.mivitix.appstore.model;

/** 版本检查结果 */
public class VersionCheckData {
    public boolean has_update;
    public boolean force_update;
    public String new_version_name;
    public int new_version_code;
    public String update_content;
    public String download_url;
    public String old_version_name;
    public int old_version_code;
}
