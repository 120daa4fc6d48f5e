/*
 * Uninstalls apps and handles the permission to install unknown apps. uninstall checks the package
 * name and whether the app is installed, tries PackageInstallHelper, then falls back to
 * openSystemUninstallUi. That method walks a fixed chain of intents: ACTION_UNINSTALL_PACKAGE for
 * a result, the same intent started plainly, ACTION_DELETE, explicit installer components, and
 * finally the app details page, stopping at the first that starts. The permission side builds a
 * priority list of settings intents, keeps those that resolve without a duplicate action and data,
 * and starts the first that opens. Every method is static and keeps no state.
 */
package com.mivitix.appstore.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用安装/卸载：统一入口，失败时依次尝试多种系统方式。
 */
public final class AppInstallUtil {

    private static final String TAG = "AppInstallUtil";

    /**
     * Installer activities tried by explicit component once the implicit intents fail; each pair
     * is the package name, then the class name.
     */
    private static final String[][] UNINSTALL_COMPONENTS = {
            {"com.android.packageinstaller", "com.android.packageinstaller.UninstallStart"},
            {"com.android.packageinstaller", "com.android.packageinstaller.UninstallerActivity"},
            {"com.google.android.packageinstaller", "com.android.packageinstaller.UninstallStart"},
            {"com.google.android.packageinstaller", "com.android.packageinstaller.UninstallerActivity"},
    };

    private AppInstallUtil() {
    }

