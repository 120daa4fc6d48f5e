/*
 * Fills a RecyclerView with AppInfo rows drawn in item_installed_app, showing the name and an icon
 * loaded by Glide. setData replaces the whole list and redraws every row; a tap on a row's card
 * starts AppDetailActivity with the app's id in the "app_id" extra.
 */
package com.mivitix.appstore.ui.adapter;

import android.content.Intent;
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

/** Apps unlocked by a share code on the Share tab; a tap opens the detail page. */
public class ShareUnlockedAdapter extends RecyclerView.Adapter<ShareUnlockedAdapter.VH> {

    private final List<AppInfo> data = new ArrayList<>();

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen; null simply empties the list.
     */
    public void setData(List<AppInfo> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_installed_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int position) {
        final AppInfo app = data.get(position);
        h.name.setText(app.name);
        // Glide is bound to the row view, so the load follows that view; loading into the same
        // ImageView again replaces a recycled row's earlier request, and the launcher icon shows
        // until the image arrives.
        Glide.with(h.itemView).load(app.icon).placeholder(R.drawable.ic_launcher).into(h.icon);
        // The listener is set on every bind, so a recycled holder always opens the app it
        // currently shows.
        h.card.setOnClickListener(v -> {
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
     * Looks up the three views once per holder instead of on every bind.
     */
    static class VH extends RecyclerView.ViewHolder {
        final View card;
        final ImageView icon;
        final TextView name;

        VH(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.installedAppCard);
            icon = itemView.findViewById(R.id.ivApps);
            name = itemView.findViewById(R.id.appName);
        }
    }
}
