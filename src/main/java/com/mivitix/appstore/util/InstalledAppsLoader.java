/*
 * Builds an alphabetical list of installed apps a user would recognise. load first walks every
 * activity that answers a launcher intent. It then walks every installed application except system
 * apps that have never been updated, passing each package name to add. add drops the excluded
 * package, duplicates and unlabelled apps, and fills in an InstalledAppInfo for the rest. The
 * shared seen set makes the second pass skip packages already taken in the first.
 */
package com.mivitix.appstore.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.mivitix.appstore.model.InstalledAppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class InstalledAppsLoader {

    private InstalledAppsLoader() {
    }

    public static List<InstalledAppInfo> load(PackageManager pm, String excludePackage) {
        Set<String> seen = new HashSet<>();
        List<InstalledAppInfo> result = new ArrayList<>();

        Intent launcher = new Intent(Intent.ACTION_MAIN, null);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Launcher activities are gathered first so that system apps with a launcher icon are
        // kept, even though the second pass would skip them.
        List<ResolveInfo> launchables = pm.queryIntentActivities(launcher, 0);
        if (launchables != null) {
            for (ResolveInfo ri : launchables) {
                if (ri.activityInfo == null) continue;
                add(pm, seen, result, ri.activityInfo.packageName, excludePackage);
            }
        }

        List<ApplicationInfo> installed = pm.getInstalledApplications(0);
        if (installed != null) {
            for (ApplicationInfo ai : installed) {
                boolean system = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                boolean updatedSystem = (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                // Preinstalled system apps are skipped unless they have been updated; an app with
                // both flags set is kept.
                if (system && !updatedSystem) continue;
                add(pm, seen, result, ai.packageName, excludePackage);
            }
        }

        Collections.sort(result, new Comparator<InstalledAppInfo>() {
            @Override
            public int compare(InstalledAppInfo a, InstalledAppInfo b) {
                // Labels compare in lower case under the root locale, so "Alpha" sorts before
                // "beta"; a null label counts as an empty string and sorts first.
                String la = a.label != null ? a.label.toLowerCase(Locale.ROOT) : "";
                String lb = b.label != null ? b.label.toLowerCase(Locale.ROOT) : "";
                return la.compareTo(lb);
            }
        });
        return result;
    }

    private static void add(PackageManager pm, Set<String> seen, List<InstalledAppInfo> result,
                            String packageName, String excludePackage) {
        // Null, empty, excluded or already-seen names return without touching seen, so each
        // package is added at most once.
        if (packageName == null || packageName.isEmpty()
                || packageName.equals(excludePackage) || seen.contains(packageName)) {
            return;
        }
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            CharSequence labelCs = pm.getApplicationLabel(ai);
            // Apps with a null or blank label are dropped without being marked as seen.
            if (labelCs == null || labelCs.toString().trim().isEmpty()) {
                return;
            }
            InstalledAppInfo item = new InstalledAppInfo();
            item.packageName = packageName;
            item.label = labelCs.toString();
            item.icon = pm.getApplicationIcon(ai);
            item.apkPath = ai.sourceDir;
            File apk = new File(ai.sourceDir);
            // A missing APK file gives a size of 0 instead of an error.
            item.apkSize = apk.exists() ? apk.length() : 0L;
            try {
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                item.versionName = pi.versionName != null ? pi.versionName : "1.0.0";
                // From Android P the long version code is narrowed to int, keeping its low 32
                // bits; older releases read the int field directly.
                item.versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? (int) pi.getLongVersionCode() : pi.versionCode;
            } catch (PackageManager.NameNotFoundException ignored) {
                // If the package vanishes between the two lookups, placeholder version values
                // still let the item be listed.
                item.versionName = "1.0.0";
                item.versionCode = 1;
            }
            seen.add(packageName);
            result.add(item);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }
}
