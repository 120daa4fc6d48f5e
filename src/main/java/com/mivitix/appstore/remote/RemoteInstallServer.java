/*
 * Runs a small NanoHTTPD web server on the local network that serves an upload form and saves each
 * posted file into files/remote, reporting list changes through Callback. The constructor first
 * reports the files already in the folder (newest first) to onFilesLoaded, then starts the server
 * on 8090 or, if that port is taken, on any free port, and shows the resulting URL as text and as
 * a QR code. Uploads are handled on the server's own threads, so onFileAdded and all toasts are
 * posted to mainHandler. destroy stops the server and drops pending posts; openFile and deleteFile
 * act on items the UI got from the callbacks.
 */
package com.mivitix.appstore.remote;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivitix.appstore.R;
import com.mivitix.appstore.model.RemoteFileItem;
import com.mivitix.appstore.util.PackageInstallHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The Push tab's LAN server: a browser on the same network opens the address shown in
 * tv_ip_address (or scans the QR code in iv_ip_address), gets an upload page, and the uploaded
 * files land in files/remote. Callbacks arrive on the main thread.
 */
public class RemoteInstallServer {

    /**
     * onFilesLoaded is called once during construction; onFileAdded is posted to the main thread
     * after an upload; onFileRemoved is called directly on whatever thread called deleteFile.
     */
    public interface Callback {
        void onFilesLoaded(List<RemoteFileItem> files);

        void onFileAdded(RemoteFileItem item);

        void onFileRemoved(RemoteFileItem item);
    }

    private static final String TAG = "RemoteInstallServer";
    /**
     * Tried first; when binding it fails, startServer retries with port 0, which lets the system
     * choose any free port.
     */
    private static final int PREFERRED_PORT = 8090;
    /**
     * Passed unchanged to PackageInstallHelper.installSilent for APK items.
     */
    private static final int INSTALL_REQUEST_CODE = 7301;
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * Always the application context, taken in the constructor, so the server's threads and posted
     * lambdas hold no Activity or Fragment.
     */
    private final Context context;
    private final Callback callback;
    /**
     * Both the upload destination and the source of the initial listing; the constructor creates
     * it if needed.
     */
    private final File folder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only when a start succeeds and cleared by destroy, so destroy can be called repeatedly.
     */
    private Server server;

    public RemoteInstallServer(Fragment fragment, View root, Callback callback) {
        this(fragment.requireContext(), root, callback);
    }

    public RemoteInstallServer(AppCompatActivity activity, View root, Callback callback) {
        this((Context) activity, root, callback);
    }

    /**
     * The initial list is delivered synchronously before the server exists, so no upload can race
     * it. When startServer returns null the address view gets null text and the QR view is left
     * untouched.
     */
    private RemoteInstallServer(Context context, View root, Callback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.folder = new File(this.context.getFilesDir(), "remote");
        folder.mkdirs();
        callback.onFilesLoaded(listFiles());
        String url = startServer();
        TextView tvAddress = root.findViewById(R.id.tv_ip_address);
        ImageView ivQr = root.findViewById(R.id.iv_ip_address);
        if (tvAddress != null) tvAddress.setText(url);
        if (ivQr != null && url != null) ivQr.setImageBitmap(qrCode(url, 360));
    }

    /**
     * For each port, start(timeout, true) runs the server threads as daemons. The URL uses
     * getListeningPort, so with the port-0 fallback it shows the port actually bound rather than
     * 0. If both attempts throw, null is returned and server stays null.
     */
    private String startServer() {
        for (int port : new int[]{PREFERRED_PORT, 0}) {
            Server candidate = new Server(port);
            try {
                candidate.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
                server = candidate;
                return "http://" + localAddress() + ":" + candidate.getListeningPort() + "/";
            } catch (IOException e) {
                Log.w(TAG, "port " + port + " unavailable", e);
            }
        }
        return null;
    }

    /**
     * Removing all callbacks also discards toasts and onFileAdded posts that uploads queued but
     * that have not run yet.
     */
    public void destroy() {
        if (server != null) {
            server.stop();
            server = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * APKs go to PackageInstallHelper and only a toast reports whether the session started; the
     * name falls back to a default string when displayName is null. Other files are opened with
     * ACTION_VIEW on a FileProvider content URI with a read grant; FLAG_ACTIVITY_NEW_TASK is
     * required because context is the application context, not an Activity.
     */
    public void openFile(RemoteFileItem item) {
        if (item.isApk()) {
            boolean started = PackageInstallHelper.installSilent(context, item.file, INSTALL_REQUEST_CODE);
            String name = item.displayName != null ? item.displayName
                    : context.getString(R.string.remote_install_app_default_name);
            toast(started ? name + " " + context.getString(R.string.remote_install_started_suffix)
                    : context.getString(R.string.remote_install_session_failed));
            return;
        }
        try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths; that and the case of no app handling the MIME type both
            // end in the open-failed toast.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", item.file);
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, item.mimeType)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            toast(context.getString(R.string.remote_file_open_failed));
        }
    }

