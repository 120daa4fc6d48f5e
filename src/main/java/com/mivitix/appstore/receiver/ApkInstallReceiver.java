/*
 * Receives install and uninstall status callbacks and relays each final result to the rest of the
 * app. A status of pending user action launches the confirmation screen carried inside the
 * callback instead of relaying anything. Every other outcome, and any failure to show that screen,
 * goes through forward(). forward() sends the status, message and event as a new broadcast whose
 * action is this class's name, limited to the app's own package. A callback without an event extra
 * is treated as an install.
 */
package com.mivitix.appstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.util.Log;

public class ApkInstallReceiver extends BroadcastReceiver {

    private static final String TAG = "ApkInstallReceiver";
    public static final String EXTRA_STATUS = "install_status";
    public static final String EXTRA_MESSAGE = "install_message";
    public static final String EVENT_INSTALL = "install";
    public static final String EVENT_UNINSTALL = "uninstall";
    public static final String EXTRA_EVENT = "event";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // A callback without a status extra counts as a failure rather than success.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        String event = intent.getStringExtra(EXTRA_EVENT);
        if (event == null) {
            event = EVENT_INSTALL;
        }

        // Pending user action is not a final result: the callback carries a nested activity intent
        // for the system confirmation screen.
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // 弹出系统确认 UI
            Intent confirmIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
                    : (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirmIntent != null) {
                // A receiver's context is not an activity, so the activity must be started in a
                // new task.
                confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(confirmIntent);
                    Log.d(TAG, "Started install confirmation UI");
                } catch (Exception e) {
                    Log.e(TAG, "Failed to start install confirmation", e);
                    // A failure is relayed so that listeners are not left waiting for a result
                    // that will never come.
                    forward(context, PackageInstaller.STATUS_FAILURE, "无法打开安装确认界面", event);
                }
            } else {
                Log.w(TAG, "STATUS_PENDING_USER_ACTION but no confirmation intent");
                forward(context, PackageInstaller.STATUS_FAILURE, message, event);
            }
            // Nothing is relayed after the screen opens, because the user's decision arrives later
            // as another status callback.
            return;
        }

        forward(context, status, message, event);
    }

    /**
     * A null message becomes an empty string, so receivers can read EXTRA_MESSAGE without checking
     * for null.
     */
    private static void forward(Context context, int status, String message, String event) {
        Intent result = new Intent(ApkInstallReceiver.class.getName());
        result.putExtra(EXTRA_STATUS, status);
        result.putExtra(EXTRA_MESSAGE, message != null ? message : "");
        result.putExtra(EXTRA_EVENT, event);
        result.setPackage(context.getPackageName());
        context.sendBroadcast(result);
    }
}
