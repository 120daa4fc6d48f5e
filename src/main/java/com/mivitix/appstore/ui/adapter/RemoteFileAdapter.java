/*
 * Lists remote files as rows with a type badge, name, size, upload date and two buttons, open and
 * delete, and sends button presses to a Listener. Much of the code drives D-pad focus: each row
 * gets generated ids for its buttons so left and right stay in the row, up from the first row goes
 * to the tab bar, and up or down between rows is handled by hand through the RecyclerView given to
 * setRecyclerView. Rows can be replaced in bulk, or added at the top and removed one at a time
 * with item-level change events.
 */
package com.mivitix.appstore.ui.adapter;

import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.RemoteFileItem;
import com.mivitix.appstore.ui.home.TabAdapter;

import java.util.ArrayList;
import java.util.List;

public class RemoteFileAdapter extends RecyclerView.Adapter<RemoteFileAdapter.VH> {

    /**
     * Receives the item of the row whose button was pressed. The adapter only reports the press
     * and does not itself remove the row.
     */
    public interface Listener {
        void onOpen(RemoteFileItem item);

        void onDelete(RemoteFileItem item);
    }

    private final List<RemoteFileItem> data = new ArrayList<>();
    private Listener listener;
    /**
     * Needed for keyed moves between rows. While it is null, focusSiblingRow returns false and up
     * or down falls back to default focus search.
     */
    private RecyclerView recyclerView;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setData(List<RemoteFileItem> files) {
        data.clear();
        if (files != null) {
            data.addAll(files);
        }
        notifyDataSetChanged();
    }

    /** 新文件插入列表顶部。 */
    public void addItem(RemoteFileItem item) {
        data.add(0, item);
        notifyItemInserted(0);
    }

