/*
 * Uploads an installed app's APK, plus its icon as a PNG when one can be made, to the share
 * endpoint as a multipart form, and turns the reply into a ShareUploadResult holding a share code.
 * upload checks that the APK exists. On API 19 and below it runs an HttpURLConnection upload on
 * one background thread, trying the fixed-address URL first and the plain URL once more if that
 * throws. Newer versions hand off to ShareUploadClientModern. Both paths share the static helpers
 * here: exportIconToTemp makes the temp icon, parseSuccessBody or parseErrorMessage reads the
 * reply, and callbacks and progress are posted to the main thread through MAIN.
 */
package com.mivitix.appstore.net;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mivitix.appstore.App;
import com.mivitix.appstore.model.InstalledAppInfo;
import com.mivitix.appstore.model.ShareUploadResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 分享上传客户端。
 */
public class ShareUploadClient {

    private static final String TAG = "ShareUploadClient";
    private static final String CRLF = "\r\n";

    /**
     * Shared by parseSuccessBody and parseErrorMessage; ShareUploadClientModern reaches the
     * parsers through this class rather than using its own Gson.
     */
    static final Gson GSON = new Gson();
    /**
     * Bound to the main looper, so every listener and callback call posted here runs on the UI
     * thread, whichever thread did the network work.
     */
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * A single worker means uploads on the KitKat path run one after another in submission order,
     * never in parallel.
     */
    private static final ExecutorService KITKAT_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Receives whole percentages from 0 to 100 for the APK bytes only, on the main thread; a value
     * is posted only when it differs from the last one for that file.
     */
    public interface ProgressListener {
        void onProgress(int percent);
    }

    /**
     * Both methods are invoked on the main thread via MAIN; messages passed to onError already
     * carry a user-facing prefix or the server's msg text.
     */
    public interface UploadCallback {
        void onSuccess(ShareUploadResult result);
        void onError(String message);
    }

