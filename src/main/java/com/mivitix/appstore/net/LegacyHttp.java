/*
 * Sends GET and POST requests to index.php routes over HttpURLConnection, all on one shared worker
 * thread. The worker runs requests one at a time in submission order and calls each callback on
 * that thread. Each request makes up to two attempts, one over the IP path and one over the domain
 * path, and the order depends on the API level. An attempt builds the URL from ApiConfig, reads
 * the body, and checks the HTTP status through validateBody. It then parses the body, either with
 * a KitKatJson handler or with Gson and a caller-supplied Type. Finally checkApiBusinessCode
 * rejects any ApiResponse whose code is nonzero.
 */
package com.mivitix.appstore.net;

import android.os.Build;
import android.util.Log;

import com.mivitix.appstore.App;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.AppInfo;
import com.mivitix.appstore.model.AppListData;
import com.mivitix.appstore.model.Category;
import com.mivitix.appstore.model.ConfigData;
import com.mivitix.appstore.model.ShareVerifyData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基于 HttpURLConnection 的 GET/POST 请求实现.
 *
 * Android 4.4 及以下首次请求走 IP 直连 (带 Host header), 其他版本走域名;
 * 首次失败后换另一条路径重试一次. 回调在后台线程上执行.
 */
public final class LegacyHttp {

    private static final String TAG = "LegacyHttp";
    /**
     * Shared by generic parsing and by extractApiMessage; Gson instances are thread-safe, and
     * every use here runs on EXECUTOR anyway.
     */
    private static final Gson GSON = new Gson();

    /**
     * Requests queue behind each other on this single thread, so a callback that blocks also
     * delays every later request from this class.
     */
    private static final ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor();

    /**
     * Exactly one of these methods runs per request, always on the executor thread, never on the
     * caller's thread.
     */
    public interface Callback<T> {
        void onSuccess(T body);
        void onError(String message);
    }

    /** GET /index.php?route=config */
    public static void getConfig(Callback<ApiResponse<ConfigData>> callback) {
        // A parse exception from the handler counts as a failed attempt, just like a network
        // error, so it triggers the retry over the other path.
        getParsed("route=config", new JsonHandler<ApiResponse<ConfigData>>() {
            @Override public ApiResponse<ConfigData> parse(String json) throws Exception {
                return KitKatJson.parseConfig(json);
            }
        }, callback);
    }

    /** GET /index.php?route=app/list (queryString 示例 {@code route=app/list&limit=30&offset=0}) */
    public static void getAppList(final String routeQuery, Callback<ApiResponse<AppListData>> callback) {
        // routeQuery is appended verbatim after "index.php?" and nothing is encoded here. The
        // caller supplies the route= part and any escaping, e.g.
        // "route=app/list&limit=30&offset=0".
        getParsed(routeQuery, new JsonHandler<ApiResponse<AppListData>>() {
            @Override public ApiResponse<AppListData> parse(String json) throws Exception {
                return KitKatJson.parseAppList(json);
            }
        }, callback);
    }

    /** GET /index.php?route=app/detail&id=N */
    public static void getAppDetail(int appId, Callback<ApiResponse<AppInfo>> callback) {
        // The id is appended as a decimal, e.g. appId 42 gives "route=app/detail&id=42".
        getParsed("route=app/detail&id=" + appId, new JsonHandler<ApiResponse<AppInfo>>() {
            @Override public ApiResponse<AppInfo> parse(String json) throws Exception {
                return KitKatJson.parseAppDetail(json);
            }
        }, callback);
    }

    /** GET /index.php?route=categories */
    public static void getCategories(Callback<ApiResponse<List<Category>>> callback) {
        getParsed("route=categories", new JsonHandler<ApiResponse<List<Category>>>() {
            @Override public ApiResponse<List<Category>> parse(String json) throws Exception {
                return KitKatJson.parseCategories(json);
            }
        }, callback);
    }

    /** POST JSON body 到 /index.php?route=share/verify */
    public static void postShareVerify(final String jsonBody, Callback<ApiResponse<ShareVerifyData>> callback) {
        // jsonBody is sent verbatim and is encoded again on the retry. A null body throws a
        // NullPointerException in getBytes on both attempts, and its null message makes
        // errorMessage report "unknown".
        postParsed("route=share/verify", jsonBody, new JsonHandler<ApiResponse<ShareVerifyData>>() {
            @Override public ApiResponse<ShareVerifyData> parse(String json) throws Exception {
                return KitKatJson.parseShareVerify(json);
            }
        }, callback);
    }

    /**
     * Turns raw response text into the typed result; any exception it throws is handled the same
     * way as a transport failure.
     */
    private interface JsonHandler<T> {
        T parse(String json) throws Exception;
    }