    public void deleteFile(RemoteFileItem item) {
        // A file that is already gone also counts as removed, so a stale item leaves the list;
        // when delete fails and the file still exists, nothing is reported and no toast is shown.
        if (item.file.delete() || !item.file.exists()) {
            callback.onFileRemoved(item);
            toast(context.getString(R.string.remote_file_delete_success));
        }
    }

    /**
     * Only regular files directly inside the folder are listed; listFiles returns null when the
     * folder cannot be read, which yields an empty list. Sorted by uploadTime descending, newest
     * first.
     */
    private List<RemoteFileItem> listFiles() {
        List<RemoteFileItem> items = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) items.add(RemoteFileItem.fromFile(f, mimeOf(f.getName())));
            }
        }
        Collections.sort(items, (a, b) -> Long.compare(b.uploadTime, a.uploadTime));
        return items;
    }

    /**
     * Spaces are replaced because getFileExtensionFromUrl returns an empty extension for names
     * with characters outside its URL-safe set: "My App.apk" becomes "My_App.apk" and yields
     * "apk". APKs get their MIME type explicitly; any extension the platform map does not know
     * falls back to application/octet-stream.
     */
    static String mimeOf(String name) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(name.replace(' ', '_')).toLowerCase(Locale.US);
        if ("apk".equals(ext)) return APK_MIME;
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime != null ? mime : "application/octet-stream";
    }

    /**
     * Posted so that calls from the server's request threads still show the toast on the main
     * thread.
     */
    private void toast(String text) {
        mainHandler.post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    private static String localAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    if (addr instanceof Inet4Address && addr.isSiteLocalAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "no LAN address", e);
        }
        return "127.0.0.1";
    }

    /**
     * Draws the ZXing matrix pixel by pixel, black for set modules and white otherwise; at the 360
     * used by the constructor that is 129,600 setPixel calls. Returns null when encoding fails.
     */
    private static Bitmap qrCode(String text, int size) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;
        } catch (WriterException e) {
            return null;
        }
    }

    /**
     * Format arguments: %1$s is the title, used in both title and heading; %2$s is the button
     * label; %3$s is the notice, empty on a plain GET. The form posts field "file" as multipart to
     * /upload, which Server.serve handles.
     */
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>%1$s</title></head><body>"
            + "<h2>%1$s</h2><form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">"
            + "<input type=\"file\" name=\"file\"> <button type=\"submit\">%2$s</button></form>"
            + "<p>%3$s</p></body></html>";

    private class Server extends NanoHTTPD {

        Server(int port) {
            super(port);
        }

        /**
         * Every request gets the upload page; only POST /upload is processed first, and the notice
         * then reports the saved file. A failed upload returns 400 with plain text instead of the
         * page.
         */
        @Override
        public Response serve(IHTTPSession session) {
            String notice = "";
            if (Method.POST.equals(session.getMethod()) && "/upload".equals(session.getUri())) {
                try {
                    notice = receive(session);
                } catch (IOException | ResponseException e) {
                    Log.w(TAG, "upload failed", e);
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "upload failed");
                }
            }
            String html = String.format(PAGE, context.getString(R.string.remote_file_transfer_title),
                    context.getString(R.string.remote_install), notice);
            return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", html);
        }

        /**
         * parseBody writes each uploaded part to a temporary file and maps the field name to its
         * path, while the "file" parameter carries the client's file name. getName drops any
         * directory part, so "dir/x.apk" is saved as x.apk; a file with the same name is
         * overwritten. A missing part or an empty name throws, which serve turns into 400.
         */
        private String receive(IHTTPSession session) throws IOException, ResponseException {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            String temp = files.get("file");
            List<String> names = session.getParameters().get("file");
            String name = names != null && !names.isEmpty() ? new File(names.get(0)).getName() : null;
            if (temp == null || name == null || name.isEmpty()) {
                throw new IOException("no file in upload");
            }
            File target = new File(folder, name);
            try (InputStream in = new FileInputStream(temp); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                // Copies in 8 KB chunks until read returns -1, the end of the temporary file.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            // uploadTime is the current time, so the new item sorts first, matching the order
            // listFiles uses.
            final RemoteFileItem item = new RemoteFileItem(target, name, mimeOf(name),
                    System.currentTimeMillis(), target.length());
            mainHandler.post(() -> callback.onFileAdded(item));
            toast(context.getString(R.string.remote_file_upload_success));
            return context.getString(R.string.remote_file_upload_success) + ": " + name;
        }
    }
}
