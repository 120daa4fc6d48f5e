/*
 * A category decoded from JSON; PushFeedData reuses it for its groups.
 */
package com.mivitix.appstore.model;

/** 分类 */
public class Category {
    public int id;
    public String name;
    public String icon;
}