    /**
     * The first attempt uses the IP path on API 19 and below and the domain path otherwise. Any
     * exception, including a parse failure or a nonzero business code, triggers exactly one more
     * attempt over the other path. The callback runs after the attempts, so an exception of its
     * own sends no further request and no second callback.
     */
    private static <T> void getParsed(final String routeQuery, final JsonHandler<T> handler, final Callback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override public void run() {
                final boolean preferIp = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
                T result;
                try {
                    result = parseGet(routeQuery, handler, preferIp);
                } catch (Exception first) {
                    Log.w(TAG, "GET failed route=" + routeQuery + " ip=" + preferIp, first);
                    try {
                        result = parseGet(routeQuery, handler, !preferIp);
                    } catch (Exception second) {
                        Log.e(TAG, "GET retry failed route=" + routeQuery, second);
                        // Only the second failure's message reaches the caller; the first is only
                        // logged.
                        callback.onError(errorMessage(first, second));
                        return;
                    }
                }
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Mirrors getParsed through parsePost: IP-or-domain first, then the other path once, with the
     * same body sent again.
     */
    private static <T> void postParsed(final String routeQuery, final String jsonBody, final JsonHandler<T> handler, final Callback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override public void run() {
                final boolean preferIp = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
                T result;
                try {
                    result = parsePost(routeQuery, jsonBody, handler, preferIp);
                } catch (Exception first) {
                    Log.w(TAG, "POST failed route=" + routeQuery + " ip=" + preferIp, first);
                    try {
                        result = parsePost(routeQuery, jsonBody, handler, !preferIp);
                    } catch (Exception second) {
                        Log.e(TAG, "POST retry failed route=" + routeQuery, second);
                        callback.onError(errorMessage(first, second));
                        return;
                    }
                }
                callback.onSuccess(result);
            }
        });
    }

    /**
     * useIp only chooses the URL and Host header; it does not mark a retry.
     */
    private static <T> T parseGet(String routeQuery, JsonHandler<T> handler, boolean useIp) throws Exception {
        // HTTP status and empty-body errors are raised inside requestBody before parsing, and the
        // business code is checked after parsing. Each kind of failure therefore throws and leads
        // to the retry.
        String json = requestBody(routeQuery, useIp);
        T body = handler.parse(json);
        checkApiBusinessCode(body);
        return body;
    }

    private static <T> T parsePost(String routeQuery, String jsonBody, JsonHandler<T> handler, boolean useIp) throws Exception {
        String json = postBody(routeQuery, jsonBody, useIp);
        T body = handler.parse(json);
        checkApiBusinessCode(body);
        return body;
    }

    /**
     * Generic GET parsed by Gson into the caller's Type, with the same two-attempt order as
     * getParsed. A nonzero business code only counts as a failure when the Type yields an
     * ApiResponse, e.g. a TypeToken of ApiResponse<X>.
     */
    public static <T> void get(final String routeQuery, final Type type, final Callback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override public void run() {
                final boolean preferIp = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
                T result;
                try {
                    result = requestOnce(routeQuery, type, preferIp);
                } catch (Exception first) {
                    Log.w(TAG, "GET failed route=" + routeQuery + " ip=" + preferIp, first);
                    try {
                        result = requestOnce(routeQuery, type, !preferIp);
                    } catch (Exception second) {
                        Log.e(TAG, "GET retry failed route=" + routeQuery, second);
                        callback.onError(errorMessage(first, second));
                        return;
                    }
                }
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Generic POST variant of get: jsonBody is posted on each attempt and the result is parsed
     * into the given Type.
     */
    public static <T> void postJson(final String routeQuery, final String jsonBody, final Type type, final Callback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override public void run() {
                final boolean preferIp = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
                T result;
                try {
                    result = postOnce(routeQuery, jsonBody, type, preferIp);
                } catch (Exception first) {
                    Log.w(TAG, "POST failed route=" + routeQuery + " ip=" + preferIp, first);
                    try {
                        result = postOnce(routeQuery, jsonBody, type, !preferIp);
                    } catch (Exception second) {
                        Log.e(TAG, "POST retry failed route=" + routeQuery, second);
                        callback.onError(errorMessage(first, second));
                        return;
                    }
                }
                callback.onSuccess(result);
            }
        });
    }

    private static <T> T postOnce(String routeQuery, String jsonBody, Type type, boolean useIp) throws Exception {
        String json = postBody(routeQuery, jsonBody, useIp);
        // If Gson returns null, for example for a literal "null" body, checkApiBusinessCode lets
        // it pass because instanceof is false, and onSuccess receives null.
        T body = GSON.fromJson(json, type);
        checkApiBusinessCode(body);
        return body;
    }

