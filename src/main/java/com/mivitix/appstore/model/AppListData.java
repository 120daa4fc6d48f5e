/*
 * One page of app results, filled from data.list and data.page.
 */
package com.mivitix.appstore.model;

import java.util.List;

public class AppListData {
    public List<AppInfo> list;
    public int page;
}
