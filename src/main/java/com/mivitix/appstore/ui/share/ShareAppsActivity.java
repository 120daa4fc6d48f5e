/*
 * Lets the user pick an installed app and upload its APK, then shows the message or code the
 * upload returns. onCreate builds the picker: on KitKat or older a GridView filled here on a
 * background thread, otherwise ShareAppsModernHelper's RecyclerView grid; both report the picked
 * app to onAppSelected. That leads to a confirm dialog and then startUpload, which checks the APK
 * file, shows a non-cancelable progress dialog and hands the app to ShareUploadClient. The
 * uploading flag stays set for the length of an upload, so further picks are ignored until the
 * success or error callback clears it.
 */
package com.mivitix.appstore.ui.share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.InstalledAppInfo;
import com.mivitix.appstore.model.ShareUploadResult;
import com.mivitix.appstore.net.ShareUploadClient;
import com.mivitix.appstore.ui.KitKatPagePreloader;
import com.mivitix.appstore.ui.home.KitKatMineGridAdapter;
import com.mivitix.appstore.util.InstalledAppsLoader;

import java.io.File;
import java.util.List;

public class ShareAppsActivity extends AppCompatActivity {

    private static final String TAG = "ShareAppsActivity";

    /**
     * Created on first use by uploadClient() and reused for later uploads.
     */
    private ShareUploadClient uploadClient;
    /**
     * Set in startUpload and cleared by either upload callback; onAppSelected ignores picks while
     * it is true.
     */
    private boolean uploading;

    private ShareUploadClient uploadClient() {
        if (uploadClient == null) {
            uploadClient = new ShareUploadClient();
        }
        return uploadClient;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any error during setup is logged and shown with its message, and the screen closes
        // rather than staying half built.
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                KitKatPagePreloader.preloadIfNeeded();
            }
            setContentView(R.layout.activity_share_apps);
            findViewById(R.id.backImageView).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                initKitKatList();
            } else {
                ShareAppsModernHelper.init(this, new ShareAppsModernHelper.AppPickListener() {
                    @Override
                    public void onAppSelected(InstalledAppInfo app) {
                        ShareAppsActivity.this.onAppSelected(app);
                    }
                });
            }
        } catch (Throwable t) {
            Log.e(TAG, "onCreate failed", t);
            Toast.makeText(this, formatError(t), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initKitKatList() {
        GridView grid = findViewById(R.id.kitKatShareGrid);
        final KitKatMineGridAdapter adapter = new KitKatMineGridAdapter(LayoutInflater.from(this));
        // Picks can arrive through the adapter's own listener or through the grid's item click
        // below; both go to onAppSelected.
        adapter.setListener(new KitKatMineGridAdapter.Listener() {
            @Override
            public void onAppClick(InstalledAppInfo app) {
                onAppSelected(app);
            }
        });
        // The grid itself never takes focus and its children are offered focus first, so D-pad
        // navigation lands on the app items.
        grid.setFocusable(false);
        grid.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InstalledAppInfo app = adapter.getItem(position);
                onAppSelected(app);
            }
        });
        loadInstalledApps(adapter);
    }

    private void onAppSelected(InstalledAppInfo app) {
        if (uploading || app == null) {
            return;
        }
        try {
            // The package name stands in when the app has no label.
            final String label = app.label != null ? app.label : app.packageName;
            showConfirmDialog(app, label);
        } catch (Throwable t) {
            Log.e(TAG, "show confirm failed", t);
            Toast.makeText(this, formatError(t), Toast.LENGTH_LONG).show();
        }
    }

    private void showConfirmDialog(final InstalledAppInfo app, String label) {
        DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startUpload(app);
            }
        };
        String message = getString(R.string.share_confirm_message, label);
        // Both branches build the same dialog, where cancel just closes it and confirm starts the
        // upload. KitKat or older uses the framework dialog, newer versions the AppCompat one.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, confirm)
                    .show();
        } else {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, confirm)
                    .show();
        }
    }

    private void startUpload(InstalledAppInfo app) {
        // Without a path or an existing APK file nothing starts, and uploading stays false.
        if (app.apkPath == null || !new File(app.apkPath).exists()) {
            Toast.makeText(this, R.string.share_apk_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag is set before the dialog appears, so picks made from here on are ignored.
        uploading = true;
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_share_progress);
        // Not cancelable, so back cannot hide the dialog while the upload runs; only the callbacks
        // below dismiss it. The transparent window lets the dialog layout draw its own background.
        progressDialog.setCancelable(false);
        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        final TextView progressText = progressDialog.findViewById(R.id.progressText);
        // The progress text starts at 0 percent, and onProgress rewrites it with each reported
        // percent.
        progressText.setText(getString(R.string.share_uploading, 0));
        progressDialog.show();

        uploadClient().upload(app, new ShareUploadClient.ProgressListener() {
            @Override
            public void onProgress(int percent) {
                progressText.setText(getString(R.string.share_uploading, percent));
            }
        }, new ShareUploadClient.UploadCallback() {
            @Override
            public void onSuccess(ShareUploadResult result) {
                // Both callbacks clear the flag and dismiss the dialog first, so a new pick is
                // possible whatever the outcome.
                uploading = false;
                progressDialog.dismiss();
                String code = result.displayCode();
                // A non-empty message from the server is shown as is; otherwise the success text
                // is built around result.displayCode().
                String msg = result.message != null && !result.message.isEmpty()
                        ? result.message
                        : getString(R.string.share_success_message, code);
                showSuccessDialog(msg);
            }

            @Override
            public void onError(String message) {
                uploading = false;
                progressDialog.dismiss();
                Toast.makeText(ShareAppsActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showSuccessDialog(String message) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(R.string.confirm, null)
                    .show();
        } else {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(R.string.confirm, null)
                    .show();
        }
    }

    /**
     * InstalledAppsLoader runs on a new thread, and the list is handed to the adapter on the UI
     * thread; an empty list shows a toast but is still set.
     */
    private void loadInstalledApps(final KitKatMineGridAdapter adapter) {
        final AppCompatActivity activity = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = activity.getPackageManager();
                final List<InstalledAppInfo> apps = InstalledAppsLoader.load(
                        pm, activity.getPackageName());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (apps.isEmpty()) {
                            Toast.makeText(activity, R.string.share_no_installed_apps,
                                    Toast.LENGTH_SHORT).show();
                        }
                        adapter.setData(apps);
                    }
                });
            }
        }).start();
    }

    private String formatError(Throwable t) {
        // The text is the load-failed string, a line break, and the throwable's message, or
        // unknown when there is none.
        String detail = t != null && t.getMessage() != null ? t.getMessage() : "unknown";
        return getString(R.string.load_failed) + "\n" + detail;
    }
}