    private static String postBody(String routeQuery, String jsonBody, boolean useIp) throws Exception {
        // The base URL is joined to "index.php?" with no slash added, so it has to end with "/";
        // LegacyHttpAuth adds the slash itself.
        String baseUrl = ApiConfig.getBaseUrl();
        String urlStr = baseUrl + "index.php?" + routeQuery;
        // replace swaps every occurrence of the host name in the whole URL string, including the
        // query. The Host header set below keeps the original name visible to the server.
        URL url = useIp
                ? new URL(urlStr.replace("api.host.example", "203.0.113.10"))
                : new URL(urlStr);
        // NO_PROXY bypasses any system proxy, so every attempt connects directly.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        conn.setInstanceFollowRedirects(true);
        // Each timeout applies separately. A stalled attempt can hold the only worker for 30 s
        // while connecting, plus 30 s for each blocked read.
        conn.setConnectTimeout(30_000);
        conn.setReadTimeout(30_000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("X-Api-Key", "YOUR_API_KEY");
        conn.setRequestProperty("X-Device-Id", App.get().getClientDeviceId());
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("User-Agent", "FxscAppStore/1.0 Android");
        conn.setRequestProperty("Connection", "close");
        if (useIp) {
            conn.setRequestProperty("Host", "api.host.example");
        }
        byte[] bytes = jsonBody.getBytes("UTF-8");
        // The connection is released on every path, errors included.
        try {
            // getOutputStream opens the connection, so connect errors surface here and still reach
            // the finally below.
            OutputStream os = conn.getOutputStream();
            try {
                os.write(bytes);
                os.flush();
            } finally {
                os.close();
            }
            // Non-2xx responses are read from the error stream, so a JSON error body can supply
            // the message used by validateBody.
            int code = conn.getResponseCode();
            // getErrorStream can return null when there is no body; readStream turns that into "",
            // which validateBody then rejects as empty.
            InputStream stream = (code >= 200 && code < 300)
                    ? conn.getInputStream()
                    : conn.getErrorStream();
            String json = readStream(stream);
            return validateBody(code, json);
        } finally {
            conn.disconnect();
        }
    }

    private static <T> T requestOnce(String routeQuery, Type type, boolean useIp) throws Exception {
        String json = requestBody(routeQuery, useIp);
        T body = GSON.fromJson(json, type);
        checkApiBusinessCode(body);
        return body;
    }

    private static String requestBody(String routeQuery, boolean useIp) throws Exception {
        String baseUrl = ApiConfig.getBaseUrl();
        String urlStr = baseUrl + "index.php?" + routeQuery;
        URL url = useIp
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
        if (useIp) {
            conn.setRequestProperty("Host", "api.host.example");
        }
        // The connection is released on every path, errors included.
        try {
            int code = conn.getResponseCode();
            InputStream stream = (code >= 200 && code < 300)
                    ? conn.getInputStream()
                    : conn.getErrorStream();
            String json = readStream(stream);
            return validateBody(code, json);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The empty check comes first, so a 500 with no body reports "HTTP 500 empty". A 403 with
     * {"msg":"denied"} reports "denied", and a 403 with a plain-text body reports "HTTP 403".
     */
    private static String validateBody(int code, String json) {
        if (json == null || json.trim().isEmpty()) {
            throw new IllegalStateException("HTTP " + code + " empty");
        }
        if (code < 200 || code >= 300) {
            String apiMsg = extractApiMessage(json);
            if (apiMsg != null && !apiMsg.isEmpty()) {
                throw new IllegalStateException(apiMsg);
            }
            throw new IllegalStateException("HTTP " + code);
        }
        return json;
    }

    /**
     * Only ApiResponse results are checked, and code 0 means success. For example, code 1002 with
     * an empty msg throws "错误码 1002".
     */
    private static void checkApiBusinessCode(Object body) {
        if (body instanceof ApiResponse) {
            ApiResponse<?> resp = (ApiResponse<?>) body;
            if (resp.code != 0) {
                String msg = (resp.msg != null && !resp.msg.isEmpty())
                        ? resp.msg
                        : ("错误码 " + resp.code);
                throw new IllegalStateException(msg);
            }
        }
    }

    /**
     * Returns null when the text is not JSON, when the top level is not an object, or when msg is
     * missing or null. A msg that cannot be read as a string makes getAsString throw, and the
     * catch also turns that into null.
     */
    private static String extractApiMessage(String json) {
        try {
            JsonObject obj = GSON.fromJson(json, JsonObject.class);
            if (obj != null && obj.has("msg") && !obj.get("msg").isJsonNull()) {
                return obj.get("msg").getAsString();
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Lines are joined with no separator. Valid JSON keeps its meaning because JSON strings cannot
     * contain raw line breaks. Both the reader and the stream are closed even if reading fails.
     */
    private static String readStream(InputStream stream) throws Exception {
        if (stream == null) return "";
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
     * Prefers the second attempt's exception; if that exception has no message, the result is
     * "unknown".
     */
    private static String errorMessage(Exception first, Exception second) {
        Exception e = second != null ? second : first;
        return e != null && e.getMessage() != null ? e.getMessage() : "unknown";
    }

    private LegacyHttp() {}
}
