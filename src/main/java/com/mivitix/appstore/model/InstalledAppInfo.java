/*
 * Describes an installed app for display, holding its icon as a ready Drawable plus its APK path
 * and size.
 */
package com.mivitix.appstore.model;

import android.graphics.drawable.Drawable;

/** 已安装应用信息（含图标） */
public class InstalledAppInfo {
    public String label;
    public String packageName;
    public String versionName;
    public int versionCode;
    public Drawable icon;
    public String apkPath;
    public long apkSize;
}
