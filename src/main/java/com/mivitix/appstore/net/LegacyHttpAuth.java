/*
 * Requests device authorization (route=device/auth) over HttpURLConnection. It makes the same two
 * attempts as LegacyHttp: IP path first on API 19 and below, domain path first otherwise, then the
 * other path once. It uses its own single-thread executor, so authorization does not wait behind
 * LegacyHttp's queue. Unlike LegacyHttp, it parses only with Gson, performs no business-code
 * check, and puts a truncated response body into HTTP error messages.
 */
package com.mivitix.appstore.net;

import android.os.Build;
import android.util.Log;

import com.mivitix.appstore.App;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.DeviceAuthData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 设备授权请求 (route=device/auth), 底层用 HttpURLConnection.
 *
 * 回调在后台线程上执行, 调用方需自行切回 UI 线程更新界面.
 */
public final class LegacyHttpAuth {

    private static final String TAG = "LegacyHttpAuth";

    private static final Gson GSON = new Gson();
    /**
     * The TypeToken keeps the generic argument, so Gson fills data as a DeviceAuthData instead of
     * a generic map.
     */
    private static final Type RESPONSE_TYPE =
            new TypeToken<ApiResponse<DeviceAuthData>>() {}.getType();

    public interface Callback {
        void onSuccess(ApiResponse<DeviceAuthData> body);
        void onError(String message);
    }

    /**
     * Kept separate from LegacyHttp's executor; authorization requests still run one at a time in
     * submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * 在单线程池中发起授权 GET 请求, 失败时换另一条路径重试一次.
     */
    public static void deviceAuth(final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override public void run() {
                // Android 4.4 及以下首次走 IP 直连, 其他版本走域名.
                final boolean preferIp = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
                try {
                    // The base URL is read again on each attempt, so a change between attempts is
                    // picked up by the retry.
                    ApiResponse<DeviceAuthData> body = requestOnce(ApiConfig.getBaseUrl(), preferIp);
                    callback.onSuccess(body);
                } catch (Exception first) {
                    Log.w(TAG, "device/auth first attempt failed (ip=" + preferIp + ")", first);
                    // 第二次反过来: Android 4.4 走域名, 其他走 IP.
                    try {
                        ApiResponse<DeviceAuthData> body = requestOnce(ApiConfig.getBaseUrl(), !preferIp);
                        callback.onSuccess(body);
                    } catch (Exception second) {
                        Log.e(TAG, "device/auth second attempt failed (ip=" + (!preferIp) + ")", second);
                        callback.onError(errorMessage(first, second));
                    }
                }
            }
        });
    }

    /**
     * @param useIpFallback 为 true 时把域名替换成静态 IP 并带上 Host header.
     */
    private static ApiResponse<DeviceAuthData> requestOnce(String baseUrl, boolean useIpFallback) throws Exception {
        // A trailing slash on the base is handled, so "base/" and "base" both give
        // "base/index.php?route=device/auth".
        String urlStr = baseUrl.endsWith("/") ? baseUrl + "index.php?route=device/auth"
                : baseUrl + "/index.php?route=device/auth";
        URL url = useIpFallback
                ? new URL(urlStr.replace("api.host.example", "203.0.113.10"))
                : new URL(urlStr);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        conn.setInstanceFollowRedirects(true);
        conn.setConnectTimeout(30_000);
        conn.setReadTimeout(30_000);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("X-Api-Key", "YOUR_API_KEY");
        conn.setRequestProperty("X-Device-Id", App.get().getClientDeviceId());
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("User-Agent", "FxscAppStore/1.0 Android");
        conn.setRequestProperty("Connection", "close");
        if (useIpFallback) {
            conn.setRequestProperty("Host", "api.host.example");
        }

        // getResponseCode sends the request and reads the status; connect and read timeouts of 30
        // s apply separately.
        int code = conn.getResponseCode();
        InputStream stream = (code >= 200 && code < 300)
                ? conn.getInputStream()
                : conn.getErrorStream();

        String json = readStream(stream);
        // Runs before the checks below, so the connection is already released when any of them
        // throws.
        conn.disconnect();

        // Empty and non-2xx responses fail here. A 2xx body with a nonzero ApiResponse code still
        // reaches onSuccess, so callers must check code themselves.
        if (json == null || json.trim().isEmpty()) {
            throw new IllegalStateException("HTTP " + code + " empty body");
        }
        if (code < 200 || code >= 300) {
            // The body is shortened by truncate so the message stays readable, e.g. "HTTP 500: "
            // followed by at most 123 characters.
            throw new IllegalStateException("HTTP " + code + ": " + truncate(json));
        }

        ApiResponse<DeviceAuthData> body = GSON.fromJson(json, RESPONSE_TYPE);
        // Gson can return null, for example for a literal "null" body; that case is turned into a
        // failure so it triggers the retry.
        if (body == null) {
            throw new IllegalStateException("JSON parse failed");
        }
        return body;
    }

    /**
     * Lines are joined without separators, which keeps valid JSON equivalent; the reader and
     * stream are closed on every path.
     */
    private static String readStream(InputStream stream) throws Exception {
        if (stream == null) {
            return "";
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (Exception ignored) {}
            }
            try { stream.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Keeps at most 120 characters; a 300-character body becomes its first 120 characters followed
     * by "...".
     */
    private static String truncate(String s) {
        if (s == null) return "";
        return s.length() > 120 ? s.substring(0, 120) + "..." : s;
    }

    /**
     * Prefers the second failure. If its message is blank, the exception's class name is used,
     * e.g. "NullPointerException", where LegacyHttp would report "unknown".
     */
    private static String errorMessage(Exception first, Exception second) {
        Exception e = second != null ? second : first;
        if (e == null) return "unknown";
        String msg = e.getMessage();
        if (msg == null || msg.trim().isEmpty()) {
            msg = e.getClass().getSimpleName();
        }
        return msg;
    }

    private LegacyHttpAuth() {
    }
}