    /**
     * The name is trimmed first. A null or blank name counts as not installed, as does a
     * NameNotFoundException from the lookup.
     */
    public static boolean isInstalled(PackageManager pm, String packageName) {
        if (packageName == null || packageName.trim().isEmpty()) {
            return false;
        }
        try {
            //noinspection deprecation
            pm.getPackageInfo(packageName.trim(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 是否可下载安装包 */
    public static boolean canDownload(AppInfo app) {
        // Needs a non-empty apk_url. When require_share_code is 1 the app must also be unlocked;
        // any other value needs no unlock.
        return app != null
                && app.apk_url != null
                && !app.apk_url.isEmpty()
                && (app.require_share_code != 1 || app.unlocked);
    }

    /**
     * 卸载应用。优先通过 PackageInstallHelper 卸载，失败后再开系统卸载界面。
     *
     * @return true 已成功发起卸载或已打开系统卸载流程
     */
    public static boolean uninstall(Activity activity, String packageName, int requestCode) {
        if (activity == null) {
            return false;
        }
        // Null becomes an empty string, so both cases get the same "no package" toast.
        String pkg = packageName != null ? packageName.trim() : "";
        if (pkg.isEmpty()) {
            Toast.makeText(activity, R.string.uninstall_no_package, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isInstalled(activity.getPackageManager(), pkg)) {
            Toast.makeText(activity, R.string.uninstall_not_installed, Toast.LENGTH_SHORT).show();
            return false;
        }
        // True here means the uninstall request was accepted, not that the package is already
        // removed.
        if (PackageInstallHelper.tryUninstall(activity, pkg, requestCode)) {
            Toast.makeText(activity, R.string.uninstall_in_progress, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "PackageInstaller uninstall queued for " + pkg);
            return true;
        }
        return openSystemUninstallUi(activity, pkg, requestCode);
    }

    /**
     * 打开系统卸载界面（多方案回退）。
     *
     * @param requestCode Android 7+ 上优先以 startActivityForResult 打开时使用
     */
    public static boolean openSystemUninstallUi(Activity activity, String packageName, int requestCode) {
        if (activity == null) {
            return false;
        }
        String pkg = packageName != null ? packageName.trim() : "";
        // Returns false silently here, whereas uninstall shows a toast for these cases.
        if (pkg.isEmpty() || !isInstalled(activity.getPackageManager(), pkg)) {
            return false;
        }

        Uri packageUri = Uri.fromParts("package", pkg, null);

        Intent uninstallPackage = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        uninstallPackage.setData(packageUri);
        // On Android 7 and later the intent asks for a result and is started for one with
        // requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uninstallPackage.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            if (tryStartForResult(activity, uninstallPackage, requestCode, "UNINSTALL_PACKAGE")) {
                return true;
            }
        }
        // Reached below Android 7, or when starting for a result failed; on 7 and later the intent
        // still carries the result extra.
        if (tryStartActivity(activity, uninstallPackage, "UNINSTALL_PACKAGE")) {
            return true;
        }

        Intent delete = new Intent(Intent.ACTION_DELETE, packageUri);
        if (tryStartActivity(activity, delete, "ACTION_DELETE")) {
            return true;
        }

        // Explicit components are not resolved first; tryStartExplicitComponent relies on catching
        // ActivityNotFoundException instead.
        for (String[] pair : UNINSTALL_COMPONENTS) {
            Intent explicit = new Intent(Intent.ACTION_DELETE, packageUri);
            explicit.setComponent(new ComponentName(pair[0], pair[1]));
            if (tryStartExplicitComponent(activity, explicit, pair[1])) {
                return true;
            }
        }

        // Last resort: the app's details page, shown with a hint toast so the user can finish the
        // uninstall from there.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        if (tryStartActivity(activity, details, "APP_DETAILS")) {
            Toast.makeText(activity, R.string.uninstall_open_settings_hint, Toast.LENGTH_LONG).show();
            return true;
        }

        Log.w(TAG, "No activity can handle uninstall for " + pkg);
        Toast.makeText(activity, R.string.uninstall_failed, Toast.LENGTH_LONG).show();
        return false;
    }

    private static boolean tryStartForResult(Activity activity, Intent intent, int requestCode, String label) {
        // Resolving first lets a missing handler be logged and skipped without an exception; the
        // catch covers a start that still fails.
        ComponentName resolved = intent.resolveActivity(activity.getPackageManager());
        if (resolved == null) {
            Log.d(TAG, "No handler for " + label + " (forResult)");
            return false;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            Log.d(TAG, "Started for result " + label + ": " + intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "ActivityNotFound for " + label, e);
            return false;
        }
    }

    private static boolean tryStartActivity(Activity activity, Intent intent, String label) {
        ComponentName resolved = intent.resolveActivity(activity.getPackageManager());
        if (resolved == null) {
            Log.d(TAG, "No handler for " + label + ": " + intent);
            return false;
        }
        try {
            activity.startActivity(intent);
            Log.d(TAG, "Started " + label + ": " + intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "ActivityNotFound for " + label, e);
            return false;
        }
    }

    private static boolean tryStartExplicitComponent(Activity activity, Intent intent, String label) {
        try {
            activity.startActivity(intent);
            Log.d(TAG, "Started explicit " + label + ": " + intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "Explicit not found " + label);
            return false;
        }
    }

    // ---- 安装权限 ----

    public static boolean canRequestPackageInstall(Context context) {
        // Before Android 8 there is no per-app unknown-sources permission to query, so this
        // reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /** 首选跳转 Intent，无可用时返回 null。 */
    public static Intent buildInstallPermissionSettingsIntent(Context context) {
        List<Intent> intents = buildInstallPermissionSettingsIntents(context);
        // The first entry is the highest-priority intent that resolves.
        return intents.isEmpty() ? null : intents.get(0);
    }

    /**
     * 按优先级返回可解析的设置页 Intent（去除重复的 action/data）。
     */
    public static List<Intent> buildInstallPermissionSettingsIntents(Context context) {
        List<Intent> candidates = new ArrayList<>();
        // The list is empty below Android 8, so callers get null or false there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return candidates;
        }
        String pkg = context.getPackageName();
        Uri pkgUri = Uri.parse("package:" + pkg);

        // 标准：本应用「安装未知应用」
        candidates.add(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(pkgUri));
        // 不带 data 的「安装未知应用」列表
        candidates.add(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));
        // 应用详情
        candidates.add(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(pkgUri));
        // 安全设置
        candidates.add(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        // 系统设置（兜底）
        candidates.add(new Intent(Settings.ACTION_SETTINGS));

        PackageManager pm = context.getPackageManager();
        List<Intent> resolved = new ArrayList<>();
        for (Intent intent : candidates) {
            // Order is kept. An intent is dropped if no activity handles it or if one with the
            // same action and data is already in the list.
            if (intent.resolveActivity(pm) != null && !containsSameAction(resolved, intent)) {
                resolved.add(intent);
            }
        }
        return resolved;
    }

    /**
     * A match needs the same action plus equal data, or no data on both. So
     * MANAGE_UNKNOWN_APP_SOURCES with package data and without data are both kept.
     */
    private static boolean containsSameAction(List<Intent> list, Intent candidate) {
        String action = candidate.getAction();
        if (action == null) {
            return false;
        }
        for (Intent existing : list) {
            if (action.equals(existing.getAction())) {
                Uri a = existing.getData();
                Uri b = candidate.getData();
                if (a == null && b == null) {
                    return true;
                }
                if (a != null && a.equals(b)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 依次打开可用权限设置页（任一成功即返回 true）。 */
    public static boolean openInstallPermissionSettings(Activity activity) {
        // -1 selects the plain startActivity branch, so no result comes back.
        return openInstallPermissionSettingsForResult(activity, -1);
    }

    /** @param requestCode 不小于 0 时用 startActivityForResult，用户从设置页返回后会回调 */
    public static boolean openInstallPermissionSettingsForResult(Activity activity, int requestCode) {
        List<Intent> intents = buildInstallPermissionSettingsIntents(activity);
        if (intents.isEmpty()) {
            return false;
        }
        // Intents are tried in order; a failure is logged and the next one is tried.
        for (Intent settings : intents) {
            try {
                if (requestCode >= 0) {
                    activity.startActivityForResult(settings, requestCode);
                } else {
                    // Only without a result: a new task would deliver a cancelled result at once.
                    settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(settings);
                }
                Log.d(TAG, "Opened install permission settings: " + settings);
                return true;
            } catch (ActivityNotFoundException | SecurityException e) {
                Log.w(TAG, "openInstallPermissionSettings failed: " + settings, e);
            }
        }
        return false;
    }

    /** 提示用户开启「安装未知应用」权限。 */
    public static void showInstallPermissionDialog(Activity activity, Runnable onGoSettings) {
        // Does nothing for a missing or finishing activity, so no dialog is shown on a closing
        // window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.install_permission_title)
                .setMessage(R.string.install_permission_message)
                .setPositiveButton(R.string.install_permission_go_settings, (d, w) -> {
                    if (onGoSettings != null) {
                        onGoSettings.run();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
