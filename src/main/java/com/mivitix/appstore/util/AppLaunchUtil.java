/*
 * Starts an installed app through its launcher intent in a new task. It shows a toast and returns
 * false when the package has no launch entry, and returns false silently for an empty name.
 */
package com.mivitix.appstore.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.mivitix.appstore.R;

public final class AppLaunchUtil {

    private AppLaunchUtil() {
    }

    public static boolean launch(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Toast.makeText(context, R.string.launch_failed, Toast.LENGTH_SHORT).show();
            return false;
        }
        // NEW_TASK lets a non-Activity context start the launch intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
