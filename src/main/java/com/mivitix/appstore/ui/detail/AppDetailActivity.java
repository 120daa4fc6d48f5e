/*
 * Shows one store app's details, fetched by the id passed in the launching intent, and switches
 * the action buttons between a download/install button and open/uninstall buttons depending on
 * whether the package is on the device. onCreate wires click and D-pad confirm handlers, then
 * loadDetail fetches the record through LegacyHttp on KitKat and older or through the Retrofit API
 * otherwise. bind stores the record in app and renders it. The app field and the downloading flag
 * are shared state: every action returns early while app is null, and refreshActionButtons leaves
 * the buttons untouched while downloading is true. Install and uninstall outcomes arrive through
 * two receivers registered in onStart and unregistered in onStop, and onResume and
 * onActivityResult recheck the installed state.
 */
package com.mivitix.appstore.ui.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.AppInfo;
import com.mivitix.appstore.net.ApiClient;
import com.mivitix.appstore.net.LegacyHttp;
import com.mivitix.appstore.receiver.ApkInstallReceiver;
import com.mivitix.appstore.ui.KitKatPagePreloader;
import com.mivitix.appstore.util.ApkDownloadInstaller;
import com.mivitix.appstore.util.AppInstallUtil;
import com.mivitix.appstore.util.AppLaunchUtil;
import com.mivitix.appstore.util.KitKatImageLoader;
import com.mivitix.appstore.util.PackageInstallHelper;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 应用详情页。
 * 状态：未安装 → 下载安装；已安装 → 打开 + 卸载。
 */
public class AppDetailActivity extends AppCompatActivity {

    /**
     * Request codes handed to the install and uninstall helpers. Only UNINSTALL_REQUEST_CODE is
     * matched in onActivityResult, to refresh after the system uninstall screen returns.
     */
    private static final int INSTALL_REQUEST_CODE = 1001;
    private static final int UNINSTALL_REQUEST_CODE = 1002;

    /**
     * Set only by bind. It stays null until a detail response carries data, so until then the
     * open, install and uninstall actions do nothing.
     */
    private AppInfo app;
    private Button openButton;
    private Button installButton;
    private Button uninstallButton;
    /**
     * Kept so onDestroy can cancel a running download; each new download replaces it.
     */
    private ApkDownloadInstaller downloader;
    /**
     * Set by doDownloadAndInstall and cleared by a final install status, a download error, a
     * fallback or failed install, or onResume finding the package installed. While it is set,
     * refreshActionButtons returns at once so the progress and "installing" text stay on the
     * install button.
     */
    private boolean downloading;
    /**
     * Comes from the "app_id" extra and defaults to 0 when the extra is missing, which loadDetail
     * rejects as invalid.
     */
    private int detailAppId;

    /**
     * Handles result broadcasts whose action is ApkInstallReceiver's class name, as set up in
     * onStart. Uninstall events are handled and returned from first; every other event is treated
     * as an install status.
     */
    private final BroadcastReceiver installResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A broadcast without a status counts as STATUS_FAILURE, so it takes the failure path.
            int status = intent.getIntExtra(ApkInstallReceiver.EXTRA_STATUS,
                    PackageInstaller.STATUS_FAILURE);
            String message = intent.getStringExtra(ApkInstallReceiver.EXTRA_MESSAGE);
            String event = intent.getStringExtra(ApkInstallReceiver.EXTRA_EVENT);

            // Uninstall results never change downloading. On failure the system uninstall screen
            // is opened as a second route, with the request code that onActivityResult checks.
            if (ApkInstallReceiver.EVENT_UNINSTALL.equals(event)) {
                if (status == PackageInstaller.STATUS_SUCCESS) {
                    Toast.makeText(AppDetailActivity.this, R.string.uninstall_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AppDetailActivity.this,
                            message != null && !message.isEmpty() ? message : getString(R.string.uninstall_failed),
                            Toast.LENGTH_LONG).show();
                    AppInstallUtil.openSystemUninstallUi(AppDetailActivity.this, getTargetPackageName(),
                            UNINSTALL_REQUEST_CODE);
                }
                refreshActionButtons();
                return;
            }

