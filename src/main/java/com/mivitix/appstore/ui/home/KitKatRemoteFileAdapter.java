/*
 * Feeds an Android list widget with remote file rows. setData, addItem and removeItem edit one
 * backing list, and each change calls notifyDataSetChanged; getView then binds a row from that
 * list. Rows are recycled through a ViewHolder stored as the view tag, so the six child lookups
 * run only once per inflated row. Open and Delete taps are passed to the Listener, which is read
 * at tap time, together with the item bound to that row.
 */
package com.mivitix.appstore.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.RemoteFileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter 版远程文件列表：Holder 缓存。
 */
public class KitKatRemoteFileAdapter extends BaseAdapter {

    /**
     * Receives row button taps. The item passed is the one bound when the row was last drawn.
     */
    public interface Listener {
        void onOpen(RemoteFileItem item);

        void onDelete(RemoteFileItem item);
    }

    private final LayoutInflater inflater;
    /**
     * The adapter owns this list. setData copies the elements in and does not keep the caller's
     * list, so later changes to that list are not seen until setData runs again.
     */
    private final List<RemoteFileItem> data = new ArrayList<>();
    private Listener listener;

    public KitKatRemoteFileAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all rows. A null list leaves the adapter empty instead of failing.
     */
    public void setData(List<RemoteFileItem> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * New items go to the top, so position 0 is the most recently added item.
     */
    public void addItem(RemoteFileItem item) {
        data.add(0, item);
        notifyDataSetChanged();
    }

    /**
     * Matching uses indexOf, so it depends on how RemoteFileItem defines equality. An item that is
     * not in the list is ignored and no refresh is sent.
     */
    public void removeItem(RemoteFileItem item) {
        int idx = data.indexOf(item);
        if (idx >= 0) {
            data.remove(idx);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public RemoteFileItem getItem(int position) {
        return data.get(position);
    }

    /**
     * The id is just the position, so it changes whenever an item is inserted or removed before
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, android.view.ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no row is available for reuse. Otherwise the holder set on the
        // row earlier is read back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_remote_file, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RemoteFileItem item = data.get(position);
        holder.type.setText(item.isApk() ? "APK" : "FILE");
        holder.name.setText(item.displayName);
        holder.size.setText(convertView.getContext().getString(
                R.string.remote_file_size_fmt, item.formatSize()));
        holder.date.setText(convertView.getContext().getString(
                R.string.remote_file_upload_time_fmt, item.formatUploadDate()));

        // Listeners are replaced on every bind, so a recycled row never fires for the item it
        // showed before. The listener field is checked at click time, so setListener may be called
        // after rows already exist.
        holder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onOpen(item);
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDelete(item);
            }
        });
        return convertView;
    }

    private static final class ViewHolder {
        final TextView type;
        final TextView name;
        final TextView size;
        final TextView date;
        final TextView btnOpen;
        final TextView btnDelete;

        ViewHolder(View root) {
            this.type = root.findViewById(R.id.tvFileType);
            this.name = root.findViewById(R.id.tvFileName);
            this.size = root.findViewById(R.id.tvFileSize);
            this.date = root.findViewById(R.id.tvFileDate);
            this.btnOpen = root.findViewById(R.id.btnOpen);
            this.btnDelete = root.findViewById(R.id.btnDelete);
            // Both buttons are made focusable so key navigation can reach them, not only touch.
            btnOpen.setFocusable(true);
            btnDelete.setFocusable(true);
        }
    }
}