    /**
     * Returns at once; a missing APK file is reported through onError without any request being
     * made. app.apkPath must not be null, since new File(null) throws.
     */
    public void upload(final InstalledAppInfo app, final ProgressListener progress,
                       final UploadCallback callback) {
        File apk = new File(app.apkPath);
        if (!apk.exists()) {
            postError(callback, "未找到应用安装包");
            return;
        }
        // KITKAT is API 19, so only devices at that level or below take the HttpURLConnection
        // path.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            uploadKitKat(app, progress, callback);
            return;
        }
        ShareUploadClientModern.upload(app, progress, callback);
    }

    private void uploadKitKat(final InstalledAppInfo app, final ProgressListener progress,
                              final UploadCallback callback) {
        KITKAT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the finally block can delete it whatever happens,
                // and so the retry reuses the same exported icon instead of exporting it again.
                File iconTemp = null;
                try {
                    iconTemp = exportIconToTemp(app);
                    String body = uploadKitKatOnce(app, iconTemp, progress, true);
                    handleKitKatResponse(body, callback);
                } catch (Exception e) {
                    Log.w(TAG, "KitKat upload failed ip=true", e);
                    try {
                        String body = uploadKitKatOnce(app, iconTemp, progress, false);
                        handleKitKatResponse(body, callback);
                    } catch (Exception e2) {
                        Log.e(TAG, "KitKat upload retry failed", e2);
                        // The first attempt's message is preferred; the retry's message is used
                        // only when the first exception has none.
                        String msg = e.getMessage() != null ? e.getMessage() : e2.getMessage();
                        postError(callback, "上传失败：" + msg);
                    }
                } finally {
                    deleteQuietly(iconTemp);
                }
            }
        });
    }

    /**
     * Parsing happens on the worker thread before anything is posted, so a rejected body throws
     * back into the caller's catch and onSuccess is never queued for it.
     */
    private void handleKitKatResponse(String body, UploadCallback callback) throws Exception {
        final ShareUploadResult result = parseSuccessBody(body);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Performs a single POST and returns the raw body only for a 2xx status with a non-blank body.
     * Other outcomes throw IOException, using the server's msg as the message when the body
     * contains one.
     */
    private String uploadKitKatOnce(InstalledAppInfo app, File iconTemp,
                                   ProgressListener progress, boolean useIp) throws Exception {
        String requestUrl = ApiConfig.getBaseUrl() + "index.php?route=share/upload";
        // The IP variant swaps the host name in the URL for a fixed address. It puts the name
        // back in the Host header below.
        URL url = useIp
                ? new URL(requestUrl.replace("share-api.example", "203.0.113.10"))
                : new URL(requestUrl);
        // The timestamp makes the boundary differ from one request to the next.
        String boundary = "----FxscUpload" + System.currentTimeMillis();
        // NO_PROXY makes the connection go directly to the host and ignore any configured proxy.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        conn.setInstanceFollowRedirects(true);
        // The connect timeout is 60 seconds; the read timeout is 600 seconds (ten minutes), which
        // leaves room for the server to process a large APK before it replies.
        conn.setConnectTimeout(60000);
        conn.setReadTimeout(600000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setRequestProperty("X-Api-Key", "YOUR_API_KEY");
        conn.setRequestProperty("X-Device-Id", App.get().getClientDeviceId());
        conn.setRequestProperty("User-Agent", "FxscAppStore/1.0 Android");
        // Asks for the connection to be closed after this exchange instead of kept for reuse.
        conn.setRequestProperty("Connection", "close");
        if (useIp) {
            conn.setRequestProperty("Host", "share-api.example");
        }

        // Chunked streaming sends the body as it is written, so the APK is never held in memory
        // whole and progress follows the bytes sent.
        conn.setChunkedStreamingMode(0);
        int code;
        String body;
        // The connection is released on every path, errors included.
        try {
            OutputStream out = conn.getOutputStream();
            try {
                // The route is sent as a form field as well as in the query string of the URL.
                writeTextField(out, boundary, "route", "share/upload");
                writeTextField(out, boundary, "package_name", app.packageName);
                writeTextField(out, boundary, "name", app.label);
                writeTextField(out, boundary, "version_name",
                        app.versionName != null ? app.versionName : "1.0.0");
                writeTextField(out, boundary, "version_code", String.valueOf(app.versionCode));
                // The icon part is optional and is only sent when the export produced a file; it
                // gets no progress listener, so reported progress covers the APK alone.
                if (iconTemp != null && iconTemp.exists()) {
                    writeFileField(out, boundary, "icon", iconTemp.getName(), "image/png",
                            iconTemp, null, 0, 0);
                }
                File apk = new File(app.apkPath);
                // An offset of 0 and a total equal to the APK's length make the percentage follow
                // the APK bytes written.
                writeFileField(out, boundary, "apk", apk.getName(),
                        "application/vnd.android.package-archive", apk, progress, 0, apk.length());
                // The closing delimiter is the boundary followed by two dashes; the server needs
                // it to know that no more parts follow.
                out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
                out.flush();
            } finally {
                out.close();
            }

            code = conn.getResponseCode();
            // Non-2xx replies are read from the error stream, which can be null; readStream turns
            // null into an empty string.
            InputStream is = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            body = readStream(is);
        } finally {
            conn.disconnect();
        }

        // The empty-body check comes before the status check, so a 500 with no body is reported as
        // "HTTP 500 empty".
        if (body == null || body.trim().isEmpty()) {
            throw new IOException("HTTP " + code + " empty");
        }
        if (code < 200 || code >= 300) {
            String apiMsg = parseErrorMessage(body);
            throw new IOException(apiMsg != null ? apiMsg : "HTTP " + code);
        }
        return body;
    }

    /**
     * Each part is written as the boundary line, a Content-Disposition header, a blank line, the
     * value and a CRLF. A null value goes out as the text "null" through string concatenation.
     */
    private static void writeTextField(OutputStream out, String boundary, String name, String value)
            throws IOException {
        out.write(("--" + boundary + CRLF).getBytes("UTF-8"));
        out.write(("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF)
                .getBytes("UTF-8"));
        out.write((value + CRLF).getBytes("UTF-8"));
    }

    /**
     * Streams the file in 8 KB chunks straight into the request, posting progress as
     * (progressOffset + written) * 100 / progressTotal. A last 100 is posted after the loop
     * whenever a listener is given, even for an empty file.
     */
    private void writeFileField(OutputStream out, String boundary, String name, String fileName,
                                String contentType, File file, ProgressListener progress,
                                long progressOffset, long progressTotal) throws IOException {
        out.write(("--" + boundary + CRLF).getBytes("UTF-8"));
        out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName
                + "\"" + CRLF).getBytes("UTF-8"));
        out.write(("Content-Type: " + contentType + CRLF + CRLF).getBytes("UTF-8"));

        FileInputStream fis = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            long written = 0;
            int lastPct = -1;
            while ((n = fis.read(buf)) != -1) {
                out.write(buf, 0, n);
                written += n;
                if (progress != null && progressTotal > 0) {
                    // For example, 5,000 of 20,000 bytes written with offset 0 gives 100 * 5000 /
                    // 20000 = 25. The 100L makes the multiplication use long arithmetic, so it
                    // does not overflow for large files.
                    int pct = (int) (100L * (progressOffset + written) / progressTotal);
                    // Only changes are posted, so one file produces at most 101 posts no matter
                    // how many chunks it has.
                    if (pct != lastPct) {
                        lastPct = pct;
                        postProgress(progress, pct);
                    }
                }
            }
        } finally {
            fis.close();
        }
        // The CRLF ends the file's bytes before the next boundary line.
        out.write(CRLF.getBytes("UTF-8"));
        if (progress != null) {
            postProgress(progress, 100);
        }
    }

    /**
     * Static and package-visible so that ShareUploadClientModern posts its errors through the same
     * main-thread handler.
     */
    static void postError(final UploadCallback callback, final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(message);
            }
        });
    }

    static void postProgress(final ProgressListener progress, final int pct) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                progress.onProgress(pct);
            }
        });
    }

    /**
     * readLine drops the line breaks, so a body spread over several lines comes back joined into
     * one string with no separators; this is harmless for JSON. A null stream gives an empty
     * string.
     */
    private static String readStream(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns a PNG in the cache directory, named with the current time, or null when there is no
     * icon or when conversion, compression or writing fails. The caller owns the file and must
     * delete it.
     */
    static File exportIconToTemp(InstalledAppInfo app) {
        if (app == null || app.icon == null) {
            return null;
        }
        Bitmap bmp = null;
        boolean recycle = false;
        FileOutputStream fos = null;
        try {
            bmp = drawableToBitmap(app.icon);
            if (bmp == null || bmp.isRecycled()) {
                return null;
            }
            // Only a bitmap that drawableToBitmap created is recycled; a BitmapDrawable's own
            // bitmap stays untouched because the drawable still uses it.
            recycle = !(app.icon instanceof BitmapDrawable)
                    || ((BitmapDrawable) app.icon).getBitmap() != bmp;
            File out = new File(App.get().getCacheDir(), "share_icon_" + System.currentTimeMillis() + ".png");
            fos = new FileOutputStream(out);
            // PNG is lossless, so the quality argument of 90 has no effect on the output; if
            // compression fails, the partial file is removed.
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                deleteQuietly(out);
                return null;
            }
            fos.flush();
            return out;
        } catch (Exception e) {
            Log.w(TAG, "export icon failed", e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            if (recycle && bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    /**
     * Reuses a live bitmap from a BitmapDrawable. Otherwise it renders the drawable into a new
     * ARGB_8888 bitmap capped at 256 on its longer side. A drawable with no intrinsic size
     * (reported as -1) becomes 1×1.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                return bmp;
            }
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        int max = 256;
        if (width > max || height > max) {
            // For example, a 512×384 drawable gives min(256/512, 256/384) = 0.5 and is drawn at
            // 256×192, so the aspect ratio is kept.
            float scale = Math.min((float) max / width, (float) max / height);
            width = Math.max(1, Math.round(width * scale));
            height = Math.max(1, Math.round(height * scale));
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A null or already missing file is a no-op; a failed delete is logged and never thrown.
     */
    static void deleteQuietly(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (!file.delete()) {
            Log.w(TAG, "failed to delete temp icon: " + file.getAbsolutePath());
        }
    }

    /**
     * Accepts only a reply whose code is 0 and whose data is non-null; a missing code counts as -1
     * and fails. For example, {"code":0,"msg":"ok","data":"AB12"} yields shareCode AB12 and
     * message ok. Every rejection throws IOException using the server's msg when it is non-empty.
     */
    static ShareUploadResult parseSuccessBody(String body) throws IOException {
        String json = extractJson(body);
        if (json == null || json.isEmpty()) {
            throw new IOException("服务器未返回 JSON");
        }
        JsonObject o = GSON.fromJson(json, JsonObject.class);
        if (o == null) {
            throw new IOException("JSON 格式无效");
        }
        // getAsInt throws a runtime exception rather than an IOException when code is present but
        // not a number.
        int code = o.has("code") && !o.get("code").isJsonNull() ? o.get("code").getAsInt() : -1;
        String msg = o.has("msg") && !o.get("msg").isJsonNull() ? o.get("msg").getAsString() : "";
        if (code != 0) {
            throw new IOException(msg.isEmpty() ? "上传失败" : msg);
        }
        if (!o.has("data") || o.get("data").isJsonNull()) {
            throw new IOException(msg.isEmpty() ? "响应数据为空" : msg);
        }

        ShareUploadResult result;
        // Only an object data is mapped onto ShareUploadResult. A plain data value is the share
        // code itself.
        if (o.get("data").isJsonObject()) {
            result = GSON.fromJson(o.get("data"), ShareUploadResult.class);
        } else {
            result = new ShareUploadResult();
            if (o.get("data").isJsonPrimitive()) {
                result.shareCode = o.get("data").getAsString();
            }
        }
        if (result == null) {
            result = new ShareUploadResult();
        }

        // When the object data has no shareCode field, the share code is taken from data.code, or
        // else from data.share_code.
        if ((result.shareCode == null || result.shareCode.isEmpty()) && o.get("data").isJsonObject()) {
            JsonObject data = o.getAsJsonObject("data");
            if (data.has("code") && !data.get("code").isJsonNull()) {
                result.shareCode = data.get("code").getAsString();
            } else if (data.has("share_code") && !data.get("share_code").isJsonNull()) {
                result.shareCode = data.get("share_code").getAsString();
            }
        }
        // An empty message in the result falls back to the top-level msg, which may itself be
        // empty.
        if (result.message == null || result.message.isEmpty()) {
            result.message = msg;
        }
        // A reply that passes every earlier check but carries no share code still fails.
        if (result.shareCode == null || result.shareCode.isEmpty()) {
            throw new IOException("未返回分享码");
        }
        return result;
    }

    /**
     * Best effort: returns the top-level msg or null, and any parse failure is swallowed, so the
     * callers fall back to an HTTP status message.
     */
    static String parseErrorMessage(String body) {
        try {
            String json = extractJson(body);
            if (json == null) {
                return null;
            }
            JsonObject o = GSON.fromJson(json, JsonObject.class);
            if (o.has("msg") && !o.get("msg").isJsonNull()) {
                return o.get("msg").getAsString();
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * Strips surrounding whitespace and a leading byte-order mark, then keeps the text from the
     * first '{' to the last '}'. For example, xx{"a":1}yy gives {"a":1}. With no braces the
     * trimmed text is returned unchanged; an empty body gives null.
     */
    private static String extractJson(String body) {
        if (body == null) {
            return null;
        }
        String trimmed = body.trim();
        if (trimmed.startsWith("\uFEFF")) {
            trimmed = trimmed.substring(1).trim();
        }
        int start = trimmed.indexOf('{');
        int end = trimmed.lastIndexOf('}');
        if (start >= 0 && end > start) {
            return trimmed.substring(start, end + 1);
        }
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Caps logged text at 300 characters plus "..."; null becomes an empty string.
     */
    static String truncate(String s) {
        if (s == null) {
            return "";
        }
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }
}