            // The installer needs the user to confirm, so the confirmation intent it carries is
            // started. downloading stays set because the install has not finished; the final
            // status or onResume clears it later.
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                Intent confirm;
                // The typed getParcelableExtra overload exists only from API 33, so older versions
                // use the untyped one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
                } else {
                    confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                }
                if (confirm != null) {
                    confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(confirm);
                        Toast.makeText(AppDetailActivity.this, R.string.install_confirm_hint,
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        // If the confirmation screen cannot be started, the cached APK is handed
                        // to the system installer screen instead.
                        tryFallbackInstall();
                    }
                }
            } else {
                // Every other status is final, so downloading is cleared first; otherwise the
                // refreshActionButtons calls below would return without updating anything.
                downloading = false;
                if (status == PackageInstaller.STATUS_SUCCESS) {
                    Toast.makeText(AppDetailActivity.this, R.string.install_success, Toast.LENGTH_SHORT).show();
                    refreshActionButtons();
                } else {
                    // A failed install first tries the system installer screen with the cached
                    // APK; the failure toast is shown only when that screen cannot be opened.
                    if (!tryFallbackInstall()) {
                        Toast.makeText(AppDetailActivity.this,
                                message != null && !message.isEmpty() ? message : getString(R.string.install_failed),
                                Toast.LENGTH_LONG).show();
                    }
                    refreshActionButtons();
                }
            }
        }
    };

    /**
     * Refreshes the buttons when the package this page shows is removed. The removed name is the
     * scheme-specific part of the data URI, so "package:com.example.tv" gives "com.example.tv",
     * which is compared with the trimmed package_name.
     */
    private final BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (app == null || intent == null || intent.getData() == null) {
                return;
            }
            String removed = intent.getData().getSchemeSpecificPart();
            String targetPkg = app.package_name != null ? app.package_name.trim() : "";
            // An empty target never matches, so an app without a package name ignores every
            // removal.
            if (!targetPkg.isEmpty() && targetPkg.equals(removed)) {
                refreshActionButtons();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs inside the try; any Throwable is logged, shown through formatError and
        // ends the activity.
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                KitKatPagePreloader.preloadIfNeeded();
            }
            setContentView(R.layout.activity_app_detail);

            detailAppId = getIntent().getIntExtra("app_id", 0);

            findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            openButton = findViewById(R.id.openButton);
            installButton = findViewById(R.id.installButton);
            uninstallButton = findViewById(R.id.uninstallButton);

            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openApp();
                }
            });
            uninstallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uninstallApp();
                }
            });
            // Each button gets a click listener and a key listener. The key listener consumes
            // DPAD_CENTER and ENTER and runs the action on key down only, so a remote press
            // triggers the action once (see bindTvConfirmKey).
            bindTvConfirmKey(uninstallButton, new Runnable() {
                @Override
                public void run() {
                    uninstallApp();
                }
            });
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownloadAndInstall();
                }
            });
            bindTvConfirmKey(installButton, new Runnable() {
                @Override
                public void run() {
                    startDownloadAndInstall();
                }
            });
            bindTvConfirmKey(openButton, new Runnable() {
                @Override
                public void run() {
                    openApp();
                }
            });

            // The load starts last so the buttons already exist when bind calls
            // refreshActionButtons.
            loadDetail(detailAppId);
        } catch (Throwable t) {
            Log.e("AppDetailActivity", "onCreate failed", t);
            Toast.makeText(this, formatError(t), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The filter's action is ApkInstallReceiver's class name. Registration is not exported, so
        // only broadcasts from this app are delivered.
        IntentFilter filter = new IntentFilter(ApkInstallReceiver.class.getName());
        ContextCompat.registerReceiver(this, installResultReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter pkgFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        pkgFilter.addDataScheme("package");
        // The RECEIVER_NOT_EXPORTED constant exists only from API 33, so older versions use the
        // two-argument registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(packageRemovedReceiver, pkgFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(packageRemovedReceiver, pkgFilter);
        }
        // No receivers are registered while the activity is stopped, so this refresh catches
        // changes that happened in the meantime.
        if (app != null) {
            refreshActionButtons();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (app != null) {
            String pkg = getTargetPackageName();
            // Covers an install that finished while the activity was in the background, for
            // example behind the system installer screen, where the result broadcast may have been
            // missed. downloading is cleared before the refresh so the refresh is not skipped.
            if (downloading && !pkg.isEmpty() && AppInstallUtil.isInstalled(getPackageManager(), pkg)) {
                downloading = false;
                Toast.makeText(this, R.string.install_success, Toast.LENGTH_SHORT).show();
            }
            refreshActionButtons();
        }
    }

    @Override
    protected void onStop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; both calls swallow any exception so onStop always reaches super.
        try {
            unregisterReceiver(installResultReceiver);
        } catch (Exception ignored) {
        }
        try {
            unregisterReceiver(packageRemovedReceiver);
        } catch (Exception ignored) {
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a running download when the activity is destroyed.
        if (downloader != null) {
            downloader.cancel();
        }
        super.onDestroy();
    }

    private void loadDetail(int appId) {
        // Ids of 0 or less, including the default 0 for a missing extra, show an error without any
        // network call.
        if (appId <= 0) {
            showLoadError("应用ID无效");
            return;
        }
        // The LegacyHttp callbacks post their work through runOnUiThread because bind and
        // showLoadError touch views and show toasts.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            LegacyHttp.getAppDetail(appId, new LegacyHttp.Callback<ApiResponse<AppInfo>>() {
                @Override
                public void onSuccess(final ApiResponse<AppInfo> body) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (body != null && body.data != null) {
                                bind(body.data);
                            } else {
                                showLoadError("数据为空");
                            }
                        }
                    });
                }

                @Override
                public void onError(final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoadError(message);
                        }
                    });
                }
            });
            return;
        }
        // Retrofit on Android delivers these callbacks on the main thread, so bind and the toasts
        // are called directly here.
        ApiClient.api().appDetail("app/detail", appId).enqueue(new Callback<ApiResponse<AppInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<AppInfo>> call, Response<ApiResponse<AppInfo>> res) {
                // An unsuccessful or empty response shows the error, as the legacy path does, and
                // returns without binding. app stays null, so the button handlers remain no-ops.
                if (!res.isSuccessful() || res.body() == null || res.body().data == null) {
                    showLoadError(res.isSuccessful() ? "数据为空" : "HTTP " + res.code());
                    return;
                }
                bind(res.body().data);
            }

            @Override
            public void onFailure(Call<ApiResponse<AppInfo>> call, Throwable t) {
                // A network failure shows only the generic load-failed toast, without the cause,
                // and app stays null.
                Toast.makeText(AppDetailActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bind(AppInfo a) {
        // app is assigned before any view work so that refreshActionButtons at the end sees the
        // new record.
        app = a;
        ImageView icon = findViewById(R.id.appImageView);
        TextView name = findViewById(R.id.nameTextView);
        TextView info = findViewById(R.id.infoTextView);
        TextView detail = findViewById(R.id.detailTextView);

        name.setText(a.name);
        // The info line is the app_detail_info format filled with size, then version_name.
        info.setText(getString(R.string.app_detail_info, a.size, a.version_name));
        detail.setText(a.description != null ? a.description : "");

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // KitKat 使用轻量图片加载，并隐藏截图区
            KitKatImageLoader.loadFitCenter(icon, a.icon);
            View picScroll = findViewById(R.id.picScrollView);
            if (picScroll != null) {
                picScroll.setVisibility(View.GONE);
            }
        } else {
            AppDetailModernUi.bindMedia(this, a);
        }
        refreshActionButtons();
    }

    private String formatError(Throwable t) {
        // A null Throwable or a null message becomes "unknown" under the load-failed text.
        String msg = t != null && t.getMessage() != null ? t.getMessage() : "unknown";
        return getString(R.string.load_failed) + "\n" + msg;
    }

    private void showLoadError(String msg) {
        Log.e("AppDetailActivity", "load failed: " + msg);
        String text = getString(R.string.load_failed);
        // A null or blank message leaves the generic load-failed text alone; otherwise the message
        // goes on a second line.
        if (msg != null && !msg.trim().isEmpty()) {
            text = text + "\n" + msg;
        }
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows open and uninstall when the trimmed package name is non-empty and the package is found
     * on the device; in every other case, including an empty package name, only the install button
     * shows.
     */
    private void refreshActionButtons() {
        if (app == null || downloading) {
            return;
        }
        PackageManager pm = getPackageManager();
        String pkg = app.package_name != null ? app.package_name.trim() : "";
        boolean installed = !pkg.isEmpty() && AppInstallUtil.isInstalled(pm, pkg);

        if (installed) {
            openButton.setVisibility(View.VISIBLE);
            uninstallButton.setVisibility(View.VISIBLE);
            installButton.setVisibility(View.GONE);
            // Focus is requested in a posted runnable, after the visibility changes have been
            // processed, so D-pad focus lands on the uninstall button.
            uninstallButton.post(new Runnable() {
                @Override
                public void run() {
                    uninstallButton.requestFocus();
                }
            });
        } else {
            openButton.setVisibility(View.GONE);
            uninstallButton.setVisibility(View.GONE);
            installButton.setVisibility(View.VISIBLE);
            // Text and enabled state are set in both branches because the same button may still
            // show download progress text from an earlier attempt. When canDownload is false the
            // button is disabled with the need_unlock text.
            if (!AppInstallUtil.canDownload(app)) {
                installButton.setText(R.string.need_unlock);
                installButton.setEnabled(false);
            } else {
                installButton.setText(R.string.download);
                installButton.setEnabled(true);
            }
        }
    }

    private void openApp() {
        if (app == null || app.package_name == null) {
            return;
        }
        // The package name is trimmed, as in every other use in this class.
        AppLaunchUtil.launch(this, app.package_name.trim());
    }

    private void uninstallApp() {
        if (app == null) {
            return;
        }
        // The final copy is captured by the dialog listener, so the name in effect when the dialog
        // opened is the one uninstalled.
        final String pkg = app.package_name != null ? app.package_name.trim() : "";
        if (pkg.isEmpty()) {
            Toast.makeText(this, R.string.uninstall_no_package, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog names the app by its name, or by its package when the name is null or empty.
        String appName = app.name != null && !app.name.isEmpty() ? app.name : pkg;
        new AlertDialog.Builder(this)
                .setTitle(R.string.uninstall_confirm_title)
                .setMessage(getString(R.string.uninstall_confirm_message, appName))
                .setPositiveButton(R.string.uninstall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        AppInstallUtil.uninstall(AppDetailActivity.this, pkg,
                                UNINSTALL_REQUEST_CODE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Returns the trimmed package name, or "" when there is no app or no package name.
     */
    private String getTargetPackageName() {
        if (app != null && app.package_name != null) {
            return app.package_name.trim();
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the uninstall request code is handled. The buttons are refreshed first, and the
        // success toast appears when the package is no longer found on the device.
        if (requestCode == UNINSTALL_REQUEST_CODE) {
            refreshActionButtons();
            if (!AppInstallUtil.isInstalled(getPackageManager(), getTargetPackageName())) {
                Toast.makeText(this, R.string.uninstall_success, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs the action for DPAD_CENTER and ENTER on ACTION_DOWN. The matching ACTION_UP is also
     * consumed, so the view's own key handling does not click the button a second time. Other keys
     * and actions return false, so D-pad navigation still works.
     */
    private void bindTvConfirmKey(final View view, final Runnable action) {
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER
                        && keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                if (event.getAction() != KeyEvent.ACTION_DOWN
                        && event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    action.run();
                }
                return true;
            }
        });
    }

    private void startDownloadAndInstall() {
        // Repeated presses during a download are ignored; a record that canDownload rejects gets
        // the need_unlock toast instead.
        if (app == null || downloading) {
            return;
        }
        if (!AppInstallUtil.canDownload(app)) {
            Toast.makeText(this, R.string.need_unlock, Toast.LENGTH_SHORT).show();
            return;
        }
        doDownloadAndInstall();
    }

    private void doDownloadAndInstall() {
        // The flag is set before the buttons change, so refreshActionButtons calls from receivers
        // or lifecycle methods leave this state alone until the download or install ends.
        downloading = true;
        openButton.setVisibility(View.GONE);
        uninstallButton.setVisibility(View.GONE);
        installButton.setVisibility(View.VISIBLE);
        installButton.setEnabled(false);
        installButton.setText(getString(R.string.downloading_percent, 0));

        // The cache path depends only on the app record, so tryFallbackInstall() can rebuild it
        // later. A leftover file from an earlier download is deleted so the new one starts empty;
        // a failed delete is only logged.
        final File target = getApkCacheFile();
        PackageInstallHelper.prepareApkFile(target);
        if (target.exists() && !target.delete()) {
            Log.w("AppDetailActivity", "Failed to delete old apk cache");
        }

        downloader = new ApkDownloadInstaller();
        // Each listener callback returns early once the activity is finishing, so a closing page
        // gets no updates.
        downloader.start(app, target, new ApkDownloadInstaller.Listener() {
            @Override
            public void onProgress(int percent) {
                if (isFinishing()) {
                    return;
                }
                installButton.setText(getString(R.string.downloading_percent, percent));
            }

            @Override
            public void onDownloadComplete(File apkFile) {
                if (isFinishing()) {
                    return;
                }
                installButton.setText(R.string.installing);
                // downloading stays set through the install; installApk or a later result clears
                // it.
                installApk(apkFile);
            }

            @Override
            public void onError(String message) {
                if (isFinishing()) {
                    return;
                }
                // The flag is cleared before the refresh so the buttons return to the install or
                // open state.
                downloading = false;
                Toast.makeText(AppDetailActivity.this, message, Toast.LENGTH_LONG).show();
                refreshActionButtons();
            }
        });
    }

    /**
     * The file name is the package name with dots turned into underscores, so "com.example.game"
     * gives "com_example_game.apk". A null or empty package with id 42 gives "app_42.apk". Unlike
     * the other uses in this class, the name is not trimmed here. Callers reach this only with app
     * set.
     */
    private File getApkCacheFile() {
        String safeName;
        if (app.package_name != null && !app.package_name.isEmpty()) {
            safeName = app.package_name.replace('.', '_');
        } else {
            safeName = "app_" + app.id;
        }
        return new File(PackageInstallHelper.apkStorageDir(this), safeName + ".apk");
    }

    private void installApk(File apkFile) {
        // Silent install is tried first. When it returns true, the outcome may still arrive later
        // through the receiver or be found in onResume, so downloading stays set and success is
        // reported here only if the package is already installed.
        if (PackageInstallHelper.installSilent(this, apkFile, INSTALL_REQUEST_CODE)) {
            installButton.setText(R.string.installing);
            String pkg = getTargetPackageName();
            if (!pkg.isEmpty() && AppInstallUtil.isInstalled(getPackageManager(), pkg)) {
                downloading = false;
                Toast.makeText(this, R.string.install_success, Toast.LENGTH_SHORT).show();
                refreshActionButtons();
            }
            return;
        }
        // When silent install is not used, the system installer screen takes over and downloading
        // is cleared. Any success then shows through the refresh in onResume.
        if (tryFallbackInstall(apkFile)) {
            downloading = false;
            return;
        }
        // Both install routes failed, so the flag is cleared and the buttons return to the install
        // state.
        downloading = false;
        Toast.makeText(this, R.string.install_failed, Toast.LENGTH_SHORT).show();
        refreshActionButtons();
    }

    /**
     * Used by installResultReceiver, which has no file reference, so it rebuilds the same cache
     * path from app.
     */
    private boolean tryFallbackInstall() {
        return tryFallbackInstall(getApkCacheFile());
    }

    private boolean tryFallbackInstall(File apkFile) {
        // A null or missing file returns false so each caller can show its own failure message.
        if (apkFile == null || !apkFile.exists()) {
            return false;
        }
        // true means only that the system installer screen was opened, not that the install
        // succeeded.
        if (PackageInstallHelper.installWithSystemUi(this, apkFile)) {
            installButton.setText(R.string.installing);
            Toast.makeText(this, R.string.install_open_system_ui, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }
}
