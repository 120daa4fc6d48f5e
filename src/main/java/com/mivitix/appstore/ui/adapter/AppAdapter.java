/*
 * Shows a list of AppInfo entries, one row each with icon, name, version and size. Rows for locked
 * share-code apps get an extra marker after the size. A click goes to the registered listener if
 * there is one. Otherwise it opens AppDetailActivity with the app's id. The focus-suppression flag
 * is read only when a row is bound.
 */
package com.mivitix.appstore.ui.adapter;

import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivitix.appstore.R;
import com.mivitix.appstore.model.AppInfo;
import com.mivitix.appstore.ui.detail.AppDetailActivity;
import com.mivitix.appstore.util.KitKatImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.VH> {

    public interface OnItemClickListener {
        void onClick(AppInfo app);
    }

    private OnItemClickListener itemClickListener;
    private boolean suppressItemFocus;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * No refresh is triggered here, so rows already on screen keep their old focusability until
     * they are bound again.
     */
    public void setSuppressItemFocus(boolean suppressItemFocus) {
        this.suppressItemFocus = suppressItemFocus;
    }

    public boolean isSuppressItemFocus() {
        return suppressItemFocus;
    }

    private final List<AppInfo> data = new ArrayList<>();

    /**
     * The entries are copied into the adapter's own list. A null list clears it, and the whole
     * list is redrawn.
     */
    public void setData(List<AppInfo> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int position) {
        AppInfo app = data.get(position);
        h.tvName.setText(app.name);
        h.tvVersion.setText("版本：" + app.version_name);
        h.tvSize.setText(app.size);
        // The marker appears only when require_share_code is 1 and the app is not unlocked, and it
        // replaces the plain size set just above.
        if (app.require_share_code == 1 && !app.unlocked) {
            h.tvSize.setText(app.size + " · 需口令");
        }

        // API 19 and lower use the project's own loader. Newer versions use Glide with the
        // launcher icon as placeholder.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            KitKatImageLoader.loadFitCenter(h.ivIcon, app.icon);
        } else {
            Glide.with(h.itemView)
                    .load(app.icon)
                    .placeholder(R.drawable.ic_launcher)
                    .into(h.ivIcon);
        }

        // The listener field is read at click time, so a listener set after binding still receives
        // the clicks.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(app);
                } else {
                    Intent i = new Intent(v.getContext(), AppDetailActivity.class);
                    i.putExtra("app_id", app.id);
                    v.getContext().startActivity(i);
                }
            }
        });
        // Both focus modes follow the flag, so suppressed rows cannot take focus from either the
        // D-pad or touch.
        h.itemView.setFocusable(!suppressItemFocus);
        h.itemView.setFocusableInTouchMode(!suppressItemFocus);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvVersion;
        TextView tvSize;

        VH(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvName = itemView.findViewById(R.id.tvName);
            tvVersion = itemView.findViewById(R.id.tvVersion);
            tvSize = itemView.findViewById(R.id.tvSize);
        }
    }
}
