/*
 * Push feed payload: category groups plus featured and mini app lists.
 */
package com.mivitix.appstore.model;

import java.util.List;

/** 推送流返回数据 */
public class PushFeedData {
    public List<Category> groups;
    public List<AppInfo> featured;
    public List<AppInfo> mini;
}
