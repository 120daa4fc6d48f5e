/*
 * Sends the same multipart share upload through OkHttp for API levels above 19. upload exports the
 * icon on the calling thread, builds the form with the APK streamed by FileProgressRequestBody,
 * and enqueues the call. OkHttp's callback thread then reads the reply with ShareUploadClient's
 * parsers and posts results through its main-thread handler. The temp icon is deleted in both the
 * failure and the response callback. One OkHttpClient is built lazily and reused for later
 * uploads.
 */
package com.mivitix.appstore.net;

import android.util.Log;

import com.mivitix.appstore.App;
import com.mivitix.appstore.model.InstalledAppInfo;
import com.mivitix.appstore.model.ShareUploadResult;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * API 20+ 分享上传（OkHttp + Okio）。
 */
final class ShareUploadClientModern {

    private static final String TAG = "ShareUploadClientModern";

    /**
     * Created on first use by okHttpClient() and kept for the life of the process.
     */
    private static OkHttpClient client;

    private ShareUploadClientModern() {
    }

    static void upload(final InstalledAppInfo app, final ShareUploadClient.ProgressListener progress,
                       final ShareUploadClient.UploadCallback callback) {
        // The icon is exported synchronously here, before enqueueing, so PNG compression runs on
        // the caller's thread.
        final File iconFile = ShareUploadClient.exportIconToTemp(app);
        File apk = new File(app.apkPath);

        // Only the APK part reports progress; the icon and text parts are sent without it.
        RequestBody apkBody = new FileProgressRequestBody(apk, progress);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("route", "share/upload")
                .addFormDataPart("package_name", app.packageName)
                .addFormDataPart("name", app.label)
                .addFormDataPart("version_name",
                        app.versionName != null ? app.versionName : "1.0.0")
                .addFormDataPart("version_code", String.valueOf(app.versionCode))
                .addFormDataPart("apk", apk.getName(), apkBody);

        // Here the icon part comes after the APK part, the reverse of the order on the KitKat
        // path.
        if (iconFile != null) {
            bodyBuilder.addFormDataPart("icon", iconFile.getName(),
                    RequestBody.create(MediaType.parse("image/png"), iconFile));
        }

        MultipartBody body = bodyBuilder.build();
        final String url = ApiConfig.getBaseUrl() + "index.php?route=share/upload";
        Request request = new Request.Builder()
                .url(url)
                .addHeader("X-Api-Key", "YOUR_API_KEY")
                .addHeader("X-Device-Id", App.get().getClientDeviceId())
                .post(body)
                .build();

        // enqueue runs the call on OkHttp's own threads; this path makes no retry.
        okHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ShareUploadClient.deleteQuietly(iconFile);
                ShareUploadClient.postError(callback, "上传失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // string() reads the whole body into memory and closes it; a read failure
                    // lands in the outer catch.
                    String respBody = response.body() != null ? response.body().string() : "";
                    Log.d(TAG, "upload response code=" + response.code() + " body="
                            + ShareUploadClient.truncate(respBody));
                    // A non-2xx status is reported with the server's msg when the body has one,
                    // otherwise with the HTTP status code.
                    if (!response.isSuccessful()) {
                        String err = ShareUploadClient.parseErrorMessage(respBody);
                        ShareUploadClient.postError(callback,
                                err != null ? err : "上传失败 HTTP " + response.code());
                        return;
                    }
                    // Parse failures get their own message prefix, so they can be told apart from
                    // transport errors.
                    try {
                        final ShareUploadResult result =
                                ShareUploadClient.parseSuccessBody(respBody);
                        ShareUploadClient.MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(result);
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "parse upload response failed", e);
                        ShareUploadClient.postError(callback,
                                "解析响应失败：" + e.getMessage());
                    }
                } catch (IOException e) {
                    // The body could not be read to its end: the caller still gets an answer.
                    ShareUploadClient.postError(callback, "上传失败：" + e.getMessage());
                } finally {
                    ShareUploadClient.deleteQuietly(iconFile);
                }
            }
        });
    }

    /**
     * Timeouts are 60 seconds to connect and 600 seconds each for reading and writing, which
     * leaves room for large APKs.
     */
    private static OkHttpClient okHttpClient() {
        if (client == null) {
            client = OkHttpCompat.newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(600, TimeUnit.SECONDS)
                    .writeTimeout(600, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Streams the APK with a known length, posting a progress percentage to the listener on the
     * main thread as bytes are written.
     */
    private static class FileProgressRequestBody extends RequestBody {

        private final File file;
        private final ShareUploadClient.ProgressListener listener;
        private final MediaType mediaType;

        FileProgressRequestBody(File file, ShareUploadClient.ProgressListener listener) {
            this.file = file;
            this.listener = listener;
            this.mediaType = MediaType.parse("application/vnd.android.package-archive");
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public long contentLength() {
            // Reports the file size, so the request carries a fixed Content-Length rather than a
            // chunked body.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Each call reopens the file and counts from zero, so a repeated write starts its
            // progress over.
            long length = contentLength();
            Source source = Okio.source(file);
            long total = 0;
            int lastPct = -1;
            try {
                long read;
                // At most 8,192 bytes are moved into the sink's buffer at a time.
                // emitCompleteSegments pushes full segments on to the network, which keeps memory
                // bounded and lets progress follow the bytes actually handed off.
                while ((read = source.read(sink.buffer(), 8192)) != -1) {
                    total += read;
                    sink.emitCompleteSegments();
                    if (listener != null && length > 0) {
                        // For example, 3 MB of a 12 MB APK gives 100 * 3 / 12 = 25, and the long
                        // arithmetic prevents overflow.
                        int pct = (int) (100L * total / length);
                        if (pct != lastPct) {
                            lastPct = pct;
                            ShareUploadClient.postProgress(listener, pct);
                        }
                    }
                }
            } finally {
                source.close();
            }
            // A last 100 is posted when a listener is present, even when the file is empty and the
            // loop posted nothing.
            if (listener != null) {
                ShareUploadClient.postProgress(listener, 100);
            }
        }
    }
}
