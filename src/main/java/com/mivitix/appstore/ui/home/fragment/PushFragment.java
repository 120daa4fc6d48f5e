/*
 * Shows the files held by a RemoteInstallServer in a vertical list and keeps the tab bar's Down
 * key in step with that list. onViewCreated builds the list and creates the server with this
 * fragment, its root view and a callback. Server callbacks update the adapter and then
 * updateFileListVisibility, while the adapter's open and delete actions are passed back to the
 * server. While the fragment is resumed and holds files, the tab bar's Down target is the file
 * list. onPause and onDestroyView clear that override, and onDestroyView also destroys the server
 * and drops the view references.
 */
package com.mivitix.appstore.ui.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.RemoteFileItem;
import com.mivitix.appstore.remote.RemoteInstallServer;
import com.mivitix.appstore.ui.adapter.RemoteFileAdapter;
import com.mivitix.appstore.ui.home.TabAdapter;

import java.util.List;

public class PushFragment extends Fragment {

    private RecyclerView rvRemoteFiles;
    private View uploadSpacerTop;
    private View uploadSpacerBottom;
    private RemoteFileAdapter fileAdapter;
    private RemoteInstallServer remoteInstallServer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; all setup waits for onViewCreated, which receives the inflated view.
        return inflater.inflate(R.layout.fragment_push, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvRemoteFiles = view.findViewById(R.id.rvRemoteFiles);
        uploadSpacerTop = view.findViewById(R.id.uploadSpacerTop);
        uploadSpacerBottom = view.findViewById(R.id.uploadSpacerBottom);

        fileAdapter = new RemoteFileAdapter();
        fileAdapter.setRecyclerView(rvRemoteFiles);
        fileAdapter.setListener(new RemoteFileAdapter.Listener() {
            @Override
            public void onOpen(RemoteFileItem item) {
                // Open and delete are forwarded to the server and ignored while it is null, such
                // as after onDestroyView.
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

        rvRemoteFiles.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        rvRemoteFiles.setAdapter(fileAdapter);
        rvRemoteFiles.setFocusable(false);
        rvRemoteFiles.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // Only an added file passes true, asking for focus on the first action button; a full load
        // or a removal changes visibility but not focus.
        remoteInstallServer = new RemoteInstallServer(this, view, new RemoteInstallServer.Callback() {
            @Override
            public void onFilesLoaded(List<RemoteFileItem> files) {
                fileAdapter.setData(files);
                updateFileListVisibility(false);
            }

            @Override
            public void onFileAdded(RemoteFileItem item) {
                fileAdapter.addItem(item);
                updateFileListVisibility(true);
            }

            @Override
            public void onFileRemoved(RemoteFileItem item) {
                fileAdapter.removeItem(item);
                updateFileListVisibility(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab bar's Down override is set only when the list has files, since the list is
        // hidden otherwise.
        applyPushTabFocusDown(hasUploadedFiles());
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so the tab bar no longer sends Down to this list once the
        // fragment is paused.
        applyPushTabFocusDown(false);
        super.onPause();
    }

    /** 开启时：从 tab 栏按下可进入文件列表 */
    private void applyPushTabFocusDown(boolean enable) {
        // Does nothing without an activity, or when the tab list's adapter is not a TabAdapter.
        if (getActivity() == null) {
            return;
        }
        RecyclerView tabList = getActivity().findViewById(R.id.tabListView);
        if (tabList == null || !(tabList.getAdapter() instanceof TabAdapter)) {
            return;
        }
        TabAdapter tabAdapter = (TabAdapter) tabList.getAdapter();
        if (enable) {
            tabAdapter.setFocusDownOverride(R.id.rvRemoteFiles);
        } else {
            tabAdapter.clearFocusDownOverride();
        }
    }

    private boolean hasUploadedFiles() {
        // True only when the adapter exists and holds at least one item.
        return fileAdapter != null && fileAdapter.getItemCount() > 0;
    }

    private void updateFileListVisibility(boolean requestFocus) {
        if (rvRemoteFiles == null || fileAdapter == null) {
            return;
        }
        boolean hasFiles = hasUploadedFiles();
        // With files, the list shows and the spacers hide. Without files, the spacers take the
        // space and the Down override is cleared, since the list is GONE. While the fragment is
        // paused the override and focus are left alone; onResume sets the override again.
        rvRemoteFiles.setVisibility(hasFiles ? View.VISIBLE : View.GONE);
        if (uploadSpacerTop != null) {
            uploadSpacerTop.setVisibility(hasFiles ? View.GONE : View.VISIBLE);
        }
        if (uploadSpacerBottom != null) {
            uploadSpacerBottom.setVisibility(hasFiles ? View.GONE : View.VISIBLE);
        }
        if (isResumed()) {
            applyPushTabFocusDown(hasFiles);
        }
        // Focus is moved only for a newly added file, and only while the fragment is resumed and
        // the list is visible.
        if (hasFiles && requestFocus && isResumed()) {
            fileAdapter.focusFirstActionButton(rvRemoteFiles);
        }
    }

    @Override
    public void onDestroyView() {
        // The override is cleared and the server destroyed before the references are dropped. With
        // rvRemoteFiles and fileAdapter null, any later updateFileListVisibility call returns
        // early.
        applyPushTabFocusDown(false);
        if (remoteInstallServer != null) {
            remoteInstallServer.destroy();
            remoteInstallServer = null;
        }
        fileAdapter = null;
        rvRemoteFiles = null;
        uploadSpacerTop = null;
        uploadSpacerBottom = null;
        super.onDestroyView();
    }
}
