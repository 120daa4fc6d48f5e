/*
 * Builds the installed-app picker used on versions newer than KitKat: a five-column RecyclerView
 * grid on the activity's listView, filled by InstalledAppAdapter. Item clicks are forwarded to the
 * caller's AppPickListener. The app list comes from InstalledAppsLoader, called on a new thread
 * with the activity's own package name, and is passed to the adapter on the UI thread.
 */
package com.mivitix.appstore.ui.share;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.InstalledAppInfo;
import com.mivitix.appstore.ui.adapter.InstalledAppAdapter;
import com.mivitix.appstore.util.InstalledAppsLoader;

import java.util.List;

public final class ShareAppsModernHelper {

    /**
     * Receives the app the user tapped; ShareAppsActivity implements it to open its confirm
     * dialog.
     */
    public interface AppPickListener {
        void onAppSelected(InstalledAppInfo app);
    }

    private static final int GRID_SPAN = 5;

    /**
     * Only static methods; no instances.
     */
    private ShareAppsModernHelper() {
    }

    /**
     * The activity's content view must already contain listView, since findViewById runs here;
     * ShareAppsActivity calls this after setContentView.
     */
    public static void init(final AppCompatActivity activity, final AppPickListener listener) {
        RecyclerView list = activity.findViewById(R.id.listView);
        final InstalledAppAdapter adapter = new InstalledAppAdapter();
        list.setLayoutManager(new GridLayoutManager(activity, GRID_SPAN));
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new InstalledAppAdapter.OnItemClickListener() {
            @Override
            public void onClick(InstalledAppInfo app) {
                listener.onAppSelected(app);
            }
        });
        loadInstalledApps(activity, adapter);
    }

    private static void loadInstalledApps(final AppCompatActivity activity,
                                          final InstalledAppAdapter adapter) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = activity.getPackageManager();
                final List<InstalledAppInfo> apps =
                        InstalledAppsLoader.load(pm, activity.getPackageName());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list shows a toast and is still set, leaving the grid empty.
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
}
