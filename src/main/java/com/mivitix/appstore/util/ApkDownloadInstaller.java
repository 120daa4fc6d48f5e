/*
 * Downloads an APK to a local file on a shared cached thread pool. Progress, completion and errors
 * reach a Listener through a main-thread Handler. start and startUrl check their input, reset the
 * cancel flag and choose a transfer path. On Android 4.4 and older that is a raw HttpURLConnection
 * with one retry; otherwise it is the shared OkHttp client from ApiClient. Both paths stream in 8
 * KB chunks, report each whole-percent change, then pass the file to finishDownload, which keeps
 * it only if it holds a ZIP local file header. cancel only sets a per-instance volatile flag that
 * the worker checks between steps.
 */
package com.mivitix.appstore.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mivitix.appstore.App;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.AppInfo;
import com.mivitix.appstore.net.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** 后台下载 APK，进度与结果回调在主线程。 */
public class ApkDownloadInstaller {

    private static final String TAG = "ApkDownloadInstaller";
    /**
     * A cached pool gives each download its own thread, so a long transfer does not hold up
     * another, and idle threads are reused.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Every Listener callback is posted through this main-looper Handler, so listeners may update
     * the UI directly.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * onProgress receives whole percentages, and onDownloadComplete is always preceded by a final
     * onProgress(100).
     */
    public interface Listener {
        void onProgress(int percent);

        void onDownloadComplete(File apkFile);

        void onError(String message);
    }

    /**
     * cancel writes this from any thread and the pool thread reads it, so volatile is needed to
     * make the change visible without locking.
     */
    private volatile boolean cancelled;

