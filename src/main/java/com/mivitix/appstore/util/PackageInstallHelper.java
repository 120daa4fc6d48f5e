/*
 * Installs, uninstalls and stores APK files for the app, trying several install routes in turn.
 * installSilent makes the file readable, then tries shell pm install, then pm install under su,
 * then a PackageInstaller session whose result is broadcast to ApkInstallReceiver, and last the
 * system install screen. Shell runs merge error output into standard output and drain it before
 * waiting, so the child cannot stall on a full pipe. apkStorageDir uses internal storage on
 * devices judged to be TVs and external app storage elsewhere, falling back to internal storage
 * when a write probe fails.
 */
package com.mivitix.appstore.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.mivitix.appstore.receiver.ApkInstallReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 包安装辅助类：自动选择最佳安装路径。
 */
public final class PackageInstallHelper {

    private static final String TAG = "PackageInstallHelper";

    private PackageInstallHelper() {
    }

    /**
     * 安装，按顺序尝试：
     * <ol>
     *   <li>{@code pm install -r}</li>
     *   <li>{@code su -c pm install -r}（已 root 的镜像/设备）</li>
     *   <li>PackageInstaller session</li>
     *   <li>系统安装界面</li>
     * </ol>
     */
    public static boolean installSilent(Context context, File apkFile, int reqCode) {
        // A missing file returns false here, whereas install() throws for the same case.
        if (apkFile == null || !apkFile.exists()) {
            return false;
        }
        // Both permission passes run before any route so that the shell pm process and installer
        // apps can read a file inside the app's own directories. chmod sets the directory to 755
        // and the file to 644, and any failure there is ignored.
        prepareApkFile(apkFile);
        chmodApkQuiet(apkFile);
        if (tryPmInstall(apkFile)) {
            Log.d(TAG, "Silent install via pm install succeeded");
            return true;
        }
        if (trySuPmInstall(apkFile)) {
            Log.d(TAG, "Silent install via su pm install succeeded");
            return true;
        }
        // Returning true here only means the session was committed; the real outcome arrives later
        // as a broadcast to ApkInstallReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                installWithPackageInstaller(context, apkFile, reqCode);
                Log.d(TAG, "Silent install via PackageInstaller session");
                return true;
            } catch (Exception e) {
                Log.w(TAG, "PackageInstaller silent install failed", e);
            }
        }
        // This is the last route, and true only means an install activity was started.
        return installWithSystemUi(context, apkFile);
    }

    /** @deprecated 改为 {@link #installSilent(Context, File, int)} */
    @Deprecated
    public static boolean installBest(Context context, File apkFile, int reqCode) {
        // Plain alias that forwards unchanged to installSilent.
        return installSilent(context, apkFile, reqCode);
    }

    /**
     * 安装：优先 PackageInstaller（可注册结果回调），否则查找可弹出安装界面的 Intent。
     */
    public static void install(Context context, File apkFile, int reqCode) throws IOException {
        // Unlike installSilent, this skips the shell routes and reports failure by throwing. On
        // Lollipop and later there is no system UI fallback, so a session failure reaches the
        // caller as an IOException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            installWithPackageInstaller(context, apkFile, reqCode);
        } else {
            boolean started = installWithSystemUi(context, apkFile);
            if (!started) {
                throw new IOException("无法调起安装界面");
            }
        }
    }

    private static void installWithPackageInstaller(Context context, File apkFile, int reqCode)
            throws IOException {
        if (apkFile == null || !apkFile.exists()) {
            throw new IOException("APK 文件不存在");
        }
        // An empty or 3-byte file is rejected before any session is created.
        if (apkFile.length() < 4) {
            throw new IOException("APK 文件无效");
        }
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // The declared total size matches the length passed to openWrite below.
        params.setSize(apkFile.length());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.setInstallReason(PackageManager.INSTALL_REASON_USER);
        }
        // From here on, failures abandon the session in the catch block so staged data does not
        // linger.
        int sessionId = installer.createSession(params);
        PackageInstaller.Session session = null;
        try {
            session = installer.openSession(sessionId);
            // The whole file is written as a single entry named base.apk in 64 KiB chunks. fsync
            // runs before the stream closes so every byte is persisted before commit.
            try (FileInputStream in = new FileInputStream(apkFile);
                 OutputStream out =
                         session.openWrite("base.apk", 0, apkFile.length())) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                session.fsync(out);
            }
            // The explicit result intent carries an event extra so that ApkInstallReceiver can
            // tell install results from the uninstall results sent by tryUninstall. Because intent
            // equality ignores extras, an install and an uninstall that use the same reqCode share
            // one PendingIntent under FLAG_UPDATE_CURRENT, and the later extra wins.
            Intent result = new Intent(context, ApkInstallReceiver.class);
            result.setPackage(context.getPackageName());
            result.putExtra(ApkInstallReceiver.EXTRA_EVENT, ApkInstallReceiver.EVENT_INSTALL);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            // From Android 12 a PendingIntent must declare its mutability, and it is made mutable
            // so the installer can add its status extras to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent pi = PendingIntent.getBroadcast(context, reqCode, result, flags);
            session.commit(pi.getIntentSender());
            Log.d(TAG, "PackageInstaller session committed: " + apkFile.getAbsolutePath());
        } catch (IOException | RuntimeException e) {
            // Any IOException or RuntimeException abandons the session. Runtime errors are wrapped
            // so that callers only ever see IOException.
            if (session != null) {
                try {
                    session.abandon();
                } catch (Exception ignored) {
                }
            }
            throw e instanceof IOException
                    ? (IOException) e
                    : new IOException(e.getMessage(), e);
        } finally {
            // close runs after both success and failure; its errors are ignored.
            if (session != null) {
                try {
                    session.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** 已知系统安装界面 Activity（用于逐一尝试）。 */
    private static final String[][] KNOWN_INSTALL_COMPONENTS = {
            {"com.android.packageinstaller", "com.android.packageinstaller.InstallStart"},
            {"com.google.android.packageinstaller", "com.android.packageinstaller.InstallStart"},
            {"com.miui.packageinstaller", "com.miui.packageinstaller.ui.InstallPrepareActivity"},
    };

    /**
     * 通过系统安装界面安装（ACTION_VIEW / INSTALL_PACKAGE），不经过 PackageInstaller session。
     */
    public static boolean installWithSystemUi(Context context, File apkFile) {
        if (apkFile == null || !apkFile.exists()) {
            return false;
        }
        prepareApkFile(apkFile);
        // A null URI means FileProvider rejected the path, so the method gives up without trying
        // any intent.
        Uri uri = apkInstallUri(context, apkFile);
        if (uri == null) {
            return false;
        }

        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant flag is needed only for content URIs; file URIs from before Android 7
        // carry none.
        if (uri.getScheme() != null && "content".equals(uri.getScheme())) {
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        if (uri.getScheme() != null && "content".equals(uri.getScheme())) {
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The implicit intents go first, VIEW and then INSTALL_PACKAGE, and the first one that
        // starts wins.
        for (Intent base : new Intent[]{viewIntent, installIntent}) {
            if (tryStartInstallIntent(context, base, uri)) {
                return true;
            }
        }

        // Explicit installer activities are tried next. Each copy inherits the VIEW intent's data,
        // type and grant flag.
        for (String[] component : KNOWN_INSTALL_COMPONENTS) {
            Intent explicit = new Intent(viewIntent);
            explicit.setComponent(new ComponentName(component[0], component[1]));
            if (tryStartInstallIntent(context, explicit, uri)) {
                return true;
            }
        }

        Log.w(TAG, "All system install UI attempts failed");
        return false;
    }

    private static Uri apkInstallUri(Context context, File apkFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String auth = context.getPackageName() + ".fileprovider";
            try {
                return FileProvider.getUriForFile(context, auth, apkFile);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "FileProvider uri failed", e);
                return null;
            }
        }
        return Uri.fromFile(apkFile);
    }

    private static boolean tryStartInstallIntent(Context context, Intent intent, Uri uri) {
        // Permissions are granted before starting so that whichever handler resolves can already
        // read the URI.
        grantUriToInstallHandlers(context, uri, intent);
        // An Activity context first tries a plain start. Any other context, or a failed attempt,
        // falls through to a copy with FLAG_ACTIVITY_NEW_TASK, which a start from outside an
        // Activity requires.
        if (context instanceof Activity) {
            try {
                context.startActivity(intent);
                Log.d(TAG, "Started install UI: " + intent.getAction());
                return true;
            } catch (ActivityNotFoundException | SecurityException e) {
                Log.d(TAG, "Activity install start failed: " + intent.getAction(), e);
            }
        }
        Intent newTask = new Intent(intent);
        newTask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If no activity resolves, the method returns false without calling startActivity.
            ComponentName resolved = newTask.resolveActivity(context.getPackageManager());
            if (resolved != null) {
                context.startActivity(newTask);
                Log.d(TAG, "Started install UI with NEW_TASK: " + newTask.getAction());
                return true;
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.d(TAG, "NEW_TASK install start failed: " + newTask.getAction(), e);
        }
        return false;
    }

    /** 通过 shell {@code pm install -r} 静默安装。 */
    private static boolean tryPmInstall(File apkFile) {
        // The plain install is tried first; the second attempt adds -t, which lets pm accept
        // test-only packages.
        return runPmInstall(apkFile, false) || runPmInstall(apkFile, true);
    }

    private static boolean runPmInstall(File apkFile, boolean allowTest) {
        try {
            ProcessBuilder pb;
            if (allowTest) {
                pb = new ProcessBuilder("pm", "install", "-r", "-t", apkFile.getAbsolutePath());
            } else {
                pb = new ProcessBuilder("pm", "install", "-r", apkFile.getAbsolutePath());
            }
            // Merging stderr into stdout means a single drain empties both streams.
            Process process = pb.redirectErrorStream(true).start();
            // Draining blocks until the child closes its output, and only then does the wait
            // begin.
            drainStream(process.getInputStream());
            // waitFor with a timeout exists only from API 26; older versions wait with no limit.
            // If the 120-second limit passes, the process is killed and the result is failure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!process.waitFor(120, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                    return false;
                }
            } else {
                process.waitFor();
            }
            // Exit code 0 is the only result treated as success.
            return process.exitValue() == 0;
        } catch (Exception e) {
            Log.d(TAG, "pm install failed", e);
            return false;
        }
    }

    /** 以 root 执行 {@code pm install}（完全静默）。 */
    private static boolean trySuPmInstall(File apkFile) {
        // 单引号包裹路径，shell 不会展开其中的 $、` 等字符
        String path = "'" + apkFile.getAbsolutePath().replace("'", "'\\''") + "'";
        // For example, the path a'b becomes 'a'\''b', which the shell reads back as a'b. The plain
        // install runs first, then a retry with -t.
        return runSuPmInner("pm install -r " + path)
                || runSuPmInner("pm install -r -t " + path);
    }

    /**
     * su -c hands the whole string to one shell, so the quoting done by the caller is what
     * protects the path. Timeout and exit-code handling match runPmInstall.
     */
    private static boolean runSuPmInner(String innerCommand) {
        try {
            Process process = new ProcessBuilder("su", "-c", innerCommand)
                    .redirectErrorStream(true)
                    .start();
            drainStream(process.getInputStream());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!process.waitFor(120, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                    return false;
                }
            } else {
                process.waitFor();
            }
            return process.exitValue() == 0;
        } catch (Exception e) {
            Log.d(TAG, "su pm install failed", e);
            return false;
        }
    }

    /**
     * The output is read and discarded in 4 KiB blocks until end of stream, and then the stream is
     * closed.
     */
    private static void drainStream(InputStream is) throws IOException {
        byte[] buf = new byte[4096];
        while (is.read(buf) != -1) {
            // drain
        }
        is.close();
    }

    private static void chmodApkQuiet(File apkFile) {
        try {
            File parent = apkFile.getParentFile();
            if (parent != null) {
                Runtime.getRuntime().exec(new String[]{"chmod", "755", parent.getAbsolutePath()})
                        .waitFor();
            }
            Runtime.getRuntime().exec(new String[]{"chmod", "644", apkFile.getAbsolutePath()})
                    .waitFor();
        } catch (Exception ignored) {
        }
    }

    /**
     * MATCH_DEFAULT_ONLY lists the activities an implicit startActivity could pick. For an
     * explicit intent, the list holds just that component if it exists. Each handler package gets
     * a read grant for the URI.
     */
    private static void grantUriToInstallHandlers(Context context, Uri uri, Intent installIntent) {
        List<ResolveInfo> handlers = context.getPackageManager()
                .queryIntentActivities(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo handler : handlers) {
            if (handler.activityInfo != null && handler.activityInfo.packageName != null) {
                context.grantUriPermission(handler.activityInfo.packageName, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    /** 确保 APK 与目录对安装器可读 */
    public static void prepareApkFile(File apkFile) {
        // A missing parent directory is created. The directory is then made readable and
        // traversable by everyone and the file readable by everyone. The boolean results of these
        // calls are not checked.
        File parent = apkFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (parent != null && parent.exists()) {
            parent.setReadable(true, false);
            parent.setExecutable(true, false);
        }
        apkFile.setReadable(true, false);
    }

    /** 判断是否为电视设备（leanback、UI 模式或无电话功能）。 */
    public static boolean isTvDevice(Context context) {
        // A device counts as a TV if it has the leanback or television feature, or runs in
        // television UI mode.
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                || pm.hasSystemFeature("android.hardware.type.television")) {
            return true;
        }
        UiModeManager uiModeManager =
                (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        // Any device without telephony also counts as a TV, so a Wi-Fi-only tablet takes the TV
        // branch.
        return !pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /** APK 存放目录：电视优先使用 internal {@code files/apk}，其它设备用外部目录。 */
    public static File apkStorageDir(Context context) {
        File dir;
        if (isTvDevice(context)) {
            dir = new File(context.getFilesDir(), "apk");
        } else {
            dir = context.getExternalFilesDir("apk");
        }
        // getExternalFilesDir returns null when external storage is unavailable. In that case, or
        // when the probe fails, internal files/apk is used. The second probe's result is ignored,
        // so the returned directory may still not be writable.
        if (dir == null || !ensureWritable(dir)) {
            dir = new File(context.getFilesDir(), "apk");
            ensureWritable(dir);
        }
        return dir;
    }

    private static boolean ensureWritable(File dir) {
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File probe = new File(dir, ".write_probe");
        try {
            // createNewFile returns false when the probe already exists. The probe is then written
            // to instead, so either way a real write is tested.
            if (!probe.createNewFile()) {
                try (FileOutputStream fos = new FileOutputStream(probe)) {
                    fos.write(0);
                }
            }
            // The probe is deleted without checking the result; only IOException marks the
            // directory as unwritable.
            probe.delete();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "APK dir not writable: " + dir.getAbsolutePath(), e);
            return false;
        }
    }

    /**
     * 通过 PackageInstaller 请求卸载。
     *
     * @return 是否已发起请求（不保证用户接受卸载）
     */
    public static boolean tryUninstall(Context context, String packageName, int reqCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        // Null or blank names are rejected, and the name is trimmed before use.
        if (packageName == null || packageName.trim().isEmpty()) {
            return false;
        }
        try {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            Intent result = new Intent(context, ApkInstallReceiver.class);
            result.setPackage(context.getPackageName());
            result.putExtra(ApkInstallReceiver.EXTRA_EVENT, ApkInstallReceiver.EVENT_UNINSTALL);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent pi = PendingIntent.getBroadcast(context, reqCode, result, flags);
            // Returning true means only that the request was handed to PackageInstaller. Any
            // confirmation step and the final result arrive through ApkInstallReceiver with
            // EVENT_UNINSTALL.
            installer.uninstall(packageName.trim(), pi.getIntentSender());
            return true;
        } catch (Exception e) {
            Log.w(TAG, "PackageInstaller uninstall failed", e);
            return false;
        }
    }
}