    /**
     * Finds the row with indexOf, so the item's equals decides the match and only the first match
     * is removed. An item not in the list changes nothing.
     */
    public void removeItem(RemoteFileItem item) {
        int index = data.indexOf(item);
        if (index >= 0) {
            data.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Does nothing on an empty list. The lookup is posted because, right after scrollToPosition,
     * the holder for position 0 may not be laid out yet. If it is still missing, focus goes to the
     * view with id rvRemoteFiles through TabAdapter.
     */
    public void focusFirstActionButton(final RecyclerView list) {
        if (getItemCount() == 0) {
            return;
        }
        list.scrollToPosition(0);
        list.post(new Runnable() {
            @Override
            public void run() {
                VH holder = (VH) list.findViewHolderForAdapterPosition(0);
                if (holder != null) {
                    holder.btnOpen.requestFocus();
                } else {
                    TabAdapter.requestFocusForId(list, R.id.rvRemoteFiles);
                }
            }
        });
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remote_file, parent, false);
        VH holder = new VH(v);
        // Every row inflates the same layout ids, so each button gets a unique generated id. This
        // lets the next-focus ids set in onBindViewHolder point to this row's buttons and not to
        // another row's.
        holder.btnOpen.setId(View.generateViewId());
        holder.btnDelete.setId(View.generateViewId());
        // setDefaultFocusHighlightEnabled exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            holder.btnOpen.setDefaultFocusHighlightEnabled(false);
            holder.btnDelete.setDefaultFocusHighlightEnabled(false);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int position) {
        final RemoteFileItem item = data.get(position);
        h.tvName.setText(item.displayName);
        h.tvSize.setText(h.itemView.getContext().getString(R.string.remote_file_size_fmt, item.formatSize()));
        h.tvDate.setText(h.itemView.getContext().getString(R.string.remote_file_upload_time_fmt,
                item.formatUploadDate()));
        bindTypeBadge(h.tvType, item);

        h.btnOpen.setNextFocusRightId(h.btnDelete.getId());
        h.btnDelete.setNextFocusLeftId(h.btnOpen.getId());
        // Only the first row sends up to the tab bar. Other rows clear the up target because the
        // key listener moves them between rows itself.
        h.btnOpen.setNextFocusUpId(position == 0 ? R.id.tabListView : View.NO_ID);
        h.btnDelete.setNextFocusUpId(position == 0 ? R.id.tabListView : View.NO_ID);

        // Each bind wraps the current item in new Runnables, so a recycled holder acts on the file
        // it now shows.
        bindActionButton(h, h.btnOpen, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onOpen(item);
                }
            }
        });
        bindActionButton(h, h.btnDelete, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDelete(item);
                }
            }
        });
    }

    /**
     * The checks run in order, so the first matching type wins, and anything that is not APK,
     * image, video or audio gets the generic badge.
     */
    private void bindTypeBadge(TextView badge, RemoteFileItem item) {
        if (item.isApk()) {
            badge.setText(R.string.remote_file_type_apk);
            badge.setBackgroundResource(R.drawable.remote_file_type_apk_bg);
        } else if (item.isImage()) {
            badge.setText(R.string.remote_file_type_image);
            badge.setBackgroundResource(R.drawable.remote_file_type_image_bg);
        } else if (item.isVideo()) {
            badge.setText(R.string.remote_file_type_video);
            badge.setBackgroundResource(R.drawable.remote_file_type_video_bg);
        } else if (item.isAudio()) {
            badge.setText(R.string.remote_file_type_audio);
            badge.setBackgroundResource(R.drawable.remote_file_type_audio_bg);
        } else {
            badge.setText(R.string.remote_file_type_file);
            badge.setBackgroundResource(R.drawable.remote_file_type_generic_bg);
        }
    }

    /**
     * Both clicks and the key listener call the same action. Returning true for handled D-pad
     * moves stops default focus search from also moving focus. Other keys return false and keep
     * their default handling.
     */
    private void bindActionButton(final VH holder, final TextView btn, final Runnable action) {
        final View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        };
        btn.setOnClickListener(click);
        btn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The row's position now, since rows added or removed above it move it.
                    int current = holder.getBindingAdapterPosition();
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // At the last row the target is out of range, so focusSiblingRow returns
                        // false and default focus search decides.
                        return focusSiblingRow(holder, current + 1, true);
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return current == 0 ? focusTabBar(v) : focusSiblingRow(holder, current - 1, true);
                    }
                }
                // Center and Enter act on key release.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                            || keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                        click.onClick(v);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Searches from the topmost view of the window, because the tab bar is outside this list.
     * Returns false when there is no root, so the key falls back to default handling.
     */
    private boolean focusTabBar(View from) {
        View root = RemoteFileAdapter.getActivityRoot(from);
        if (root == null) {
            return false;
        }
        return TabAdapter.requestFocusForId(root, R.id.tabListView);
    }

    /**
     * Returns true as soon as the target is in range, even if its holder is still missing when the
     * posted lookup runs, in which case focus does not move. The lookup is posted so the scroll
     * can lay out the target row first. Both callers pass true, so focus lands on the open button.
     */
    private boolean focusSiblingRow(final VH current, final int targetPosition, final boolean openButton) {
        if (recyclerView == null || targetPosition < 0 || targetPosition >= getItemCount()) {
            return false;
        }
        recyclerView.smoothScrollToPosition(targetPosition);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                VH target = (VH) recyclerView.findViewHolderForAdapterPosition(targetPosition);
                if (target != null) {
                    (openButton ? target.btnOpen : target.btnDelete).requestFocus();
                }
            }
        });
        return true;
    }

    /**
     * Climbs parents while each one is a View, ending at the topmost view of the hierarchy. A null
     * view gives null.
     */
    private static View getActivityRoot(View view) {
        View root = view;
        while (root != null && root.getParent() instanceof View) {
            root = (View) root.getParent();
        }
        return root;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * All fields are final and set once when the row is inflated.
     */
    static class VH extends RecyclerView.ViewHolder {
        final TextView tvType;
        final TextView tvName;
        final TextView tvSize;
        final TextView tvDate;
        final TextView btnOpen;
        final TextView btnDelete;

        VH(@NonNull View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tvFileType);
            tvName = itemView.findViewById(R.id.tvFileName);
            tvSize = itemView.findViewById(R.id.tvFileSize);
            tvDate = itemView.findViewById(R.id.tvFileDate);
            btnOpen = itemView.findViewById(R.id.btnOpen);
            btnDelete = itemView.findViewById(R.id.btnDelete);
        }
    }
}
