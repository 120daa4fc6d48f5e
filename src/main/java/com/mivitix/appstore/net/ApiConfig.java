/*
 * Returns the API base URL, which always ends in '/' when it is not empty, as Retrofit needs for
 * relative paths like index.php. The built-in Base64 value is decoded only once and then reused.
 */
package com.mivitix.appstore.net;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 运行时解码并缓存基地址。
 */
public final class ApiConfig {

    private static final String ENCODED =
            "aHR0cDovL3NjLmN0dHYudmlwL3B1YmxpYy9hcGkv";
    private static String cachedBaseUrl;

    private ApiConfig() {}

    public static String getBaseUrl() {
        // Setting appstore.base_url (a plain URL) points the app at another back end.
        String override = System.getProperty("appstore.base_url");
        if (override != null && !override.trim().isEmpty()) {
            override = override.trim();
            return override.endsWith("/") ? override : override + "/";
        }
        // The property is checked before the cache, so it still applies after a decoded value has
        // been cached. The property value is never cached itself.
        if (cachedBaseUrl != null) {
            return cachedBaseUrl;
        }
        String enc = ENCODED.trim();
        if (enc.isEmpty()) {
            cachedBaseUrl = "";
            return cachedBaseUrl;
        }
        try {
            byte[] raw = Base64.decode(enc, Base64.NO_WRAP);
            String url = new String(raw, "UTF-8").trim();
            if (url.isEmpty()) {
                cachedBaseUrl = "";
                return cachedBaseUrl;
            }
            cachedBaseUrl = url.endsWith("/") ? url : url + "/";
            return cachedBaseUrl;
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            cachedBaseUrl = "";
            return cachedBaseUrl;
        }
    }
}
