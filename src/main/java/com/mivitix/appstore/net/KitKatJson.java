/*
 * Parses API reply strings into ApiResponse objects by walking a Gson JsonObject, using fixed
 * concrete classes instead of generic type tokens. Each public parse method calls parseRoot,
 * copies code and msg with fillBase, and fills data only when it has the expected JSON shape.
 * Otherwise data stays null, and list elements that are not objects are skipped. Empty or
 * malformed input throws from parseRoot or Gson, and fields of the wrong type throw from the getAs
 * calls, so callers must catch these.
 */
package com.mivitix.appstore.net;

import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.AppInfo;
import com.mivitix.appstore.model.AppListData;
import com.mivitix.appstore.model.Category;
import com.mivitix.appstore.model.ConfigData;
import com.mivitix.appstore.model.ShareVerifyData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐字段手工解析首页/分类等接口的 JSON，不依赖泛型类型信息。
 */
public final class KitKatJson {

    private static final Gson GSON = new Gson();

    private KitKatJson() {
    }

    public static ApiResponse<ConfigData> parseConfig(String json) {
        JsonObject root = parseRoot(json);
        ApiResponse<ConfigData> r = new ApiResponse<>();
        fillBase(root, r);
        // A data value that is an array, string or null leaves r.data null rather than failing.
        if (hasObject(root, "data")) {
            r.data = GSON.fromJson(root.get("data"), ConfigData.class);
        }
        return r;
    }

    public static ApiResponse<AppListData> parseAppList(String json) {
        JsonObject root = parseRoot(json);
        ApiResponse<AppListData> r = new ApiResponse<>();
        fillBase(root, r);
        if (hasObject(root, "data")) {
            JsonObject d = root.getAsJsonObject("data");
            AppListData data = new AppListData();
            if (hasArray(d, "list")) {
                data.list = parseAppInfoList(d.getAsJsonArray("list"));
            }
            // page stays 0 when it is missing or null; calling getAsInt on a JSON null would
            // throw.
            if (d.has("page") && !d.get("page").isJsonNull()) {
                data.page = d.get("page").getAsInt();
            }
            r.data = data;
        }
        return r;
    }

    public static ApiResponse<AppInfo> parseAppDetail(String json) {
        JsonObject root = parseRoot(json);
        ApiResponse<AppInfo> r = new ApiResponse<>();
        fillBase(root, r);
        if (hasObject(root, "data")) {
            r.data = GSON.fromJson(root.get("data"), AppInfo.class);
        }
        return r;
    }

    public static ApiResponse<List<Category>> parseCategories(String json) {
        JsonObject root = parseRoot(json);
        ApiResponse<List<Category>> r = new ApiResponse<>();
        fillBase(root, r);
        // Unlike the other parsers, this one never leaves data null: a missing or non-array data
        // gives an empty list.
        if (hasArray(root, "data")) {
            r.data = parseCategoryList(root.getAsJsonArray("data"));
        } else {
            r.data = new ArrayList<>();
        }
        return r;
    }

    public static ApiResponse<ShareVerifyData> parseShareVerify(String json) {
        JsonObject root = parseRoot(json);
        ApiResponse<ShareVerifyData> r = new ApiResponse<>();
        fillBase(root, r);
        if (hasObject(root, "data")) {
            JsonObject d = root.getAsJsonObject("data");
            ShareVerifyData data = new ShareVerifyData();
            // getAsString also turns a JSON number message into text.
            if (d.has("message") && !d.get("message").isJsonNull()) {
                data.message = d.get("message").getAsString();
            }
            if (hasArray(d, "apps")) {
                data.apps = parseAppInfoList(d.getAsJsonArray("apps"));
            }
            r.data = data;
        }
        return r;
    }

    private static JsonObject parseRoot(String json) {
        if (json == null || json.trim().isEmpty()) {
            // Blank input is rejected before Gson sees it, with its own message.
            throw new IllegalStateException("empty json");
        }
        JsonObject root = GSON.fromJson(json, JsonObject.class);
        if (root == null) {
            throw new IllegalStateException("invalid json");
        }
        return root;
    }

    private static void fillBase(JsonObject root, ApiResponse<?> r) {
        // A missing or null code leaves code at 0, and msg stays null the same way. A non-numeric
        // code string makes getAsInt throw NumberFormatException.
        if (root.has("code") && !root.get("code").isJsonNull()) {
            r.code = root.get("code").getAsInt();
        }
        if (root.has("msg") && !root.get("msg").isJsonNull()) {
            r.msg = root.get("msg").getAsString();
        }
    }

    private static boolean hasObject(JsonObject root, String key) {
        return root.has(key) && root.get(key).isJsonObject();
    }

    private static boolean hasArray(JsonObject root, String key) {
        return root.has(key) && root.get(key).isJsonArray();
    }

    private static List<AppInfo> parseAppInfoList(JsonArray array) {
        List<AppInfo> list = new ArrayList<>();
        for (JsonElement el : array) {
            // Null or non-object items, such as stray numbers, are dropped, so the list can be
            // shorter than the array.
            if (el != null && el.isJsonObject()) {
                list.add(GSON.fromJson(el, AppInfo.class));
            }
        }
        return list;
    }

    private static List<Category> parseCategoryList(JsonArray array) {
        List<Category> list = new ArrayList<>();
        for (JsonElement el : array) {
            if (el != null && el.isJsonObject()) {
                list.add(GSON.fromJson(el, Category.class));
            }
        }
        return list;
    }
}
