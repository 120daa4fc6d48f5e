/*
 * Shows a list of AppInfo entries as compact cards with a cover, an icon, a name and the version,
 * and opens the app detail screen on tap. setData swaps in a new list and redraws all rows. Each
 * bind fills the holder from the entry at its position and sets the tap action for it. Unlike the
 * featured cards, the detail line never uses the description or the size.
 */
package com.mivitix.appstore.ui.adapter;

import android.content.Intent;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

public class PushMiniAdapter extends RecyclerView.Adapter<PushMiniAdapter.VH> {
    /**
     * Filled only through setData, which copies the caller's entries into this list.
     */
    private final List<AppInfo> data = new ArrayList<>();

    /**
     * Passing null clears the list. Every call redraws the whole list.
     */
    public void setData(List<AppInfo> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_push_mini, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int position) {
        AppInfo app = data.get(position);
        h.name.setText(app.name);
        // Always shows the version label followed by version_name, whatever the description holds.
        h.details.setText("版本 " + app.version_name);
        
        // Uses the icon as the background when the cover is empty or null.
        String cover = !TextUtils.isEmpty(app.cover) ? app.cover : app.icon;
        Glide.with(h.itemView).load(cover).centerCrop().into(h.background);
        Glide.with(h.itemView).load(app.icon).into(h.icon);
        
        // Rebound on each bind so a recycled row opens the entry it now shows, passed under the
        // "app_id" extra.
        h.itemView.setOnClickListener(v -> {
            Intent i = new Intent(v.getContext(), AppDetailActivity.class);
            i.putExtra("app_id", app.id);
            v.getContext().startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the row's views, which are found once when the holder is created.
     */
    static class VH extends RecyclerView.ViewHolder {
        ImageView background;
        ImageView icon;
        TextView name;
        TextView details;

        VH(@NonNull View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.backgroundImageView);
            icon = itemView.findViewById(R.id.appImageView);
            name = itemView.findViewById(R.id.nameTextView);
            details = itemView.findViewById(R.id.detailsTextView);
        }
    }
}
