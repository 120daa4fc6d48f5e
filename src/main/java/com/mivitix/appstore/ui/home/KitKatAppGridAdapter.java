/*
 * Binds a list of apps to item_app rows for AdapterView grids on the KitKat UI path. It keeps its
 * own copy of the list, reuses row views through a ViewHolder stored in each row's tag, loads
 * icons with KitKatImageLoader and opens AppDetailActivity with the app id on click. A flag
 * decides on each bind whether rows can take focus.
 */
package com.mivitix.appstore.ui.home;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.AppInfo;
import com.mivitix.appstore.ui.detail.AppDetailActivity;
import com.mivitix.appstore.util.KitKatImageLoader;

import java.util.ArrayList;
import java.util.List;

public class KitKatAppGridAdapter extends BaseAdapter {

    /**
     * Owned copy; setData clears it and copies in the new items, so later changes to the caller's
     * list are not seen.
     */
    private final List<AppInfo> data = new ArrayList<>();
    private final LayoutInflater inflater;
    /**
     * Read only in getView, so changing it affects rows only when they are next bound;
     * setSuppressItemFocus does not refresh the view.
     */
    private boolean suppressItemFocus;

    public KitKatAppGridAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setSuppressItemFocus(boolean suppress) {
        this.suppressItemFocus = suppress;
    }

    /**
     * A null list empties the grid.
     */
    public void setData(List<AppInfo> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setData reorders or replaces the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is given; recycled rows carry their
        // ViewHolder in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_app, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppInfo app = data.get(position);
        holder.name.setText(app.name != null ? app.name : "");
        holder.version.setText("版本：" + (app.version_name != null ? app.version_name : ""));

        // Locked apps that need a share code get a suffix after their size; unlocked ones, or ones
        // with require_share_code other than 1, show the size alone.
        if (app.require_share_code == 1 && !app.unlocked) {
            holder.size.setText((app.size != null ? app.size : "") + " · 需口令");
        } else {
            holder.size.setText(app.size != null ? app.size : "");
        }

        KitKatImageLoader.loadFitCenter(holder.icon, app.icon);

        // Set again on every bind because recycled rows would otherwise open the app they showed
        // before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AppDetailActivity.class);
                intent.putExtra("app_id", app.id);
                v.getContext().startActivity(intent);
            }
        });
        // Overrides the focusable settings made in the ViewHolder constructor, so the flag always
        // decides.
        convertView.setFocusable(!suppressItemFocus);
        convertView.setFocusableInTouchMode(!suppressItemFocus);
        return convertView;
    }

    private static final class ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView version;
        final TextView size;

        ViewHolder(View root) {
            icon = root.findViewById(R.id.ivIcon);
            name = root.findViewById(R.id.tvName);
            version = root.findViewById(R.id.tvVersion);
            size = root.findViewById(R.id.tvSize);
            root.setFocusable(true);
            root.setFocusableInTouchMode(true);
        }
    }
}
