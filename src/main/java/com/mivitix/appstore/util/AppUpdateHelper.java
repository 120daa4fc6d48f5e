/*
 * Checks at launch whether the server offers a newer build and, if so, shows a dialog that
 * downloads the APK and tries to install it. checkOnLaunch sends the installed version to the
 * version/check endpoint, and only a successful reply whose data says has_update reaches
 * showUpdateDialog. The Update button passes a URL and a cache file to ApkDownloadInstaller, whose
 * listener drives the progress views. When the download completes, the listener tries a silent
 * install first and the system installer second. Failures either return quietly or restore the
 * buttons so the user can retry.
 */
package com.mivitix.appstore.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.pm.PackageInfoCompat;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.VersionCheckData;
import com.mivitix.appstore.net.ApiClient;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AppUpdateHelper {

    /**
     * Request code handed to PackageInstallHelper.installSilent; nothing in this class reads it
     * back.
     */
    private static final int INSTALL_REQUEST_CODE = 2001;

    private AppUpdateHelper() {
    }

    public static void checkOnLaunch(final Activity activity) {
        // A finishing activity cannot host a dialog, and without a ready ApiClient there is no
        // server to ask, so the check is skipped in both cases.
        if (activity.isFinishing() || !ApiClient.isReady()) {
            return;
        }
        // The server is told the version that is installed now.
        final PackageInfo installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package cannot be found, there is no version to report, so the
            // check is dropped.
            return;
        }
        // getLongVersionCode packs versionCodeMajor into the high 32 bits, and the int cast keeps
        // only the low 32, so a major of 1 with code 57 is sent as 57.
        ApiClient.api().versionCheck("version/check",
                        (int) PackageInfoCompat.getLongVersionCode(installed), installed.versionName)
                .enqueue(new Callback<ApiResponse<VersionCheckData>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<VersionCheckData>> call, Response<ApiResponse<VersionCheckData>> res) {
                        // The reply arrives asynchronously; if the activity is finishing by then,
                        // no dialog is shown.
                        if (activity.isFinishing()) return;
                        // An HTTP error, an empty body or a body without data are all treated like
                        // a reply with no update.
                        if (!res.isSuccessful() || res.body() == null || res.body().data == null) return;
                        VersionCheckData data = res.body().data;
                        if (data.has_update) {
                            showUpdateDialog(activity, data, installed.versionName);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<VersionCheckData>> call, Throwable t) {
                        /* 静默失败，不影响正常使用 */
                    }
                });
    }

    /**
     * Builds the dialog from the dialog_app_update layout. The download and install run later from
     * the Update button's listener, using the views captured here.
     */
    private static void showUpdateDialog(final Activity activity, final VersionCheckData info,
                                         String currentVersionName) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_app_update, null);
        TextView tvVersion = dialogView.findViewById(R.id.tvUpdateVersion);
        TextView tvContent = dialogView.findViewById(R.id.tvUpdateContent);
        final ProgressBar progressBar = dialogView.findViewById(R.id.updateProgressBar);
        final TextView tvProgress = dialogView.findViewById(R.id.tvUpdateProgress);
        final Button btnLater = dialogView.findViewById(R.id.btnUpdateLater);
        final Button btnNow = dialogView.findViewById(R.id.btnUpdateNow);

        // A null new_version_name is shown as an empty string instead of the word null.
        String ver = activity.getString(R.string.app_update_version_fmt,
                currentVersionName, info.new_version_name != null ? info.new_version_name : "");
        tvVersion.setText(ver);
        tvContent.setText(info.update_content != null && !info.update_content.isEmpty()
                ? info.update_content : activity.getString(R.string.app_update_default_content));

        // With force_update the back key cannot dismiss the dialog; the next block also blocks
        // outside taps and hides Later, so Update is the only way forward.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setCancelable(!info.force_update)
                .create();

        if (info.force_update) {
            btnLater.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
        }

        final ApkDownloadInstaller downloader = new ApkDownloadInstaller();
        // Every attempt from this dialog targets this same cache path.
        final File apkFile = new File(activity.getCacheDir(), "apk/store_update.apk");

        btnLater.setOnClickListener(v -> dialog.dismiss());
        btnNow.setOnClickListener(v -> {
            // Both buttons are disabled while a download runs, so a second tap cannot start
            // another download.
            btnNow.setEnabled(false);
            btnLater.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            tvProgress.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            tvProgress.setText(activity.getString(R.string.downloading_percent, 0));

            // A null or empty download_url falls back to the client's default update URL.
            String url = info.download_url != null && !info.download_url.isEmpty()
                    ? info.download_url : ApiClient.appUpdateDownloadUrl();
            downloader.startUrl(url, apkFile, new ApkDownloadInstaller.Listener() {
                @Override
                public void onProgress(int percent) {
                    progressBar.setProgress(percent);
                    tvProgress.setText(activity.getString(R.string.downloading_percent, percent));
                }

                @Override
                public void onDownloadComplete(File file) {
                    tvProgress.setText(R.string.installing);
                    // If the silent install accepts the file, the dialog is left open showing the
                    // installing text.
                    if (PackageInstallHelper.installSilent(activity, file, INSTALL_REQUEST_CODE)) {
                        return;
                    }
                    // Controls are restored only when the system installer cannot be started
                    // either; under force_update Later stays disabled, so a forced update still
                    // cannot be skipped.
                    if (!PackageInstallHelper.installWithSystemUi(activity, file)) {
                        btnNow.setEnabled(true);
                        if (!info.force_update) btnLater.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(activity, R.string.install_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String message) {
                    // A failed download restores the same controls as a failed install and shows
                    // the message both in the dialog and as a toast.
                    btnNow.setEnabled(true);
                    if (!info.force_update) btnLater.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    tvProgress.setText(message);
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            });
        });

        dialog.show();
    }
}
