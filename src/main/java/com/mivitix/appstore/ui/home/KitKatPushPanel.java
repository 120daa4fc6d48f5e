/*
 * Shows files reported by RemoteInstallServer in a list. The server's callbacks load, add or
 * remove adapter entries, and each row's open and delete actions are forwarded back to the server.
 * The list is hidden while it is empty, and only a newly added file pulls focus to the first row's
 * open button. destroy stops the server and drops the reference, after which row actions are
 * ignored.
 */
package com.mivitix.appstore.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.RemoteFileItem;
import com.mivitix.appstore.remote.RemoteInstallServer;

import java.util.List;

public final class KitKatPushPanel {

    private final ListView fileList;
    private final KitKatRemoteFileAdapter fileAdapter;
    /**
     * Non-final so that destroy can clear it; the row listeners check it for null, so actions
     * after destroy do nothing.
     */
    private RemoteInstallServer remoteInstallServer;

    public KitKatPushPanel(AppCompatActivity activity, View root) {
        fileList = root.findViewById(R.id.kitKatRemoteFileList);
        fileAdapter = new KitKatRemoteFileAdapter(LayoutInflater.from(activity));
        fileAdapter.setListener(new KitKatRemoteFileAdapter.Listener() {
            @Override
            public void onOpen(RemoteFileItem item) {
                if (remoteInstallServer != null) {
                    remoteInstallServer.openFile(item);
                }
            }

            @Override
            public void onDelete(RemoteFileItem item) {
                if (remoteInstallServer != null) {
                    remoteInstallServer.deleteFile(item);
                }
            }
        });
        fileList.setAdapter(fileAdapter);

        // Built after the adapter and its listener are attached, and given the whole panel root
        // rather than just the list.
        remoteInstallServer = new RemoteInstallServer(activity, root,
                new RemoteInstallServer.Callback() {
                    @Override
                    public void onFilesLoaded(List<RemoteFileItem> files) {
                        fileAdapter.setData(files);
                        updateListVisibility(false);
                    }

                    @Override
                    public void onFileAdded(RemoteFileItem item) {
                        fileAdapter.addItem(item);
                        updateListVisibility(true);
                    }

                    @Override
                    public void onFileRemoved(RemoteFileItem item) {
                        fileAdapter.removeItem(item);
                        updateListVisibility(false);
                    }
                });
    }

    /**
     * Hides the list while the adapter is empty. When requestFocus is true, it focuses the open
     * button of the first attached row, and does nothing if no row is laid out yet.
     */
    private void updateListVisibility(boolean requestFocus) {
        boolean hasFiles = fileAdapter.getCount() > 0;
        fileList.setVisibility(hasFiles ? View.VISIBLE : View.GONE);
        if (hasFiles && requestFocus && fileList.getChildCount() > 0) {
            View first = fileList.getChildAt(0);
            if (first != null) {
                View btn = first.findViewById(R.id.btnOpen);
                if (btn != null) {
                    btn.requestFocus();
                }
            }
        }
    }

    /** 由宿主 Activity 在 onDestroy 中调用 */
    public void destroy() {
        if (remoteInstallServer != null) {
            remoteInstallServer.destroy();
            remoteInstallServer = null;
        }
    }
}