    /**
     * Cancelling is cooperative: a read in progress is not interrupted. The worker notices on its
     * next check, deletes any partial file and returns without an error or completion callback.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * 下载 {@code app.id} 对应的 APK 到 {@code destFile}。
     */
    public void start(final AppInfo app, final File destFile, final Listener listener) {
        // A missing app or a non-positive id is reported through the listener, still on the main
        // thread.
        if (app == null || app.id <= 0) {
            postError(listener, "无法下载");
            return;
        }
        // Reset so that a cancel left over from an earlier download on this instance does not stop
        // this one.
        cancelled = false;
        // API 19 and below take the HttpURLConnection path, which needs neither the OkHttp client
        // nor the download counter.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            final String url = ApiClient.apkDownloadUrl(app.id);
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    downloadFileKitKat(url, destFile, listener);
                }
            });
            return;
        }
        // Both are checked because the counter call below uses api() and the worker uses
        // httpClient().
        if (ApiClient.httpClient() == null || ApiClient.api() == null) {
            postError(listener, "应用未初始化，请重启应用商店");
            return;
        }
        // Fire-and-forget download counter: both callbacks are empty, so its result or failure has
        // no effect. The download starts at once without waiting for it.
        ApiClient.api().downloadCount("download/count", app.id).enqueue(new Callback<ApiResponse<Object>>() {
            @Override
            public void onResponse(Call<ApiResponse<Object>> call, Response<ApiResponse<Object>> response) {}

            @Override
            public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {}
        });
        final String url = ApiClient.apkDownloadUrl(app.id);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                downloadFileOkHttp(url, destFile, listener);
            }
        });
    }

    /**
     * 按完整 URL 下载 APK。
     */
    public void startUrl(final String url, final File destFile, final Listener listener) {
        // Unlike start, this makes no counter call and uses the URL exactly as given.
        if (url == null || url.isEmpty()) {
            postError(listener, "下载地址无效");
            return;
        }
        cancelled = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    downloadFileKitKat(url, destFile, listener);
                }
            });
            return;
        }
        if (ApiClient.httpClient() == null) {
            postError(listener, "应用未初始化，请重启应用商店");
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                downloadFileOkHttp(url, destFile, listener);
            }
        });
    }

    /**
     * Each post helper wraps one callback in a Runnable on MAIN, so callbacks from the worker
     * arrive in the order they were posted.
     */
    private static void postError(final Listener listener, final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(message);
            }
        });
    }

    private static void postProgress(final Listener listener, final int percent) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(percent);
            }
        });
    }

    /**
     * 100 is sent before completion so a progress bar shows full even when the length was unknown
     * and no percent was posted.
     */
    private static void postComplete(final Listener listener, final File dest) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(100);
                listener.onDownloadComplete(dest);
            }
        });
    }

    private void downloadFileOkHttp(final String url, final File dest, final Listener listener) {
        try {
            // A malformed address fails here and is reported like a network error.
            Request request = new Request.Builder().url(url).get().build();
            // The call runs synchronously on the pool thread, and try-with-resources closes the
            // response and its body on every exit.
            try (okhttp3.Response response = ApiClient.httpClient().newCall(request).execute()) {
                // Cancelled while waiting for the response: nothing has been written yet, so the
                // method simply stops.
                if (cancelled) {
                    return;
                }
                String contentType = response.header("Content-Type");
                if (contentType == null) {
                    contentType = "";
                }
                // The status is checked before the content type. 401 gets its own message; any
                // other failure shows its code, for example "HTTP 404".
                if (!response.isSuccessful() || response.body() == null) {
                    String msg = response.code() == 401
                            ? "API密钥无效" : "HTTP " + response.code();
                    postError(listener, "下载失败：" + msg);
                    return;
                }
                // A 2xx response carrying JSON or HTML is a server error page, not an APK, so it
                // is refused before any bytes reach disk.
                if (contentType.contains("json") || contentType.contains("text/html")) {
                    postError(listener, "下载失败：服务器返回了错误页面，请检查分享口令是否已验证");
                    return;
                }
                ResponseBody body = response.body();
                // This is -1 when the server sends no length; in that case no percent is posted
                // until completion.
                long total = body.contentLength();
                File parent = dest.getParentFile();
                if (parent != null && !parent.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    parent.mkdirs();
                }
                try (InputStream in = body.byteStream();
                     FileOutputStream out = new FileOutputStream(dest)) {
                    byte[] buf = new byte[8192];
                    int len;
                    long written = 0;
                    int lastPercent = -1;
                    while ((len = in.read(buf)) != -1) {
                        if (cancelled) {
                            //noinspection ResultOfMethodCallIgnored
                            dest.delete();
                            return;
                        }
                        out.write(buf, 0, len);
                        written += len;
                        if (total > 0) {
                            // 100L forces long arithmetic so written*100 cannot overflow an int;
                            // for example, 3 MB of 12 MB gives 25. A percent is posted only when
                            // it changes, not once per chunk.
                            int percent = (int) (100L * written / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                postProgress(listener, percent);
                            }
                        }
                    }
                    out.flush();
                }
                // Runs after the streams are closed, so the validator reads the complete, flushed
                // file.
                finishDownload(dest, url, listener);
            }
        } catch (IOException | IllegalArgumentException e) {
            // Any partial file is removed so a later run does not find a truncated APK.
            if (dest.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dest.delete();
            }
            postError(listener, "下载失败：" + e.getMessage());
        }
    }

    /**
     * Android 4.4：先经直连 IP（带 Host 头、NO_PROXY）下载，失败后再按原域名重试。
     */
    private void downloadFileKitKat(final String urlStr, final File dest, final Listener listener) {
        // The first attempt connects to the direct address; any exception triggers one more
        // attempt using the original host name.
        try {
            downloadFileKitKatOnce(urlStr, dest, listener, true);
        } catch (Exception first) {
            Log.w(TAG, "KitKat download failed ip=true", first);
            try {
                downloadFileKitKatOnce(urlStr, dest, listener, false);
            } catch (Exception second) {
                if (dest.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    dest.delete();
                }
                // The first attempt's message is reported when it has one. The second attempt's
                // message is used only otherwise, and "unknown" when neither has one.
                String msg = second.getMessage() != null ? second.getMessage() : "unknown";
                if (first.getMessage() != null) {
                    msg = first.getMessage();
                }
                postError(listener, "下载失败：" + msg);
            }
        }
    }

    private void downloadFileKitKatOnce(final String urlStr, final File dest, final Listener listener,
                                        boolean useIp) throws Exception {
        String connectUrl = urlStr;
        if (useIp) {
            // Swaps the host name for a fixed address; the Host header set below carries the
            // original name so the server still matches the request.
            connectUrl = urlStr.replace("store.example", "203.0.113.10");
        }
        URL url = new URL(connectUrl);
        // NO_PROXY bypasses any system proxy on both attempts.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        conn.setInstanceFollowRedirects(true);
        // Allows 60 s to connect and 10 minutes for each read.
        conn.setConnectTimeout(60000);
        conn.setReadTimeout(600000);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("X-Api-Key", "YOUR_API_KEY");
        conn.setRequestProperty("X-Device-Id", App.get().getClientDeviceId());
        conn.setRequestProperty("User-Agent", "FxscAppStore/1.0 Android");
        // Asks the server to close the socket after this response instead of keeping it alive for
        // reuse.
        conn.setRequestProperty("Connection", "close");
        if (useIp) {
            conn.setRequestProperty("Host", "store.example");
        }
        conn.connect();
        // Checked once after connecting; if cancelled, no stream is opened.
        if (cancelled) {
            conn.disconnect();
            return;
        }
        // From here on the connection and the streams are released on every path.
        InputStream in = null;
        FileOutputStream out = null;
        try {
            int code = conn.getResponseCode();
            String contentType = conn.getContentType();
            if (contentType == null) {
                contentType = "";
            }
            // Failures are thrown rather than posted, so downloadFileKitKat can retry with the
            // host name.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            if (contentType.contains("json") || contentType.contains("text/html")) {
                throw new IOException("服务器返回了错误页面");
            }
            // getContentLength returns an int, which is -1 when the length is unknown or does not
            // fit.
            long total = conn.getContentLength();
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                //noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
            }
            in = conn.getInputStream();
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int len;
            long written = 0;
            int lastPercent = -1;
            while ((len = in.read(buf)) != -1) {
                if (cancelled) {
                    //noinspection ResultOfMethodCallIgnored
                    dest.delete();
                    return;
                }
                out.write(buf, 0, len);
                written += len;
                if (total > 0) {
                    int percent = (int) (100L * written / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(listener, percent);
                    }
                }
            }
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
        // Reached only when the loop ends without a cancel, because the cancel branch returns.
        finishDownload(dest, urlStr, listener);
    }

    /**
     * Final gate for both paths: a cancel discards the file, an invalid file is deleted and
     * reported as an error, and otherwise completion is posted.
     */
    private void finishDownload(final File dest, final String url, final Listener listener) {
        if (cancelled) {
            //noinspection ResultOfMethodCallIgnored
            dest.delete();
            return;
        }
        if (!isValidApk(dest)) {
            long size = dest.length();
            //noinspection ResultOfMethodCallIgnored
            dest.delete();
            Log.w(TAG, "Invalid APK downloaded from " + url + " size=" + size);
            postError(listener, "下载的文件不是有效的 APK，请重新分享上传或联系管理员检查服务器文件");
            return;
        }
        postComplete(listener, dest);
    }

    /**
     * 校验文件开头 8KB 内是否含 ZIP 本地文件头，拒绝 JSON/HTML 错误页等被误保存为 .apk 的文件。
     */
    private static boolean isValidApk(final File file) {
        // 22 bytes is the size of a ZIP end-of-central-directory record, the smallest possible
        // archive.
        long len = file.length();
        if (len < 22) {
            return false;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // Scans at most the first 8 KB; a 5,000-byte file is read whole.
            int scan = (int) Math.min(len, 8192);
            byte[] buf = new byte[scan];
            raf.readFully(buf);
            // Looks for the ZIP local file header signature 0x50 0x4B 0x03 0x04. The bound scan-4
            // keeps i+3 inside the buffer.
            for (int i = 0; i <= scan - 4; i++) {
                if (buf[i] == 0x50 && buf[i + 1] == 0x4B && buf[i + 2] == 0x03
                        && buf[i + 3] == 0x04) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            Log.w(TAG, "isValidApk", e);
            return false;
        }
    }
}
