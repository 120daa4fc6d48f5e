/*
 * Lists the apps installed on the device in a five-column grid, where clicking a tile launches
 * that app by package name through AppLaunchUtil. onCreateView builds the grid and starts
 * loadInstalledApps, which reads the package list on a worker thread and applies the result on the
 * UI thread. An empty result shows the empty text and a toast. Otherwise focus moves to the first
 * tile unless the tab bar holds it, the same check onResume makes. focusFirstApp finds the first
 * view holder and hands its card to requestCardFocus.
 */
package com.mivitix.appstore.ui.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.InstalledAppInfo;
import com.mivitix.appstore.ui.adapter.InstalledAppAdapter;
import com.mivitix.appstore.util.AppLaunchUtil;
import com.mivitix.appstore.util.InstalledAppsLoader;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MineFragment extends Fragment {

    private static final int GRID_SPAN = 5;

    private RecyclerView installedAppList;
    private InstalledAppAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mine, container, false);
        installedAppList = root.findViewById(R.id.installedAppList);
        TextView emptyText = root.findViewById(R.id.emptyText);

        adapter = new InstalledAppAdapter();
        installedAppList.setLayoutManager(new GridLayoutManager(requireContext(), GRID_SPAN));
        installedAppList.setAdapter(adapter);
        // The grid never takes focus itself; its tiles get it first.
        installedAppList.setFocusable(false);
        installedAppList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // With no item animator, setData redraws tiles without change animations.
        installedAppList.setItemAnimator(null);

        adapter.setOnItemClickListener(new InstalledAppAdapter.OnItemClickListener() {
            @Override
            public void onClick(InstalledAppInfo app) {
                AppLaunchUtil.launch(requireContext(), app.packageName);
            }
        });

        // The adapter and the empty-text view are passed in and captured by the worker, rather
        // than read from fields later.
        loadInstalledApps(adapter, emptyText);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isTabBarFocused()) {
            focusFirstApp(false);
        }
    }

    private void loadInstalledApps(final InstalledAppAdapter adapter, final TextView emptyText) {
        // The package list is read off the main thread, on a new single-thread executor for each
        // call, whose thread ends once the load is done. The context is taken here, while the
        // fragment is attached. The app's own package name is passed to the loader.
        final Context context = requireContext();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = context.getPackageManager();
                final List<InstalledAppInfo> apps = InstalledAppsLoader.load(pm, context.getPackageName());
                // The worker checks attachment before posting: if the fragment was removed or lost
                // its activity during the load, the result is dropped.
                final Activity activity = getActivity();
                if (!isAdded() || activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // So are they if it was detached before this ran.
                        if (getContext() == null) {
                            return;
                        }
                        // setData and the visibility toggle run together, so the empty text shows
                        // exactly when the list is empty.
                        adapter.setData(apps);
                        emptyText.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
                        // With no apps a toast is shown as well. With apps, focus goes to the
                        // first tile unless the tab bar has it, and force false keeps any focus
                        // already in the grid.
                        if (apps.isEmpty()) {
                            Toast.makeText(getContext(), R.string.share_no_installed_apps, Toast.LENGTH_SHORT).show();
                        } else if (!isTabBarFocused()) {
                            focusFirstApp(false);
                        }
                    }
                });
            }
        });
        // shutdown lets the task already submitted run to the end and accepts no new ones.
        executor.shutdown();
    }

    /**
     * Focuses the first tile. Everything runs in a post so it follows pending layout, and without
     * force, focus already inside the grid is kept.
     */
    private void focusFirstApp(final boolean force) {
        if (installedAppList == null || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        installedAppList.post(new Runnable() {
            @Override
            public void run() {
                if (!force) {
                    View current = installedAppList.findFocus();
                    if (current != null && isDescendantOf(current, installedAppList)) {
                        return;
                    }
                }
                // If the first holder exists it is focused at once. Otherwise the grid scrolls to
                // the top and one retry runs on the next post, after which nothing more is tried.
                RecyclerView.ViewHolder holder = installedAppList.findViewHolderForAdapterPosition(0);
                if (holder != null) {
                    requestCardFocus(holder.itemView);
                    return;
                }
                installedAppList.scrollToPosition(0);
                installedAppList.post(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView.ViewHolder h = installedAppList.findViewHolderForAdapterPosition(0);
                        if (h != null) {
                            requestCardFocus(h.itemView);
                        }
                    }
                });
            }
        });
    }

    /**
     * Prefers the inner view with id installedAppCard and falls back to the item's root view when
     * the layout has none.
     */
    private void requestCardFocus(View itemView) {
        View card = itemView.findViewById(R.id.installedAppCard);
        if (card != null) {
            card.requestFocus();
        } else {
            itemView.requestFocus();
        }
    }

    /**
     * True only when the activity's focused view is the tab list view or lies inside it; false
     * with no activity, no focus or no tab list.
     */
    private boolean isTabBarFocused() {
        if (getActivity() == null) {
            return false;
        }
        View hostFocus = getActivity().getCurrentFocus();
        if (hostFocus == null) {
            return false;
        }
        View tabList = getActivity().findViewById(R.id.tabListView);
        return tabList != null && isDescendantOf(hostFocus, tabList);
    }

    /**
     * Walks up from child, counting child itself, until parent is found or the chain reaches a
     * parent that is not a View.
     */
    private boolean isDescendantOf(View child, View parent) {
        View current = child;
        while (current != null) {
            if (current == parent) {
                return true;
            }
            if (current.getParent() instanceof View) {
                current = (View) current.getParent();
            } else {
                break;
            }
        }
        return false;
    }
}
